/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * A link that carries data from one port to another within a workflow.
 */
public class DataLink {

    private final String sourcePortId;
    private final String destinationPortId;

    public DataLink(String sourcePortId, String destinationPortId) {
        this.sourcePortId = sourcePortId;
        this.destinationPortId = destinationPortId;
    }

    public String getSourcePortId() {
        return sourcePortId;
    }

    public String getDestinationPortId() {
        return destinationPortId;
    }
}
