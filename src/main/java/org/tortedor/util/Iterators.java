package org.tortedor.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Drains iterators into collections.
 */
public final class Iterators {

    private Iterators() {
    }

    /**
     * @return the distinct elements of the iterator, in the order they first came
     */
    public static <T> Set<T> asSet(Iterator<T> iterator) {
        // LinkedHashSet keeps the first of equal elements in first-seen order, so a, b, a gives a,
        // b.
        return drain(iterator, new LinkedHashSet<T>());
    }

    /**
     * @return all elements of the iterator, in order
     */
    public static <T> List<T> asList(Iterator<T> iterator) {
        return drain(iterator, new ArrayList<T>());
    }

    /**
     * @return all elements of the iterator, duplicates kept, order not
     */
    public static <T> Bag<T> asBag(Iterator<T> iterator) {
        return drain(iterator, new Bag<T>());
    }

    /**
     * Adds every remaining element and returns the same target, so callers keep its type. The
     * iterator is left exhausted.
     */
    private static <T, C extends Collection<T>> C drain(Iterator<T> iterator, C target) {
        while (iterator.hasNext()) {
            target.add(iterator.next());
        }
        return target;
    }
}
