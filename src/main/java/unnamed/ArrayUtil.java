/*
 * Turns arrays into collections: either a fixed-size list view backed by the array, or an
 * insertion-ordered set without duplicates.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ArrayUtil {
    public static List arrayToList(Object[] items) {
        // Changes to the list write through to the array, and add or remove throws.
        return Arrays.asList(items);
    }

    public static Set setOf(Object[] items) {
        return new LinkedHashSet(Arrays.asList(items));
    }
}
