package org.tortedor.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An unordered collection that keeps duplicates: each distinct element is held once with the
 * number of times it was added.
 *
 * @param <T> element type
 */
public class Bag<T> extends AbstractCollection<T> {

    /** Number of times each distinct element was added. */
    private final Map<T, Integer> counts = new HashMap<>();

    /**
     * Sum of all counts; every call to add raises it by one.
     */
    private int size = 0;

    @Override
    public boolean add(T element) {
        // merge stores 1 for a new element and adds 1 to the count of one already held.
        counts.merge(element, 1, Integer::sum);
        size++;
        return true;
    }

    /**
     * Gives each element as often as it was added, equal elements one after another.
     */
    @Override
    public Iterator<T> iterator() {
        // The iterator runs over a copy made here. Equal elements sit together, but the order of
        // distinct ones follows the HashMap: a, b, a may come out as a, a, b or b, a, a.
        List<T> all = new ArrayList<>(size);
        for (Map.Entry<T, Integer> entry : counts.entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                all.add(entry.getKey());
            }
        }
        return all.iterator();
    }

    @Override
    public int size() {
        return size;
    }
}
