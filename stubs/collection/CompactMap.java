package collection;

import java.util.HashMap;

/** Stand-in for androidx.collection's SimpleArrayMap. */
public class CompactMap extends HashMap<Object, Object> {
}
