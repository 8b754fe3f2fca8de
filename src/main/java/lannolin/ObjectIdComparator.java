/*
 * Raw Comparator that orders AnyObjectRef values by their own compareTo.
 */
package lannolin;

import java.util.Comparator;

final class ObjectIdComparator implements Comparator {
    public int compareIds(AnyObjectRef a, AnyObjectRef b) {
        return a.compareTo(b);
    }

    @Override
    public int compare(Object a, Object b) {
        // A non-AnyObjectRef argument fails here with ClassCastException.
        return this.compareIds((AnyObjectRef)a, (AnyObjectRef)b);
    }
}
