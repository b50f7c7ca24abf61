/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * A value that passed a port at one iteration.
 */
public class PortBinding {

    private final String portId;
    private final String iteration;
    private final Integer positionInColl;

    public PortBinding(String portId, String iteration, Integer positionInColl) {
        this.portId = portId;
        this.iteration = iteration;
        this.positionInColl = positionInColl;
    }

    public String getPortId() {
        return portId;
    }

    /** @return the iteration index, e.g. "[0]" */
    public String getIteration() {
        return iteration;
    }

    /** @return the value's position in the collection the port held */
    public Integer getPositionInColl() {
        return positionInColl;
    }
}
