/*
 * Turns the provenance of workflow runs into OWL individuals, class assertions, labels and
 * property assertions, and saves the result to a file in a format the caller chooses. The data
 * comes from a provenance access object, and port values are resolved through a reference service.
 * writeOntology drives the work: it loads or creates the ontology, then walks each workflow of the
 * run to write workflow, processor and port individuals and the data links between ports. After
 * that it writes the run, its processor enactments, and the input and output values of each
 * enactment. The helpers share the ontology, the manager and the maps from provenance ids to
 * individuals, so enactments and values can only be linked after the workflow pass has filled
 * those maps. Values over a size limit are written to side files next to the ontology file, and
 * the ontology keeps a shortened string or the file's URI.
 */
package zenlaro;

import com.google.common.base.Preconditions;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.taverna.t2.provenance.api.ProvenanceAccess;
import net.sf.taverna.t2.provenance.lineageservice.utils.DataLink;
import net.sf.taverna.t2.provenance.lineageservice.utils.Port;
import net.sf.taverna.t2.provenance.lineageservice.utils.PortBinding;
import net.sf.taverna.t2.provenance.lineageservice.utils.ProcessorEnactment;
import net.sf.taverna.t2.provenance.lineageservice.utils.ProvenanceProcessor;
import net.sf.taverna.t2.provenance.lineageservice.utils.Workflow;
import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;
import net.sf.taverna.t2.reference.ExternalReferenceSPI;
import net.sf.taverna.t2.reference.Identified;
import net.sf.taverna.t2.reference.ReferenceService;
import net.sf.taverna.t2.reference.ReferenceSet;
import net.sf.taverna.t2.reference.T2Reference;
import net.sf.taverna.t2.reference.ValueCarryingExternalReference;
import net.sf.taverna.t2.reference.impl.IdentifiedArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.FileDocumentTarget;
import org.semanticweb.owlapi.model.AddAxiom;
import org.semanticweb.owlapi.model.AddImport;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLAnnotation;
import org.semanticweb.owlapi.model.OWLAnnotationAssertionAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLDataProperty;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDeclarationAxiom;
import org.semanticweb.owlapi.model.OWLImportsDeclaration;
import org.semanticweb.owlapi.model.OWLIndividual;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.model.OWLOntologyStorageException;
import org.semanticweb.owlapi.model.OWLSameIndividualAxiom;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

import zenlaro.access.ProvenanceAccessClient;

import uk.ac.manchester.cs.owl.owlapi.OWL2DatatypeImpl;

/**
 * Exports provenance of Taverna workflow runs as OWL individuals in the Janus namespace. The
 * ontology imports DIO, Janus and the mapping ontology. One instance holds state across calls: the
 * id-to-individual maps are never cleared, so later runs see entries from earlier ones.
 */
public class JanusExporter implements IJanusExporter {

    /**
     * Static and shared by all instances, so each constructor's verbose flag sets the log level
     * for every exporter in the process.
     */
    private static Logger LOGGER = LogManager.getLogger(JanusExporter.class.getSimpleName());

    private static final String TIMBUS_DIO_URL = "http://timbus.teco.edu/ontologies/DIO.owl";
    private final static IRI TIMBUS_DIO_IRI = IRI.create(TIMBUS_DIO_URL);
    /**
     * This namespace is the created ontology's IRI, one of its imports, and the prefix of every
     * individual, class and property this exporter writes, as in namespace + "#" + id.
     */
    private static final String TIMBUS_JANUS_URL = "http://purl.org/net/taverna/janus";
    private final static IRI TIMBUS_JANUS_DSO_IRI = IRI.create(TIMBUS_JANUS_URL);
    private static final String TIMBUS_JANUS_MAPPING_URL = "http://timbus.teco.edu/ontologies/DSOs/janus_provenance_performance_mapping.owl";
    private final static IRI TIMBUS_JANUS_MAPPING_IRI = IRI.create(TIMBUS_JANUS_MAPPING_URL);

    /**
     * Replaced on each writeOntology call by the loaded or newly created ontology, and every write
     * helper adds its axioms to whatever this holds at the time.
     */
    private OWLOntology ontology;
    /**
     * The client of the database in use, set by init and used only by getDatabasePath.
     */
    private ProvenanceAccessClient pac = new ProvenanceAccessClient();
    /**
     * The access object and reference service of this exporter's database, set by init.
     */
    private ProvenanceAccess pa;
    private ReferenceService refService;

    /**
     * Keeps every ontology it has created or loaded, so a reload of the same file first needs the
     * earlier copy removed.
     */
    private final OWLOntologyManager OWL_MANAGER = OWLManager.createOWLOntologyManager();
    /**
     * Only builds entity and axiom objects; nothing reaches the ontology until an axiom is applied
     * through the manager.
     */
    private final OWLDataFactory OWL_DATA_FACTORY = OWLManager.getOWLDataFactory();

    /**
     * The processors of the workflow in hand, and the enactments of the run in hand.
     */
    private List<ProvenanceProcessor> processors;
    /**
     * Cleared at the start of each run export, then filled workflow by workflow and processor by
     * processor before any enactment is written.
     */
    private List<ProcessorEnactment> enactments = new ArrayList<>();

