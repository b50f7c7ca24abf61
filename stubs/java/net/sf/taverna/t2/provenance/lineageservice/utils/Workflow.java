/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.lineageservice.utils;

/**
 * A workflow definition; a nested workflow names the workflow it runs in.
 */
public class Workflow {

    private final String workflowId;
    private final String parentWorkflowId;

    public Workflow(String workflowId, String parentWorkflowId) {
        this.workflowId = workflowId;
        this.parentWorkflowId = parentWorkflowId;
    }

    public String getWorkflowId() {
        return workflowId;
    }

    /** @return the id of the enclosing workflow, null for a top-level workflow */
    public String getParentWorkflowId() {
        return parentWorkflowId;
    }
}
