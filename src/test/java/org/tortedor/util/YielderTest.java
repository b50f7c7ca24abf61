/*
 * Tests Yielder, whose subclasses produce values in run() by calling yield, and whose users read
 * them through for-each, iterator() or the asList, asSet and asBag drains. The cases cover order
 * and duplicates, ending the iteration with close() from either the yielder or its iterator, a
 * run() that returns without close(), and next() called without a preceding hasNext().
 */
package org.tortedor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class YielderTest {

    /** Yields the given words, then closes. */
    private static Yielder<String> words(final String... words) {
        return new Yielder<String>() {
            @Override
            public void run() {
                for (String word : words) {
                    // The call is qualified because current Java rejects an unqualified call to a
                    // method named yield.
                    this.yield(word);
                }
                // Marks the end after the last word; the third test checks that a run() returning
                // without this also ends the iteration.
                close();
            }
        };
    }

    @Test
    public void elementsComeOutInOrder() {
        List<String> seen = new ArrayList<>();
        for (String word : words("a", "b", "a")) {
            seen.add(word);
        }
        assertEquals(Arrays.asList("a", "b", "a"), seen);
        assertEquals(Arrays.asList("a", "b", "a"), words("a", "b", "a").asList());
        // asSet keeps first-appearance order, so the second "a" drops out and leaves [a, b].
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(words("a", "b", "a").asSet()));

        Bag<String> bag = words("a", "b", "a").asBag();
        assertEquals(3, bag.size());
        assertEquals(2, Collections.frequency(bag, "a"));
    }

    @Test
    public void closeEndsTheIteration() throws InterruptedException {
        Yielder<String> yielder = words("a", "b", "c");
        ClosableIterator<String> iterator = yielder.iterator();
        assertTrue(iterator.hasNext());
        assertEquals("a", iterator.next());
        yielder.close();
        assertFalse(iterator.hasNext());

        // Closing the iterator releases a producer waiting in yield.
        yielder = words("a", "b", "c");
        iterator = yielder.iterator();
        assertTrue(iterator.hasNext());
        iterator.close();
        // Waits on join(5000) for the producer to end; isAlive below fails if closing the iterator
        // left it blocked.
        yielder.join(5000);
        assertFalse(yielder.isAlive());
    }

    /**
     * The timeout turns a hang, from an iteration that never learns the producer returned, into a
     * failure.
     */
    @Test(timeout = 5000)
    public void iterationEndsWhenTheProducerReturnsWithoutClose() {
        Yielder<String> yielder = new Yielder<String>() {
            @Override
            public void run() {
                this.yield("a");
                this.yield("b");
            }
        };
        assertEquals(Arrays.asList("a", "b"), yielder.asList());
    }

    @Test
    public void nextTakesThePendingElementWithoutHasNext() {
        ClosableIterator<String> iterator = words("a", "b").iterator();
        assertEquals("a", iterator.next());
        assertEquals("b", iterator.next());
        assertFalse(iterator.hasNext());
    }
}
