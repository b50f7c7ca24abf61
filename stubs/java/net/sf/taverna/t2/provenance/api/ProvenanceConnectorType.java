/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.api;

/**
 * Names of the kinds of database a provenance connector can use.
 */
public final class ProvenanceConnectorType {

    /** An embedded Derby database. */
    public static final String DERBY = "derby";

    private ProvenanceConnectorType() {
    }
}
