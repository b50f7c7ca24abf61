/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.invocation;

import net.sf.taverna.t2.reference.ReferenceService;

/**
 * The context that values of a provenance database are resolved in.
 */
public class InvocationContext {

    private final ReferenceService referenceService;

    public InvocationContext(ReferenceService referenceService) {
        this.referenceService = referenceService;
    }

    public ReferenceService getReferenceService() {
        return referenceService;
    }
}
