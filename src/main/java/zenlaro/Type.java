/*
 * Selects whether writeOntology creates a new ontology or updates an existing one.
 */
package zenlaro;

public enum Type {
  CREATE,UPDATE;
}