    // TODO Find a way to avoid these variable
    private Map<String, OWLIndividual> processorIndividualMap = new HashMap<>();
    /**
     * Filled only at the end of each workflow's iteration, which is why parent links are written
     * in a separate second pass.
     */
    private Map<String, OWLIndividual> workflowIndividualMap = new HashMap<>();
    /**
     * Each enactment is put here just before its values are written, and addPortValueForEnactment
     * reads it back to attach input and output bindings.
     */
    private Map<String, OWLIndividual> processEnactmentIndividualMap = new HashMap<>();
    /**
     * Keyed by port identifier, filled in the workflow pass, and read both for data links and for
     * attaching value bindings to ports.
     */
    private Map<String, OWLIndividual> portIndividualMap = new HashMap<>();

    /**
     * The bindings of all workflows of the run in hand, searched by getPortBinding.
     */
    private List<PortBinding> portBindings = null;
    /**
     * Compared with a value's approximate size in bytes, and for strings also used as the
     * character count of the cut, so 102400 serves as both limits.
     */
    private final Integer UPPER_SIZE_LIMIT = 102400; // Bytes
    /**
     * Size of the last value-carrying reference seen. It is written as has_content_length and is
     * reset per value, so a value with no such reference has length 0.
     */
    private Long currentLength = 0L;
    /**
     * Set at the start of each writeOntology call to the ontology file's directory, which is where
     * side files are written.
     */
    private Path fileStoragePath;
    /**
     * Holds the id of the port value being processed, because the side-file helpers name their
     * file after it. For port id "p1" and iteration "[0,2]" the file becomes "p1@0,2.file".
     */
    private String currentPortName;
    private final String FILE_EXTENSION = ".file";

    /**
     * Sets the shared log level, then connects using a client built with no database path.
     */
    public JanusExporter(boolean verbose) {
        if (verbose) {
            LOGGER.setLevel(Level.DEBUG);
        } else {
            LOGGER.setLevel(Level.INFO);
        }

        init(new ProvenanceAccessClient());
    }

    /**
     * Same as the other constructor, but the client is pointed at the given Derby database path.
     */
    public JanusExporter(boolean verbose, String pathToDerbyDatabase) {
        if (verbose) {
            LOGGER.setLevel(Level.DEBUG);
        } else {
            LOGGER.setLevel(Level.INFO);
        }
        init(new ProvenanceAccessClient(pathToDerbyDatabase));
    }

    /**
     * Sets the access objects. Every later query and reference resolution depends on this having
     * run.
     */
    private void init(ProvenanceAccessClient pac) {
        // Kept so that getDatabasePath can report the path of the client that was actually set up.
        this.pac = pac;
        // setUp must run before the access object is fetched, and the reference service is taken
        // from that object's invocation context.
        pac.setUp();
        pa = pac.getProvenanceAccess();
        refService = pa.getInvocationContext().getReferenceService();
    }

    @Override
    public void writeOntology(List<WorkflowRun> workflowRuns, File ontologyFile, Type type,
            OWLOntologyFormat ontologyFormat) throws OWLOntologyCreationException {
        // Every run targets the same file. UPDATE reloads the file each time and so accumulates
        // the runs; with CREATE, the runs after the first one update the file it created.
        boolean created = type.equals(Type.CREATE) && !ontologyFile.exists();
        // Example: two runs with CREATE and no existing file. created is true, the first call
        // creates and saves the file, type becomes UPDATE, and the second call reloads that file
        // and adds to it. If the file already exists, created is false and each call logs an error
        // and writes nothing.
        for (WorkflowRun workflowRun : workflowRuns) {
            writeOntology(workflowRun, ontologyFile, type, ontologyFormat);
            if (created) {
                type = Type.UPDATE;
            }
        }
    }

