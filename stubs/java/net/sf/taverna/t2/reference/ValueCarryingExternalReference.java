/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference;

/**
 * A reference that holds its value itself.
 *
 * @param <T> type of the value
 */
public interface ValueCarryingExternalReference<T> extends ExternalReferenceSPI {

    T getValue();

    Class<T> getValueType();

    /** @return the value's size in bytes, a String's counted in UTF-8 */
    Long getApproximateSizeInBytes();
}
