/*
 * Gives a capacity hint for building a collection from any iterable.
 */
package unnamed;

import java.util.Collection;

public final class CollectionSizes {
    // The collection's size when known, else a default of 10.
    public static int sizeHint(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