    @Override
    public void writeOntology(WorkflowRun workflowRun, File ontologyFile, Type type,
            OWLOntologyFormat ontologyFormat) throws OWLOntologyCreationException {
        // A null file fails here with a NullPointerException, before the storage path or the
        // ontology is touched.
        Preconditions.checkNotNull(ontologyFile, "The parameter 'onotolgy' was null!");
        // The absolute path is taken so that getParent is not null when only a bare file name was
        // given.
        setFileStoragePath(ontologyFile.getAbsoluteFile().toPath().getParent());

        if (type.equals(Type.UPDATE)) {
            // Load existing ontology; imports that can't be fetched are left out
            OWL_MANAGER.setSilentMissingImportsHandling(true);
            // Without this, loading the same file again in the same manager would clash with the
            // copy already held.
            if (ontology != null) {
                // The file may hold the ontology this instance wrote before: load it anew
                OWL_MANAGER.removeOntology(ontology);
            }
            try {
                this.ontology = OWL_MANAGER.loadOntologyFromOntologyDocument(ontologyFile);
                LOGGER.debug(ontologyFile.getAbsolutePath() + " has been successfully loaded.");
            } catch (Exception e) {
                LOGGER.error("Error loading file for update '" + ontologyFile.getAbsolutePath()
                        + "'.");
                LOGGER.error(e.getLocalizedMessage());
                // The original exception is kept as the cause, so the caller can see why loading
                // failed.
                throw new OWLOntologyCreationException(e);
            }
        }

        // An existing file under CREATE only logs an error and returns without throwing, so
        // nothing is written and the caller gets no exception.
        if (type.equals(Type.CREATE)) {
            // Create a new ontology
            if (ontologyFile.exists()) {
                LOGGER.error("File '"
                        + ontologyFile.getAbsolutePath()
                        + "' already exists. Please use the update action, if you want to override the existing file.");
                return;
            } else {
                // createEmptyOntology assigns the field itself and returns the same object.
                this.ontology = createEmptyOntology(ontologyFile);
            }

        }

        String workflowRunId = workflowRun.getWorkflowRunId();
        OWLIndividual workflowSpecInd;
        IRI iri = null;
        // Resets per-run state: enactments and bindings from an earlier call must not leak into
        // this run's lookups.
        enactments.clear();
        portBindings = new ArrayList<>();

        // First pass: for each workflow of the run, gather bindings and enactments, then write the
        // workflow, its processors and ports, and finally its data links.
        for (Workflow workflow : pa.getWorkflowsForRun(workflowRunId)) {
            String workflowId = workflow.getWorkflowId();
            // Overwritten for every workflow, so the field only ever holds the processors of the
            // workflow in hand.
            processors = pa.getProcessorsForWorkflowID(workflowId);

            // The constraint map limits the binding query to the current workflow's id.
            HashMap<String, String> queryConstraints = new HashMap<>();
            queryConstraints.put("V.workflowId", workflowId);
            try {
                // On SQLException this workflow's bindings are left out.
                portBindings.addAll(pa.getPortBindings(queryConstraints));
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Enactments are only gathered here; they are written after every workflow, so all
            // processor individuals are already in the map by then.
            for (ProvenanceProcessor provenanceProc : processors) {
                enactments.addAll(pa.getProcessorEnactments(workflowRun.getWorkflowRunId(),
                        provenanceProc.getProcessorName()));
            }

            // writing the workflow
            iri = IRI.create(TIMBUS_JANUS_URL + "#" + workflowId);
            // The label is the run's external workflow name, so every workflow of one run, nested
            // ones included, gets the same label text.
            workflowSpecInd = writeIndividual(iri, workflowRun.getWorkflowExternalName());
            OWLClass classExpression = OWL_DATA_FACTORY.getOWLClass(IRI.create(TIMBUS_JANUS_URL
                    + "#workflow_spec"));
            OWLClassAssertionAxiom classAssertion = OWL_DATA_FACTORY.getOWLClassAssertionAxiom(
                    classExpression, workflowSpecInd);
            OWL_MANAGER.applyChange(new AddAxiom(ontology, classAssertion));
            // For each processor: individual, class assertion, two data properties, a part_of link
            // to the workflow, and then its ports.
            for (ProvenanceProcessor provenanceProcessor : processors) {
                LOGGER.debug("Start processing processor " + provenanceProcessor.getProcessorName());
                String processorId = provenanceProcessor.getIdentifier();
                String processorName = provenanceProcessor.getProcessorName();
                Boolean isTopLevel = provenanceProcessor.isTopLevelProcessor();
                String processorType = provenanceProcessor.getFirstActivityClassName();

                // writing the individual
                iri = IRI.create(TIMBUS_JANUS_URL + "#" + processorId);
                OWLIndividual processorSpecInd = writeIndividual(iri, processorName);
                // Enactments later look up their processor individual here by getProcessorId, so
                // the key must be the processor identifier.
                processorIndividualMap.put(processorId, processorSpecInd);

                OWLClass provenanceProcessorclassExpression = OWL_DATA_FACTORY
                        .getOWLClass(IRI.create(TIMBUS_JANUS_URL + "#processor_spec"));
                OWLClassAssertionAxiom provenanceProcessorclassAssertion = OWL_DATA_FACTORY
                        .getOWLClassAssertionAxiom(provenanceProcessorclassExpression,
                                processorSpecInd);
                OWL_MANAGER.applyChange(new AddAxiom(ontology, provenanceProcessorclassAssertion));

                // adding the data properties
                writeDataProperty(processorSpecInd,
                        IRI.create(TIMBUS_JANUS_URL + "#is_top_level"), isTopLevel);
                writeDataProperty(processorSpecInd,
                        IRI.create(TIMBUS_JANUS_URL + "#has_processor_type"), processorType);

                // adding Object Properties
                writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#part_of"), processorSpecInd,
                        workflowSpecInd);

                // ports
                List<Port> ports = pa.getPortsForProcessor(workflow.getWorkflowId(),
                        provenanceProcessor.getProcessorName());

                // Each port gets an individual labelled with its name, a class assertion, three
                // data properties and a has_parameter link from its processor.
                for (Port port : ports) {
                    iri = IRI.create(TIMBUS_JANUS_URL + "#" + port.getIdentifier());
                    OWLIndividual portInd = writeIndividual(iri, port.getPortName());
                    OWLClass portClassExpression = OWL_DATA_FACTORY.getOWLClass(IRI
                            .create(TIMBUS_JANUS_URL + "#port"));
                    OWLClassAssertionAxiom portClassAssertion = OWL_DATA_FACTORY
                            .getOWLClassAssertionAxiom(portClassExpression, portInd);
                    OWL_MANAGER.applyChange(new AddAxiom(ontology, portClassAssertion));

                    // Add port as individual of business object
                    OWLIndividual businessObjectInd = getIndividual(getClassByIRI(IRI
                            .create(TIMBUS_DIO_URL + "#BusinessObject")), OWL_DATA_FACTORY
                            .getOWLLiteral(port.getPortName()));

                    if (businessObjectInd != null) {
                        OWLSameIndividualAxiom sameAs = OWL_DATA_FACTORY
                                .getOWLSameIndividualAxiom(businessObjectInd, portInd);
                        // addAxiom has the same effect here as applyChange with an AddAxiom.
                        OWL_MANAGER.addAxiom(ontology, sameAs);
                    }
                    // adding the data properties
                    writeDataProperty(portInd,
                            IRI.create(TIMBUS_JANUS_URL + "#is_processor_input"),
                            port.isInputPort());
                    writeDataProperty(portInd, IRI.create(TIMBUS_JANUS_URL + "#has_portname"),
                            port.getPortName());
                    // The order comes from the port's iteration-strategy order, as given by the
                    // provenance store.
                    writeDataProperty(portInd, IRI.create(TIMBUS_JANUS_URL + "#has_port_order"),
                            port.getIterationStrategyOrder());

                    // adding Object Properties
                    if (processorSpecInd != null) {
                        writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_parameter"),
                                processorSpecInd, portInd);
                    }
                    portIndividualMap.put(port.getIdentifier(), portInd);
                }
            }

            // Called after every port of this workflow is in the map, so both ends of a link
            // inside the workflow can be found.
            addPortLinking(workflow);
            // Put only now, after all processors and ports are written; the second pass relies on
            // this map being complete.
            workflowIndividualMap.put(workflowId, workflowSpecInd);
        } // end of workflows loop

