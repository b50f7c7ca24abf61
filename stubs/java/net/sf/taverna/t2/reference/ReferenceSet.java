/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.reference;

import java.util.Set;

/**
 * A single value, given by the references through which it can be reached.
 */
public class ReferenceSet implements Identified {

    private final Set<ExternalReferenceSPI> externalReferences;

    public ReferenceSet(Set<ExternalReferenceSPI> externalReferences) {
        this.externalReferences = externalReferences;
    }

    public Set<ExternalReferenceSPI> getExternalReferences() {
        return externalReferences;
    }
}
