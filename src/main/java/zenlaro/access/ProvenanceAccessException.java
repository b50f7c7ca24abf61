package zenlaro.access;

/**
 * Encapsulating exceptions thrown when accessing the provenance database with
 * provided client. Most of the time if there is no access to the database
 * because an already instantiated program like taverna is locking it.
 */
public class ProvenanceAccessException extends Exception {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Package-private: only classes in this package can create it.
   */
  ProvenanceAccessException(String msg) {
    super(msg);
  }
  
  /**
   * Package-private: only classes in this package can create it.
   */
  ProvenanceAccessException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
