/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference;

/**
 * What a T2Reference resolves to: a ReferenceSet for a single value, a list for a list.
 */
public interface Identified {
}
