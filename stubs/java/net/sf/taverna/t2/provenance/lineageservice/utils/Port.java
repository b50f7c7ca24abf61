/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * An input or output port of a processor.
 */
public class Port {

    private final String identifier;
    private final String portName;
    private final boolean inputPort;
    private final Integer iterationStrategyOrder;

    public Port(String identifier, String portName, boolean inputPort,
            Integer iterationStrategyOrder) {
        this.identifier = identifier;
        this.portName = portName;
        this.inputPort = inputPort;
        this.iterationStrategyOrder = iterationStrategyOrder;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getPortName() {
        return portName;
    }

    public boolean isInputPort() {
        return inputPort;
    }

    /** @return the port's place in its processor's iteration strategy */
    public Integer getIterationStrategyOrder() {
        return iterationStrategyOrder;
    }
}
