package compat.util;

import java.util.HashMap;

/**
 * A hash map keyed by strings, holding any value.
 */
public class KeyValueMap extends HashMap<String, Object> {
}
