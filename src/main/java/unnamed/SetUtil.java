/*
 * Set difference returned as a new ordered set, leaving both inputs unchanged.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtil {
    public static Set minus(Set items, Set removed) {
        LinkedHashSet result = new LinkedHashSet(items);
        result.removeAll(removed);
        return result;
    }
}
