package common.collection;

import compat.util.KeyValueMap;

/**
 * KeyValueMap under the name the config cache uses.
 */
public class StringKeyMap extends KeyValueMap {
}
