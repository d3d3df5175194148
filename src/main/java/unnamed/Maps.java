package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Maps {
    // Keeps the entries' order, so replies list their fields as written.
    public static Map mapOf(ActiveAlarm... entries) {
        LinkedHashMap map = new LinkedHashMap(entries.length);
        for (ActiveAlarm entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }
}
