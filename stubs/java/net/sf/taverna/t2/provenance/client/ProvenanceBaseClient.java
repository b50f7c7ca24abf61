/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 */
package net.sf.taverna.t2.provenance.client;

/**
 * A client of the provenance database: it binds the database's DataSource, then connects.
 */
public abstract class ProvenanceBaseClient {

    /**
     * Makes the database's DataSource available to the provenance API.
     * 
     * @param connectorType the kind of database, see ProvenanceConnectorType
     */
    protected abstract void setDataSource(String connectorType);

    /**
     * Binds the DataSource and connects to the database.
     * 
     * @param connectorType the kind of database, see ProvenanceConnectorType
     * @throws Exception when the database cannot be reached
     */
    public abstract void setUp(String connectorType) throws Exception;
}
