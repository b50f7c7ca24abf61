/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference;

/**
 * Names a value, or a list of values, stored in the provenance database.
 */
public class T2Reference {

    private final String id;

    public T2Reference(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
