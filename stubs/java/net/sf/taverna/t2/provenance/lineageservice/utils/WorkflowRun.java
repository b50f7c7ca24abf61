/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * One run of a top-level workflow.
 */
public class WorkflowRun {

    private final String workflowRunId;
    private final String workflowId;
    private final String workflowExternalName;
    private final String timestamp;

    public WorkflowRun(String workflowRunId, String workflowId, String workflowExternalName,
            String timestamp) {
        this.workflowRunId = workflowRunId;
        this.workflowId = workflowId;
        this.workflowExternalName = workflowExternalName;
        this.timestamp = timestamp;
    }

    public String getWorkflowRunId() {
        return workflowRunId;
    }

    /** @return the id of the run's top-level workflow */
    public String getWorkflowId() {
        return workflowId;
    }

    public String getWorkflowExternalName() {
        return workflowExternalName;
    }

    /** @return when the run started */
    public String getTimestamp() {
        return timestamp;
    }
}
