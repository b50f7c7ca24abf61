/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

import java.sql.Timestamp;

/**
 * One execution of a processor in a run, at one iteration.
 */
public class ProcessorEnactment {

    private final String processEnactmentId;
    private final String processorId;
    private final String iteration;
    private final Timestamp enactmentStarted;
    private final Timestamp enactmentEnded;
    private final String initialInputsDataBindingId;
    private final String finalOutputsDataBindingId;

    public ProcessorEnactment(String processEnactmentId, String processorId, String iteration,
            Timestamp enactmentStarted, Timestamp enactmentEnded,
            String initialInputsDataBindingId, String finalOutputsDataBindingId) {
        this.processEnactmentId = processEnactmentId;
        this.processorId = processorId;
        this.iteration = iteration;
        this.enactmentStarted = enactmentStarted;
        this.enactmentEnded = enactmentEnded;
        this.initialInputsDataBindingId = initialInputsDataBindingId;
        this.finalOutputsDataBindingId = finalOutputsDataBindingId;
    }

    public String getProcessEnactmentId() {
        return processEnactmentId;
    }

    public String getProcessorId() {
        return processorId;
    }

    /** @return the iteration index, e.g. "[0]" */
    public String getIteration() {
        return iteration;
    }

    public Timestamp getEnactmentStarted() {
        return enactmentStarted;
    }

    public Timestamp getEnactmentEnded() {
        return enactmentEnded;
    }

    /** @return the id of the data binding that holds the enactment's inputs */
    public String getInitialInputsDataBindingId() {
        return initialInputsDataBindingId;
    }

    /** @return the id of the data binding that holds the enactment's outputs */
    public String getFinalOutputsDataBindingId() {
        return finalOutputsDataBindingId;
    }
}
