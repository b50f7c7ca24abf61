/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * A processor of a workflow; the workflow itself stands as its top-level processor.
 */
public class ProvenanceProcessor {

    private final String identifier;
    private final String processorName;
    private final String firstActivityClassName;
    private final boolean topLevelProcessor;

    public ProvenanceProcessor(String identifier, String processorName,
            String firstActivityClassName, boolean topLevelProcessor) {
        this.identifier = identifier;
        this.processorName = processorName;
        this.firstActivityClassName = firstActivityClassName;
        this.topLevelProcessor = topLevelProcessor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProcessorName() {
        return processorName;
    }

    /** @return the name of the activity the processor runs */
    public String getFirstActivityClassName() {
        return firstActivityClassName;
    }

    public boolean isTopLevelProcessor() {
        return topLevelProcessor;
    }
}