        // parent workflow
        for (Workflow workflow : pa.getWorkflowsForRun(workflowRunId)) {
            String workflowId = workflow.getWorkflowId();
            if (workflow.getParentWorkflowId() != null) {
                String parentWorkflowId = workflow.getParentWorkflowId();
                LOGGER.debug("Workflow '" + workflowId + "' has parent workflow '"
                        + parentWorkflowId + "'.");
                OWLIndividual childWorkflow = workflowIndividualMap.get(workflowId);
                OWLIndividual parentWorkflow = workflowIndividualMap.get(parentWorkflowId);
                // The link points from the child workflow to the parent workflow.
                writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_parent_workflow"),
                        childWorkflow, parentWorkflow);
            }
        }

        // writing the workflow run
        iri = IRI.create(TIMBUS_JANUS_URL + "#" + workflowRunId);
        String datetime = workflowRun.getTimestamp();
        // Both the IRI and the label of the run individual are the run id.
        OWLIndividual workflowRunInd = writeIndividual(iri, workflowRunId);
        OWLClass workflowRunClassExpression = OWL_DATA_FACTORY.getOWLClass(IRI
                .create(TIMBUS_JANUS_URL + "#workflow_run"));
        OWLClassAssertionAxiom workflowRunClassAssertion = OWL_DATA_FACTORY
                .getOWLClassAssertionAxiom(workflowRunClassExpression, workflowRunInd);
        OWL_MANAGER.applyChange(new AddAxiom(ontology, workflowRunClassAssertion));
        // getTimestamp returns a String here, so the timestamp is stored as an xsd:string literal.
        writeDataProperty(workflowRunInd, IRI.create(TIMBUS_JANUS_URL + "#has_timestamp"), datetime);
        // Links the run's own top workflow, looked up by the run's workflow id, to the run
        // individual.
        writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_execution"),
                workflowIndividualMap.get(workflowRun.getWorkflowId()), workflowRunInd);

        // adding the processor enactments per workflow run
        for (ProcessorEnactment enactment : enactments) {
            String enactmentId = enactment.getProcessEnactmentId();
            String iteration = enactment.getIteration();
            Timestamp enactmentStarted = enactment.getEnactmentStarted();
            Timestamp enactmentEnded = enactment.getEnactmentEnded();

            // writing the Individual
            iri = IRI.create(TIMBUS_JANUS_URL + "#" + enactmentId);
            OWLIndividual processorExecInd = writeIndividual(iri, enactmentId);
            processEnactmentIndividualMap.put(enactmentId, processorExecInd);
            OWLClass processorExecClassExpression = OWL_DATA_FACTORY.getOWLClass(IRI
                    .create(TIMBUS_JANUS_URL + "#processor_exec"));
            OWLClassAssertionAxiom processorExecClassAssertion = OWL_DATA_FACTORY
                    .getOWLClassAssertionAxiom(processorExecClassExpression, processorExecInd);
            OWL_MANAGER.applyChange(new AddAxiom(ontology, processorExecClassAssertion));

            // adding the data properties
            writeDataProperty(processorExecInd, IRI.create(TIMBUS_JANUS_URL + "#has_iteration"),
                    iteration);
            // The Timestamps are turned into text by writeDataProperty before the literal is
            // built.
            writeDataProperty(processorExecInd,
                    IRI.create(TIMBUS_JANUS_URL + "#has_enactmentstarted"), enactmentStarted);
            writeDataProperty(processorExecInd,
                    IRI.create(TIMBUS_JANUS_URL + "#has_enactmentended"), enactmentEnded);

            // adding the Object properties
            writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_execution"), workflowRunInd,
                    processorExecInd);
            // has_execution is reused with different subjects: workflow to run, run to enactment,
            // and processor to enactment.
            writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_execution"),
                    processorIndividualMap.get(enactment.getProcessorId()), processorExecInd);

            // Inputs are written first, then outputs; the boolean chooses has_input_binding or
            // has_output_binding.
            addPortValueForEnactment(
                    pa.getDataBindings(enactment.getInitialInputsDataBindingId()), true, enactment);
            addPortValueForEnactment(
                    pa.getDataBindings(enactment.getFinalOutputsDataBindingId()), false, enactment);
        }

        // Save ontology
        try {
            exportToOwl(ontologyFile, ontologyFormat);
        } catch (IOException e) {
            LOGGER.error("Ontology exportation failed. Caused by: " + e.getLocalizedMessage());
            throw new OWLOntologyCreationException(e.getLocalizedMessage());
        }
    }

    @Override
    public List<WorkflowRun> getWorkflowRuns() {
        return pa.getAllWorkflowIDs();
    }

    /**
     * Writes one links_from assertion for each data link of the workflow. getDataLinks is queried
     * again for every port, and each link is matched against its source port.
     */
    private void addPortLinking(Workflow workflow) {
        String workflowId = workflow.getWorkflowId();
        for (Port sourcePort : pa.getAllPortsInDataflow(workflowId)) {
            for (DataLink dataLink : pa.getDataLinks(workflowId)) {
                if (dataLink.getSourcePortId().equals(sourcePort.getIdentifier())) {
                    OWLIndividual sourcePortInd = portIndividualMap.get(dataLink.getSourcePortId());
                    OWLIndividual targetPortInd = portIndividualMap.get(dataLink
                            .getDestinationPortId());
                    // The assertion runs from the destination port to the source port, the reverse
                    // of the data link.
                    writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#links_from"),
                            targetPortInd, sourcePortInd);
                }
            }
        }
    }

    private void addPortValueForEnactment(Map<Port, T2Reference> portValues, boolean inputValue,
            ProcessorEnactment enactment) {
        for (Map.Entry<Port, T2Reference> entry : portValues.entrySet()) {
            Port _port = entry.getKey();
            T2Reference _t2ref = entry.getValue();
            PortBinding _portBinding = getPortBinding(_port.getIdentifier(),
                    enactment.getIteration());

            // Example: port id "p1" and iteration "[0,2]" give "p1@0,2"; stripping the brackets
            // keeps the value individual's IRI readable.
            String portValueIdentifier = _port.getIdentifier()
                    + "@"
                    + enactment.getIteration().replaceAll("\\[", "").replaceAll("\\]", "");
            IRI iri = IRI.create(TIMBUS_JANUS_URL + "#" + portValueIdentifier);
            // The label is the port identifier, not the value id, so the values of one port in
            // different iterations share a label.
            OWLIndividual portValueInd = writeIndividual(iri, _port.getIdentifier());
            // Must be set before content is resolved, because trimSize writes any side file under
            // this name.
            currentPortName = portValueIdentifier;

            OWLClass portValueClassExpression = OWL_DATA_FACTORY.getOWLClass(IRI
                    .create(TIMBUS_JANUS_URL + "#port_value"));
            OWLClassAssertionAxiom portvalueClassAssertion = OWL_DATA_FACTORY
                    .getOWLClassAssertionAxiom(portValueClassExpression, portValueInd);
            OWL_MANAGER.applyChange(new AddAxiom(ontology, portvalueClassAssertion));

            // adding Object Properties
            OWLIndividual portInd = portIndividualMap.get(_port.getIdentifier());
            writeObjectProperty(IRI.create(TIMBUS_JANUS_URL + "#has_value_binding"), portInd,
                    portValueInd);

            // Iteration and order are only written when a binding for this port and iteration was
            // found among the run's bindings.
            if (_portBinding != null) {
                // adding Data Properties
                writeDataProperty(portValueInd, IRI.create(TIMBUS_JANUS_URL + "#has_iteration"),
                        _portBinding.getIteration());
                writeDataProperty(portValueInd,
                        IRI.create(TIMBUS_JANUS_URL + "#has_port_value_order"),
                        _portBinding.getPositionInColl());
            }
            // binding the value to the processor execution as input or output
            OWLIndividual processorExecInd = processEnactmentIndividualMap.get(enactment
                    .getProcessEnactmentId());
            // The enactment was put into the map just before this call, so the binding is found
            // for every enactment exported in this run.
            if (processorExecInd != null) {
                IRI binding_iri = inputValue ? IRI.create(TIMBUS_JANUS_URL + "#has_input_binding")
                        : IRI.create(TIMBUS_JANUS_URL + "#has_output_binding");
                writeObjectProperty(binding_iri, processorExecInd, portValueInd);
            }

            Object content = null;
            // Reset per value so an earlier value's size cannot carry over; with a list, the size
            // of the last element that had a value wins.
            currentLength = 0L;
            // The reference resolves either to a list, where each element is a ReferenceSet that
            // adds its own has_content, or to a single ReferenceSet.
            Identified identified = refService.resolveIdentifier(_t2ref, null,
                    pa.getInvocationContext());
            if (identified instanceof IdentifiedArrayList<?>) {
                for (Object value : (IdentifiedArrayList<?>) identified) {
                    ReferenceSet referenceSet = (ReferenceSet) value;
                    content = getContent(referenceSet);
                    if (content != null) {
                        writeDataProperty(portValueInd,
                                IRI.create(TIMBUS_JANUS_URL + "#has_content"), content);
                    }
                }
            }
            // Resolutions of any other kind add no has_content, and only the length of 0 is
            // written.
            if (identified instanceof ReferenceSet) {
                ReferenceSet referenceSet = (ReferenceSet) identified;
                content = getContent(referenceSet);
                if (content != null) {
                    writeDataProperty(portValueInd,
                            IRI.create(TIMBUS_JANUS_URL + "#has_content"), content);
                }
            }
            // Written even when no content was found, then as 0.
            writeDataProperty(portValueInd,
                    IRI.create(TIMBUS_JANUS_URL + "#has_content_length"), currentLength);
        }
    }

    /**
     * Returns null when the set holds no value-carrying reference. If several are present, the
     * last one iterated decides both the content and currentLength.
     */
    private Object getContent(ReferenceSet referenceSet) {
        Object content = null;
        ValueCarryingExternalReference<?> vcer = null;
        Set<ExternalReferenceSPI> externalReferences = referenceSet.getExternalReferences();
        for (ExternalReferenceSPI externalReference : externalReferences) {
            if (externalReference instanceof ValueCarryingExternalReference<?>) {
                vcer = (ValueCarryingExternalReference<?>) externalReference;
                // The approximate size is what has_content_length reports, even when trimSize
                // shortens the content or moves it to a file.
                currentLength = vcer.getApproximateSizeInBytes();
                content = trimSize(vcer);
            }
        }
        return content;
    }

    /**
     * Linear scan that returns the first binding for the port id in the iteration, or null.
     */
    private PortBinding getPortBinding(String portId, String iteration) {
        for (PortBinding portBinding : portBindings) {
            if (portBinding.getPortId().equals(portId)
                    && portBinding.getIteration().equals(iteration)) {
                return portBinding;
            }
        }
        return null;
    }

    private OWLOntology createEmptyOntology(File ontologyFile) throws OWLOntologyCreationException {
        // A null file fails with a NullPointerException before any ontology is created.
        Preconditions.checkNotNull(ontologyFile, "The parameter 'ontologyFile' was null!");
        // Create an empty ontology
        ontology = OWL_MANAGER.createOntology(TIMBUS_JANUS_DSO_IRI);

        // Add imports for DIO and other DSOs
        // DIO

        OWLImportsDeclaration importTimbusDeclaraton = OWL_DATA_FACTORY
                .getOWLImportsDeclaration(TIMBUS_DIO_IRI);
        // Each import is one AddImport change; the order of the three makes no difference to the
        // result.
        OWL_MANAGER.applyChange(new AddImport(ontology, importTimbusDeclaraton));

        // Janus
        OWLImportsDeclaration importJanusDeclaration = OWL_DATA_FACTORY
                .getOWLImportsDeclaration(TIMBUS_JANUS_DSO_IRI);
        OWL_MANAGER.applyChange(new AddImport(ontology, importJanusDeclaration));

        // Janus Mapping
        OWLImportsDeclaration importMapping = OWL_DATA_FACTORY
                .getOWLImportsDeclaration(TIMBUS_JANUS_MAPPING_IRI);
        OWL_MANAGER.applyChange(new AddImport(ontology, importMapping));

        return ontology;
    }

    /**
     * Writes an individual into the ontology. Additionally labels the individual with the given identifier.
     * 
     * @param individualIRI Will represent the individual
     * @param identifier Used as the rdfs:label of the individual.
     * @return the written individual
     */
    private OWLIndividual writeIndividual(IRI individualIRI, String identifier) {
        // An ontology holds each axiom only once, so writing the same IRI again with the same
        // label adds nothing. A different label text adds a second label.
        LOGGER.debug("Write individual for " + individualIRI);
        OWLNamedIndividual indiv = OWL_DATA_FACTORY.getOWLNamedIndividual(individualIRI);
        OWLDeclarationAxiom indivDeclaration = OWL_DATA_FACTORY.getOWLDeclarationAxiom(indiv);
        OWL_MANAGER.applyChange(new AddAxiom(ontology, indivDeclaration));

        // Add label
        OWLAnnotation annotation = OWL_DATA_FACTORY.getOWLAnnotation(
                OWL_DATA_FACTORY.getRDFSLabel(), OWL_DATA_FACTORY.getOWLLiteral(identifier));
        OWLAnnotationAssertionAxiom annotationAssertionAxiom = OWL_DATA_FACTORY
                .getOWLAnnotationAssertionAxiom(indiv.getIRI(), annotation);
        OWL_MANAGER.applyChange(new AddAxiom(ontology, annotationAssertionAxiom));
        return indiv;
    }

    /**
     * Adds one data property assertion; the datatype comes from the value's Java type once the
     * Timestamp and byte[] cases are handled.
     */
    private void writeDataProperty(OWLIndividual individual, IRI iri, Object value) {
        LOGGER.debug("Add data property '" + iri.toString() + "' for individual "
                + individual.toStringID());
        // After this line the value is the formatted String, so getCorrespondingType gives it
        // xsd:string. The text follows the pattern year-month-day, a literal T, then
        // hour:minute:second and fractional seconds.
        if (value instanceof Timestamp) {
            value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS").format(value);
        }
        OWLLiteral owlLiteral = null;
        // Byte arrays are stored as hex text. For example, {0x0a, 0xff} becomes "0aff" with the
        // xsd:hexBinary datatype.
        if (value instanceof byte[]) {
            owlLiteral = OWL_DATA_FACTORY.getOWLLiteral(Hex.encodeHexString((byte[]) value),
                    OWL2DatatypeImpl.getDatatype(getCorrespondingType(value)));
        } else {
            // Other values use toString. For example, a Long length of 2048 becomes "2048" typed
            // xsd:long, and a URI from byteArrayToFile becomes xsd:anyURI.
            owlLiteral = OWL_DATA_FACTORY.getOWLLiteral(value.toString(),
                    OWL2DatatypeImpl.getDatatype(getCorrespondingType(value)));
        }
        OWLDataProperty property = OWL_DATA_FACTORY.getOWLDataProperty(iri);
        OWLDataPropertyAssertionAxiom dataPropertyAssertion = OWL_DATA_FACTORY
                .getOWLDataPropertyAssertionAxiom(property, individual, owlLiteral);
        OWL_MANAGER.applyChange(new AddAxiom(ontology, dataPropertyAssertion));
    }

    /**
     * The first individual is the subject and the second the object, so argument order sets the
     * direction, for example processor has_parameter port.
     */
    private void writeObjectProperty(IRI iri, OWLIndividual a, OWLIndividual b) {
        OWLObjectProperty property = OWL_DATA_FACTORY.getOWLObjectProperty(iri);

        OWLObjectPropertyAssertionAxiom objectPropertyAssertion = OWL_DATA_FACTORY
                .getOWLObjectPropertyAssertionAxiom(property, a, b);
        OWL_MANAGER.applyChange(new AddAxiom(ontology, objectPropertyAssertion));
    }

    /**
     * The checked types are disjoint, so the order of checks doesn't change the result; any other
     * type is logged and typed xsd:string.
     */
    private OWL2Datatype getCorrespondingType(Object object) {
        if (object instanceof String) {
            return OWL2Datatype.XSD_STRING;
        } else if (object instanceof Integer) {
            return OWL2Datatype.XSD_INTEGER;
        } else if (object instanceof Float) {
            return OWL2Datatype.XSD_FLOAT;
        } else if (object instanceof Double) {
            return OWL2Datatype.XSD_DOUBLE;
        } else if (object instanceof Boolean) {
            return OWL2Datatype.XSD_BOOLEAN;
        } else if (object instanceof Timestamp) {
            return OWL2Datatype.XSD_DATE_TIME;
        } else if (object instanceof byte[]) {
            return OWL2Datatype.XSD_HEX_BINARY;
        } else if (object instanceof Long) {
            return OWL2Datatype.XSD_LONG;
        } else if (object instanceof URI) {
            return OWL2Datatype.XSD_ANY_URI;
        } else {
            LOGGER.debug("No transformation for java type '" + object.getClass()
                    + "' found. Used 'xsd.string' instead.");
            return OWL2Datatype.XSD_STRING;
        }
    }

    /**
     * Saves the whole ontology to the file in the given format, replacing what the file held.
     * Storage failures are wrapped as IOException, which writeOntology turns into
     * OWLOntologyCreationException.
     */
    private void exportToOwl(File file, OWLOntologyFormat ontologyFormat) throws IOException {
        FileDocumentTarget fileTarget = new FileDocumentTarget(file);
        try {
            OWL_MANAGER.saveOntology(ontology, ontologyFormat, fileTarget);
            LOGGER.info("Generated ontology saved at location '" + file.getAbsolutePath() + "'");
        } catch (OWLOntologyStorageException e) {
            throw new IOException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Trims large Strings and writes large values into a file.
     * 
     * @param vcer
     */
    private Object trimSize(ValueCarryingExternalReference<?> vcer) {
        // Example: a String of about 150000 bytes is over 102400, so the whole text goes to a side
        // file and the first 102400 characters are returned. A byte[] of that size goes to a file
        // and its URI is returned. Other types, and values at or under the limit, are returned
        // unchanged.
        Long currentSize = vcer.getApproximateSizeInBytes();
        if (currentSize > UPPER_SIZE_LIMIT) {
            if (String.class.isAssignableFrom(vcer.getValueType())) {
                String value = (String) vcer.getValue();
                LOGGER.debug("Cut down String ValueCarryingExternalReference from " + currentSize
                        + "Bytes to " + UPPER_SIZE_LIMIT + "Bytes");
                // Encoding to UTF-8 and decoding back replaces characters that UTF-8 can't encode.
                // The fallback text stays only if the decode throws.
                String roundTrip = "INVALID_INPUT_DATA";
                byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
                try {
                    roundTrip = new String(bytes, "UTF8");
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("Fails to encode input string in UTF-8. " + e.getLocalizedMessage());
                }
                // The side file gets the full text, while the ontology only receives the shortened
                // string returned below.
                textToFile(roundTrip);
                // Cuts to at most UPPER_SIZE_LIMIT characters. A multi-byte text can therefore
                // exceed that many bytes.
                return roundTrip.substring(0, Math.min(UPPER_SIZE_LIMIT, roundTrip.length()));
            }

            if (byte[].class.isAssignableFrom(vcer.getValueType())) {
                byte[] value = (byte[]) vcer.getValue();
                // For byte arrays the ontology stores the file URI instead of the bytes.
                return byteArrayToFile(value);
            }
        }

        return vcer.getValue();
    }

    /**
     * Searches for individual based on the class the individual shall represent and the labels an individual has.
     * 
     * @param owlClass
     * @param literal
     * @return
     */
    private OWLIndividual getIndividual(OWLClass owlClass, OWLLiteral literal) {
        // Literal equality covers datatype as well as text. Labels written by writeIndividual and
        // the port-name literal both come from the same factory method, so they can match.
        for (OWLIndividual ind : getIndividualsByClass(owlClass)) {
            OWLNamedIndividual namedInd = ind.asOWLNamedIndividual();
            for (OWLAnnotation annotation : namedInd.getAnnotations(ontology)) {
                if (annotation.getProperty().isLabel() && annotation.getValue() instanceof OWLLiteral) {
                    if (annotation.getValue().equals(literal)) {
                        return ind;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @return the databasePath
     */
    @Override
    public String getDatabasePath() {
        // Returns the path known to the client passed to init, which for the constructor without a
        // path is the client's own default.
        return pac.getDatabasePath();
    }

    /**
     * Get all known individuals by a given class value
     * 
     * @param owlClass
     * @return
     */
    private Set<OWLIndividual> getIndividualsByClass(OWLClass owlClass) {
        // Only individuals with a class assertion in this ontology are returned; axioms from
        // imports are not included.
        return owlClass.getIndividuals(ontology);
    }

    /**
     * Returns the corresponding class of a given IRI
     * 
     * @param iri
     * @return
     */
    protected OWLClass getClassByIRI(IRI iri) {
        // The factory returns a class object for any IRI, whether or not the ontology declares it.
        return OWL_DATA_FACTORY.getOWLClass(iri);
    }

    /**
     * Write long text to a new file, gives back its location in form of a URI.
     * 
     * @param text
     * @return
     */
    private URI textToFile(String text) {
        // The file name comes from currentPortName, so the same port value in a later export
        // truncates and overwrites the earlier file.
        Path path = getFileStoragePath().resolve(currentPortName + FILE_EXTENSION);
        File fileToWrite = path.toFile();
        try {
            Files.write(path, text.getBytes("UTF-8"),
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException ioe) {
            LOGGER.error("Cannot write text to file '" + fileToWrite + "'. "
                    + ioe.getLocalizedMessage());
        }
        LOGGER.debug("Wrote file " + path.toAbsolutePath().toString());
        // The URI is returned even if the write failed; the failure is only logged.
        return fileToWrite.toURI();

    }

    /**
     * Write the content of a byte[] to a new file, gives back its location in form of a URI.
     * 
     * @param bytearray
     * @return
     */
    private URI byteArrayToFile(byte[] bytearray) {
        // Uses the same name as textToFile, so text and bytes for one port value would go to the
        // same file.
        Path path = getFileStoragePath().resolve(currentPortName + FILE_EXTENSION);
        File fileToWrite = path.toFile();
        try {
            // The FileOutputStream below truncates an existing file anyway.
            if (!fileToWrite.exists()) {
                fileToWrite.createNewFile();
            }
            // try-with-resources closes the stream even when the write throws; the exception then
            // reaches the log below.
            try (FileOutputStream fos = new FileOutputStream(fileToWrite)) {
                fos.write(bytearray);
            }
        } catch (IOException ioe) {
            LOGGER.error("Cannot write byte[] to file '" + fileToWrite + "'. "
                    + ioe.getLocalizedMessage());
        }

        LOGGER.debug("Wrote file " + path.toAbsolutePath().toString());
        // The URI is returned even when writing failed, and trimSize passes it on as the value's
        // content.
        return fileToWrite.toURI();
    }

    private String createHash(byte[] input) {

        MessageDigest md = null;
        byte[] hash = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input);
            hash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (hash != null) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                sb.append(Integer.toHexString(0xFF & hash[i]));
            }
            return sb.toString();
        }
        return "NOT_AVAILABLE";

    }

    /**
     * Getter @fileStoragePath . Should be set to the filesystem directory this application should read and write files.
     * 
     * @return the fileStoragePath.
     */
    public Path getFileStoragePath() {
        return fileStoragePath;
    }

    /**
     * Sets @fileStoragePath Should be set to the filesystem directory this application should read and write files.
     * 
     * @param fileStoragePath the fileStoragePath to set
     */
    public void setFileStoragePath(Path fileStoragePath) {
        // writeOntology calls this on every export, so any directory set earlier by a caller is
        // replaced by the ontology file's directory.
        LOGGER.debug("fileStoragePath is set to '" + fileStoragePath + "'.");
        this.fileStoragePath = fileStoragePath;
    }
}
