package org.tortedor.util;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Turns a producer that pushes elements through callbacks into an iterator. The
 * producer runs in this thread (override run()) and hands over each element with
 * yield(), which suspends the producing thread until the consuming thread has
 * taken the element. Elements are not buffered; the producer only gets ahead by
 * a single element.
 * <p>
 * A generator can be closed early; there is no guarantee that the producer code
 * will finish or that all of its elements are retrieved.
 * <p>
 * <b>Implementation note:</b><br>
 * All shared state is guarded by this object's monitor, using
 * "synchronized(this)" and Object.wait/notify around every change.
 * <p>
 * Usage pattern:
 * <p><blockquote><pre>
 *      final Generator gSrc = new Generator();
 *      final Yielder&lt;Fact&gt; myYielder = new Yielder&lt;Fact&gt;() {
 *              public void run() {
 *                  gSrc.produce(this); // calls yield(fact) for each element
 *              }};
 *
 *       for (Fact f : myYielder) {
 *          ...do something with each f...;
 *          if (some_criteria(f)) break;
 *       }
 * </pre> </blockquote>
 * The producing thread is started when the iterator is requested and runs until
 * its first yield(); afterwards it only continues when the consuming thread
 * takes the pending element in hasNext().
 * <p>
 * Calling close() on this object marks the generator as closed: any further
 * yield() throws an IllegalStateException, and a consuming thread waiting for
 * an element is woken up immediately.
 *
 * @param <T> element type
 */
public class Yielder<T> extends Thread implements Iterable<T>, Closable {

    /**
     * Holds the element from the last yield until the consuming thread copies it in hasNext; never
     * cleared, so a later getResult still sees it.
     */
    private T result;

    /**
     * PRE_YIELD: waiting for the producer. POST_YIELD: an element is pending. CLOSED: close() was
     * called. FINAL: the consumer has seen the end and next() throws.
     */
    private enum State {
        PRE_YIELD, POST_YIELD, CLOSED, FINAL
    };

    /**
     * Read and written only while holding this object's monitor, by both the producing and the
     * consuming thread.
     */
    private State state = State.PRE_YIELD;

    /**
     * Contract: protected synchronized is for callbacks.
     * 
     * @return the element handed over by the last yield
     */
    protected synchronized T getResult() {
        return result;
    }

    /**
     * Contract: private synchronized is for callbacks.
     * 
     * @param r the element to hand over
     */
    private synchronized void setResult(T r) {
        result = r;
    }

    /**
     * Hands an element to the consuming thread and waits until it has been taken.
     * 
     * @param result the element to hand over
     */
    public synchronized void yield(T result) {
        // Once closed, by either side, yield refuses new elements, which ends the producer's run
        // with an exception instead of leaving it blocked.
        if (state == State.CLOSED || state == State.FINAL)
            throw new IllegalStateException("can't yield anymore");
        setResult(result);
        state = State.POST_YIELD;
        notifyAll();
        // Interrupts are swallowed, so only hasNext taking the element or a state change can
        // release the producer; a closed or final state also ends the wait.
        while (state == State.POST_YIELD) {
            try {
                wait();
            } catch (InterruptedException x) {
            }
        }
    }

    /**
     * We protect class variable set/get/transitions...
     * 
     * @return always true
     */
    public synchronized boolean close() {
        // Overwrites any pending element: an element yielded but not yet taken by hasNext is lost.
        state = State.CLOSED;
        notifyAll();
        return true; // since everything gets done asynchronously by the yielding thread, we claim an
        // assumed success..
    }

    /**
     * Starts the producing thread, so this can only be called once per Yielder.
     */
    public ClosableIterator<T> iterator() {
        // Thread.start throws IllegalThreadStateException on a second call, so asSet, asList and
        // asBag each also use up the single allowed iterator.
        start();
        return new ClosableIterator<T>() {

            // True while hasNextResult already reflects the current element, so repeated hasNext
            // calls do not consume further elements.
            boolean fetched = false;
            boolean hasNextResult = false;
            private T current;

            public void remove() {
                throw new UnsupportedOperationException("cannot remove");
            }

            /**
             * The main monitor is the Yielder object, not this object!
             */
            public boolean hasNext() {
                synchronized (Yielder.this) {
                    if (!fetched) {
                        // Blocks until the producer yields, someone closes or the producer's run
                        // returns: a thread notifies itself when it terminates.
                        while (state == State.PRE_YIELD && Yielder.this.isAlive()) {
                            try {
                                Yielder.this.wait();
                            } catch (InterruptedException x) {
                            }
                        }
                        fetched = true;
                        if (state == State.POST_YIELD) { // eg, we haven't been closed....
                            current = Yielder.this.getResult();
                            // Setting PRE_YIELD before notifyAll is what releases the producer
                            // from its wait in yield.
                            state = State.PRE_YIELD;
                            Yielder.this.notifyAll();
                            hasNextResult = true;
                        }
                        else {
                            hasNextResult = false;
                        }
                    }
                    return hasNextResult;
                }
            }

            public T next() {// and the main monitor remains the Yielder object!
                synchronized (Yielder.this) {
                    // Takes the pending element, unless a hasNext call already took it.
                    if (!hasNext())
                        throw new NoSuchElementException("no more elements");
                    fetched = false; // the next hasNext call takes a new element
                    return current;
                }
            }

            /**
             * The main monitor is the Yielder object in this "iterator" method, never this object!
             */
            public boolean close() {
                synchronized (Yielder.this) {
                    hasNextResult = false;
                    fetched = true; // and, since we've announced to the world that there is no next...
                    // Marks FINAL and wakes a producer waiting in yield, whose next yield throws.
                    state = State.FINAL;
                    Yielder.this.notifyAll();
                }
                return true;
            }
        };
    }

    /**
     * Convenience method.
     * <p>
     * <b>Warning:</b> For small amounts of data, this is probably what you want to use.
     * If you're worried about getting a LOT of data, iterate and be selective as soon as possible.
     */
    public Set<T> asSet() {
        return Iterators.asSet(this.iterator());
    }

    /**
     * Convenience method.
     */
    public List<T> asList() {
        return Iterators.asList(this.iterator());
    }

    /**
     * Convenience method.
     */
    public Bag<T> asBag() {
        return Iterators.asBag(this.iterator());
    }
}
