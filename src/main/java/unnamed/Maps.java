/*
 * Builds a map from key-value pairs. A repeated key replaces the earlier value but keeps the first
 * key's position.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class Maps {
    // Keeps the entries' order, so replies list their fields as written.
    public static Map mapOf(Pair... entries) {
        LinkedHashMap map = new LinkedHashMap(entries.length);
        for (Pair entry : entries) {
            map.put(entry.getFirst(), entry.getSecond());
        }
        return map;
    }
}
