/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference;

/**
 * One way of reaching a value.
 */
public interface ExternalReferenceSPI {
}
