package zenlaro.access;

/**
 * Class for storing informations of entries for one workflow. All fields are
 * Strings copied from a WorkflowRun, with no validation.
 */
public class ProvenanceAccessEntry {
  
  private String workflowId;
  private String workflowRunId;
  private String workflowExternalName;
  private String timestamp;

  /**
   * Simple class for holding information about entries stored in the
   * provenance database.
   */
  public ProvenanceAccessEntry(String workflowId, String workflowRunId,
      String workflowExternalName, String timestamp) {
    super();
    this.workflowId = workflowId;
    this.workflowRunId = workflowRunId;
    this.workflowExternalName = workflowExternalName;
    this.timestamp = timestamp;
  }

  /**
   * String to print out to console.
   * @return name (timestamp)
   */
  public String printToConsole() {
    // For example a run named "wf" gives "wf (<timestamp>)"; null fields print as "null".
    return getWorkflowExternalName() + " (" + getTimestamp() + ")";
  }
  
  /*
   * Getter and Setters
   */
  public String getWorkflowId() {
    return workflowId;
  }

  public void setWorkflowId(String workflowId) {
    this.workflowId = workflowId;
  }

  public String getWorkflowRunId() {
    return workflowRunId;
  }

  public void setWorkflowRunId(String workflowRunId) {
    this.workflowRunId = workflowRunId;
  }

  public String getWorkflowExternalName() {
    return workflowExternalName;
  }

  public void setWorkflowExternalName(String workflowExternalName) {
    this.workflowExternalName = workflowExternalName;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }
  
  
}
