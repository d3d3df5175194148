/*
 * A shared string set that is always empty. AbstractSet derives contains, equals and hashCode from
 * the empty iterator and the zero size.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

public final class EmptySets extends AbstractSet<String> {
    public static final EmptySets INSTANCE = new EmptySets();

    @Override
    public Iterator<String> iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
