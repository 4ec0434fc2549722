package compat.util;

import java.util.HashMap;

/**
 * A hash map keyed by strings, holding any value (StringKeyMap is another name for it).
 */
public class KeyValueMap extends HashMap<String, Object> {
}
