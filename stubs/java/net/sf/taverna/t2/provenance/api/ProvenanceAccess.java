/*
 * Stand-in for Taverna's API (stubs/): a small replacement written from this project's callers.
 * It queries the tables of stubs/schema.sql through the DataSource bound at JNDI "jdbc/taverna".
 */
package net.sf.taverna.t2.provenance.api;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap.SimpleEntry;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.sf.taverna.t2.invocation.InvocationContext;
import net.sf.taverna.t2.provenance.lineageservice.utils.DataLink;
import net.sf.taverna.t2.provenance.lineageservice.utils.Port;
import net.sf.taverna.t2.provenance.lineageservice.utils.PortBinding;
import net.sf.taverna.t2.provenance.lineageservice.utils.ProcessorEnactment;
import net.sf.taverna.t2.provenance.lineageservice.utils.ProvenanceProcessor;
import net.sf.taverna.t2.provenance.lineageservice.utils.Workflow;
import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;
import net.sf.taverna.t2.reference.ReferenceService;
import net.sf.taverna.t2.reference.T2Reference;
import net.sf.taverna.t2.reference.impl.SqlQuery;

/**
 * Reads the runs, workflows, processors, ports and values of a provenance database.
 */
public class ProvenanceAccess {

    /** Columns of a port, read by readPort. */
    private static final String PORT_COLUMNS = "T.portId, T.portName, T.isInputPort, T.iterationStrategyOrder";

    private final DataSource dataSource;
    private final InvocationContext invocationContext;

    /**
     * Looks up the DataSource bound at "jdbc/taverna" and connects to it once.
     *
     * @param connectorType the kind of database, see ProvenanceConnectorType
     * @throws NamingException when no DataSource is bound
     * @throws SQLException when the database cannot be reached
     */
    public ProvenanceAccess(String connectorType) throws NamingException, SQLException {
        dataSource = (DataSource) new InitialContext().lookup("jdbc/taverna");
        dataSource.getConnection().close();
        invocationContext = new InvocationContext(new ReferenceService(dataSource));
    }

    /**
     * @return one entry per run, newest first; its workflow id is the run's top-level workflow
     */
    public List<WorkflowRun> getAllWorkflowIDs() {
        return query("SELECT R.runId, R.workflowId, W.externalName, R.runStarted FROM WORKFLOW_RUN R"
                + " JOIN WORKFLOW W ON W.workflowId = R.workflowId ORDER BY R.runStarted DESC",
                row -> new WorkflowRun(row.getString(1), row.getString(2), row.getString(3),
                        row.getTimestamp(4).toString()));
    }

    /**
     * @return the workflows whose processors ran in the run, nested ones included
     */
    public List<Workflow> getWorkflowsForRun(String runId) {
        return query("SELECT DISTINCT W.workflowId, W.parentWorkflowId FROM WORKFLOW W"
                + " JOIN PROCESSOR P ON P.workflowId = W.workflowId"
                + " JOIN PROCESSOR_ENACTMENT E ON E.processorId = P.processorId"
                + " WHERE E.runId = ? ORDER BY W.workflowId",
                row -> new Workflow(row.getString(1), row.getString(2)), runId);
    }

    public List<ProvenanceProcessor> getProcessorsForWorkflowID(String workflowId) {
        return query("SELECT processorId, processorName, activityClassName, isTopLevel"
                + " FROM PROCESSOR WHERE workflowId = ? ORDER BY processorId",
                row -> new ProvenanceProcessor(row.getString(1), row.getString(2),
                        row.getString(3), row.getBoolean(4)), workflowId);
    }

    /**
     * @param constraints column of the PORT_BINDING table V, e.g. "V.workflowId", and the value
     *            it must have
     * @throws SQLException when the query fails, e.g. for a column that does not exist
     */
    public List<PortBinding> getPortBindings(Map<String, String> constraints)
            throws SQLException {
        StringBuilder sql = new StringBuilder(
                "SELECT V.portId, V.iteration, V.positionInColl FROM PORT_BINDING V");
        String joint = " WHERE ";
        for (String column : constraints.keySet()) {
            sql.append(joint).append(column).append(" = ?");
            joint = " AND ";
        }
        return SqlQuery.list(dataSource, sql + " ORDER BY V.portId, V.iteration",
                row -> new PortBinding(row.getString(1), row.getString(2), row.getInt(3)),
                constraints.values().toArray());
    }

    /**
     * @return the enactments in the run of every processor with that name, oldest first
     */
    public List<ProcessorEnactment> getProcessorEnactments(String runId, String processorName) {
        return query("SELECT E.enactmentId, E.processorId, E.iteration, E.enactmentStarted,"
                + " E.enactmentEnded, E.initialInputsDataBindingId, E.finalOutputsDataBindingId"
                + " FROM PROCESSOR_ENACTMENT E JOIN PROCESSOR P ON P.processorId = E.processorId"
                + " WHERE E.runId = ? AND P.processorName = ? ORDER BY E.enactmentStarted",
                row -> new ProcessorEnactment(row.getString(1), row.getString(2),
                        row.getString(3), row.getTimestamp(4), row.getTimestamp(5),
                        row.getString(6), row.getString(7)), runId, processorName);
    }

    public List<Port> getPortsForProcessor(String workflowId, String processorName) {
        return query("SELECT " + PORT_COLUMNS + " FROM PORT T"
                + " JOIN PROCESSOR P ON P.processorId = T.processorId"
                + " WHERE P.workflowId = ? AND P.processorName = ? ORDER BY T.portId",
                ProvenanceAccess::readPort, workflowId, processorName);
    }

    /**
     * @return the ports of all processors of the workflow, its own ports included
     */
    public List<Port> getAllPortsInDataflow(String workflowId) {
        return query("SELECT " + PORT_COLUMNS + " FROM PORT T"
                + " JOIN PROCESSOR P ON P.processorId = T.processorId"
                + " WHERE P.workflowId = ? ORDER BY T.portId",
                ProvenanceAccess::readPort, workflowId);
    }

    public List<DataLink> getDataLinks(String workflowId) {
        return query("SELECT sourcePortId, destinationPortId FROM DATALINK WHERE workflowId = ?",
                row -> new DataLink(row.getString(1), row.getString(2)), workflowId);
    }

    /**
     * @return each port of the data binding with the reference to its value
     */
    public Map<Port, T2Reference> getDataBindings(String dataBindingId) {
        Map<Port, T2Reference> bindings = new LinkedHashMap<>();
        for (Map.Entry<Port, T2Reference> binding : query("SELECT " + PORT_COLUMNS
                + ", B.referenceId FROM DATA_BINDING B JOIN PORT T ON T.portId = B.portId"
                + " WHERE B.dataBindingId = ? ORDER BY T.portId",
                row -> new SimpleEntry<>(readPort(row), new T2Reference(row.getString(5))),
                dataBindingId)) {
            bindings.put(binding.getKey(), binding.getValue());
        }
        return bindings;
    }

    public InvocationContext getInvocationContext() {
        return invocationContext;
    }

    private static Port readPort(ResultSet row) throws SQLException {
        return new Port(row.getString(1), row.getString(2), row.getBoolean(3), row.getInt(4));
    }

    private <T> List<T> query(String sql, SqlQuery.RowReader<T> reader, Object... values) {
        try {
            return SqlQuery.list(dataSource, sql, reader, values);
        } catch (SQLException e) {
            throw new IllegalStateException("Provenance query failed: " + sql, e);
        }
    }
}
