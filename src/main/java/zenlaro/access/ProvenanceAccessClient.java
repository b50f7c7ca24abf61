package zenlaro.access;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.taverna.raven.appconfig.ApplicationUserHome;
import net.sf.taverna.t2.provenance.api.ProvenanceAccess;
import net.sf.taverna.t2.provenance.api.ProvenanceConnectorType;
import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Gives access to a Taverna provenance database through a
 * DerbyProvenanceClient, which builds the DataSource with the Derby embedded
 * JDBC driver (org.apache.derby.jdbc.EmbeddedDriver).
 */
public class ProvenanceAccessClient {
  
  private static Logger LOGGER = LogManager.getLogger("ProvenanceAccessClient");
  
  /**
   * WARNING: the default database path depends on this version; if it is wrong,
   * the default database will not be found.
   */
  private static final String TAVERNA_VERSION = "2.4.0";

  /**
   * Default Path to database if computing in standard way via home directory of
   * the system.
   */
  private static final String DEFAULT_DATABASE_PATH = new ApplicationUserHome("taverna-" + TAVERNA_VERSION).getAppUserHome() + File.separator + "t2-database";
  
  /** path to the provenance database. */
  private final String DATABASE_PATH;
  
  /**
   * Access to the database by Taverna's client. The client implements the
   * necessary changes to get the connection, the behaviour is predefined by
   * Taverna.
   */
  private DerbyProvenanceClient client;
  
  /** Taverna's lineage service ProvenanceAccess. */
  private ProvenanceAccess pa;
  
  /**
   * A map containing provenance entries (Workflow Name and timestamp) and their
   * internally lined ID and WorkflowRunID as a map. The internal ID is mapped
   * to an ProvenanceAccess.
   */
  private Map<Integer, ProvenanceAccessEntry> workflowMap = new HashMap<>();
  
  /**
   * Guards against setting up the connection more than once.
   */
  private boolean setupAlreadyCalled = false;
  
  /**
   * Constructor for default usage.
   */
  public ProvenanceAccessClient() {
    this(DEFAULT_DATABASE_PATH);
  }
  
  /**
   * Call this constructor if the database is not located at standard (parameter
   * DEFAULT_DATABASE_PATH) place.
   * 
   * @param t2Databasepath set up path to database. could be windows or unix
   *                       style.
   */
  public ProvenanceAccessClient(String t2Databasepath) {
    // The logger is shared by the class, so each instance resets its level to DEBUG.
    LOGGER.setLevel(Level.DEBUG);
    this.DATABASE_PATH = t2Databasepath;
  }
  
  /**
   * Connection to the database is build from here on up.
   * 
   * @throws IllegalStateException when the database cannot be reached
   */
  public void setUp() {
    if (!setupAlreadyCalled) {
      client = new DerbyProvenanceClient(DATABASE_PATH);
      try {
        client.setUp(ProvenanceConnectorType.DERBY);
        pa = client.getProvenanceAccess();
      } catch (Exception e) {
        LOGGER.error("ERROR: " + e.getMessage());
        throw new IllegalStateException(e.getMessage(), e);
      }
      // Set only when setup succeeded, so a failed connection is tried again on the next call.
      setupAlreadyCalled = true;
    }
  }
  
  public ProvenanceAccess getProvenanceAccess() {
    return pa;
  }
  
  /**
   * Access the database and list all workflow entries.
   * 
   * @return workflow entries keyed by their internal ID.
   */
  public Map<Integer, ProvenanceAccessEntry> listAllWorkflowsReadable() {
    setUp();
    workflowMap.clear();
    // Keys follow the order returned by getAllWorkflowIDs, starting at 0: for three runs the keys
    // are 0, 1, 2.
    Integer internalID = 0;
    for (WorkflowRun workflowRun : pa.getAllWorkflowIDs()) {
      ProvenanceAccessEntry entry = new ProvenanceAccessEntry(workflowRun.getWorkflowId(), workflowRun.getWorkflowRunId(), workflowRun.getWorkflowExternalName(), workflowRun.getTimestamp());
      
      // Key is the number for ordering of string.
      workflowMap.put(internalID, entry);
      internalID++;
    }
    return workflowMap;
  }
  
  /**
   * Returns the path to the database. Returns the default path if database
   * location is not set up via parameter.
   * 
   * @return path to database as String.
   */
  public String getDatabasePath() {
    return DATABASE_PATH;
  }
}
