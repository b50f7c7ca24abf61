package zenlaro.access;

import javax.naming.InitialContext;

import net.sf.taverna.t2.provenance.api.ProvenanceAccess;
import net.sf.taverna.t2.provenance.client.ProvenanceBaseClient;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provenance client that connects to a Taverna provenance database through
 * ProvenanceAccess. The DataSource of the database is built with the Derby
 * embedded JDBC driver (org.apache.derby.jdbc.EmbeddedDriver) and bound in an
 * in-memory JNDI context.
 */
public class DerbyProvenanceClient extends ProvenanceBaseClient {
  
  /**
   * Every construction sets this shared logger to DEBUG.
   */
  private static Logger LOGGER = LogManager.getLogger(DerbyProvenanceClient.class.getName());
  
  /** path to the provenance database. */
  private final String DATABASE_PATH;
  
  /** Derby driver and URL protocol. */
  private final String EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";
  
  /**
   * The JDBC URL is this prefix followed directly by the database path, for example
   * "jdbc:derby:/data/t2-database".
   */
  private final String PROTOCOL = "jdbc:derby:";
  
  /** Set in setUp. */
  private ProvenanceAccess pAccess = null;
  
  /**
   * @param pathToDerbyDatabase path to the derby database directory
   */
  public DerbyProvenanceClient(String pathToDerbyDatabase) {
    // The field is assigned before the null check, so the exception leaves the object unusable
    // rather than half-built.
    this.DATABASE_PATH = pathToDerbyDatabase;
    LOGGER.setLevel(Level.DEBUG);
    
    if (DATABASE_PATH == null) throw new IllegalArgumentException("pathToDerbyDatabase must not be null.");
    LOGGER.debug("Try connect to derby database at '" + DATABASE_PATH + "'.");
  }
  
  @Override
  protected void setDataSource(String connectorType) {
    
    /* InitialContext has also to be instantiated! */
    System.setProperty("java.naming.factory.initial", "org.osjava.sj.memory.MemoryContextFactory");
    // Shared mode lets the InitialContext created later by ProvenanceAccess see the DataSource
    // bound here.
    System.setProperty("org.osjava.sj.jndi.shared", "true");
    System.setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyDialect");
    
    // Build the datasource.
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName(EMBEDDED_DRIVER);
    try {
      ds.setUrl(PROTOCOL + DATABASE_PATH);
      
      // Set up context (needed for T2)
      InitialContext context = new InitialContext();
      // ProvenanceAccess looks the database up under this JNDI name; rebind replaces an earlier
      // binding, so repeated setUp calls are allowed.
      context.rebind("jdbc/taverna", ds);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot bind the DataSource of the Taverna provenance database.", e);
    }
  }
  
  @Override
  public void setUp(String connectorType) throws ProvenanceAccessException {
    // The DataSource has to be bound before ProvenanceAccess is built, because its constructor
    // looks it up.
    setDataSource(connectorType);
    try {
      // Initialize provenance access
      pAccess = new ProvenanceAccess(connectorType);
    } catch (Exception e) {
      // Any cause is reported as a connection failure, carrying the original exception.
      throw new ProvenanceAccessException(
          "Cannot establish connection to the Taverna provenance database. Is another program using this database currently?", e);
    }
  }
  
  public ProvenanceAccess getProvenanceAccess() {
    // Null until setUp succeeds.
    return pAccess;
  }
  
}
