/*
 * List and set helpers that return new collections and leave their inputs untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtil {
    public static Object last(List list) {
        // An empty list makes the index -1, which throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    public static ArrayList plus(Collection items, Object item) {
        ArrayList result = new ArrayList(items);
        result.add(item);
        return result;
    }

    // Caps a queue at count entries, keeping the newest (last) ones.
    public static List takeLast(List list, int count) {
        // A count above the size keeps everything: size 3 with count 5 starts at max(0, -2) = 0.
        // The result is a copy, so later changes to the source don't show in it.
        return new ArrayList(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    public static List sortedWith(Collection items, Comparator comparator) {
        ArrayList sorted = new ArrayList(items);
        // List.sort is stable, so elements that compare equal keep their input order.
        sorted.sort(comparator);
        return sorted;
    }

    public static Set toSet(Iterable items) {
        LinkedHashSet set = new LinkedHashSet();
        // The first occurrence of each element fixes its position, and later duplicates are
        // dropped.
        for (Object item : items) {
            set.add(item);
        }
        return set;
    }
}
