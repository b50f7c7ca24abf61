/*
 * Drives the library side, JanusExporter through IJanusExporter and ProvenanceAccessClient,
 * against one sample database built for the whole class in a temporary folder. Ontologies are
 * written as OWL/XML and read back with MainTest's load and hasRun helpers, with individuals and
 * properties named in the JANUS namespace.
 */
package zenlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.OWLXMLOntologyFormat;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;

import zenlaro.access.ProvenanceAccessClient;
import zenlaro.access.ProvenanceAccessEntry;
import zenlaro.cli.MainTest;

/**
 * The library jobs: IJanusExporter and ProvenanceAccessClient on the sample database.
 */
public class JanusExporterTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static String sample;

    @BeforeClass
    public static void createSample() throws Exception {
        sample = SampleDatabase.create(folder.newFolder(), true);
    }

    @Test
    public void createFromAListWritesEveryRunWithItsOwnParts() throws Exception {
        IJanusExporter exporter = new JanusExporter(false, sample);
        List<WorkflowRun> runs = exporter.getWorkflowRuns();
        File file = new File(folder.newFolder(), "list.owl");
        // Writes all runs of the database into one new file in a single CREATE call.
        exporter.writeOntology(runs, file, Type.CREATE, new OWLXMLOntologyFormat());

        assertTrue(MainTest.hasRun(file, "run-concat"));
        assertTrue(MainTest.hasRun(file, "run-checksum"));
        OWLOntology ontology = MainTest.load(file);
        // Each run keeps its own executions: the checksum run must not have the concat run's
        // processor execution.
        assertFalse(individual("run-checksum").getObjectPropertyValues(property("has_execution"),
                ontology).contains(individual("pe-concat")));
        // The processor must be part_of exactly one workflow, even though two runs were written to
        // the file.
        assertEquals(Collections.singleton(individual("wf-concat")), individual("pr-join")
                .getObjectPropertyValues(property("part_of"), ontology));
    }

    @Test
    public void updateFromAListAddsEveryRun() throws Exception {
        File file = new File(folder.newFolder(), "update.owl");
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        // Update works on an existing file, so an empty ontology with the janus IRI is saved
        // first.
        manager.saveOntology(manager.createOntology(IRI.create("http://purl.org/net/taverna/janus")),
                new OWLXMLOntologyFormat(), IRI.create(file));
        IJanusExporter exporter = new JanusExporter(false, sample);
        exporter.writeOntology(exporter.getWorkflowRuns(), file, Type.UPDATE,
                new OWLXMLOntologyFormat());

        assertTrue(MainTest.hasRun(file, "run-concat"));
        assertTrue(MainTest.hasRun(file, "run-checksum"));
    }

    @Test
    public void eachExporterKeepsItsOwnDatabase() throws Exception {
        IJanusExporter exporter = new JanusExporter(false, sample);
        // A second exporter on a database without sample data; the first must still report its own
        // path and both sample runs afterwards.
        new JanusExporter(false, SampleDatabase.create(folder.newFolder(), false));

        assertEquals(sample, exporter.getDatabasePath());
        assertEquals(2, exporter.getWorkflowRuns().size());
    }

    @Test(expected = IllegalStateException.class)
    public void aMissingDatabaseIsReported() {
        // The test expects listing on a path where no database exists to fail with
        // IllegalStateException.
        new ProvenanceAccessClient(new File(folder.getRoot(), "missing").getPath())
                .listAllWorkflowsReadable();
    }

    @Test
    public void listsTheRunsNewestFirst() {
        // Entries are keyed from 0 in newest-first order, so key 0 is run-concat and key 1 the
        // checksum run, whose printToConsole gives its name with the start time in parentheses.
        Map<Integer, ProvenanceAccessEntry> entries = new ProvenanceAccessClient(sample)
                .listAllWorkflowsReadable();

        assertEquals(2, entries.size());
        assertEquals("run-concat", entries.get(0).getWorkflowRunId());
        assertEquals("wf-concat", entries.get(0).getWorkflowId());
        assertEquals("Checksum (2026-03-01 09:30:00.0)", entries.get(1).printToConsole());
    }

    private static OWLNamedIndividual individual(String name) {
        // OWL API entities are equal by IRI, so this freshly made individual matches the one in a
        // loaded ontology.
        return OWLManager.getOWLDataFactory().getOWLNamedIndividual(IRI.create(MainTest.JANUS + name));
    }

    private static OWLObjectProperty property(String name) {
        return OWLManager.getOWLDataFactory().getOWLObjectProperty(IRI.create(MainTest.JANUS + name));
    }
}
