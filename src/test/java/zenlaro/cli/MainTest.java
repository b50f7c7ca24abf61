/*
 * Runs the command line end to end: each test calls Main.main through the main helper with
 * arguments and piped standard input, checks the captured output, and loads the written file with
 * the OWL API to check its axioms. A sample database with two runs is created once per class;
 * tests that need altered data create their own copy and change it over JDBC. The flags used are
 * -c (create) and -u (update) with the output file, -d for the database, -r, -id or a typed prompt
 * answer to choose the run, and -f for the syntax. load, hasRun and JANUS are shared with
 * JanusExporterTest.
 */
package zenlaro.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.io.OWLXMLOntologyFormat;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLDataFactory;
import org.semanticweb.owlapi.model.OWLLiteral;
import org.semanticweb.owlapi.model.OWLNamedIndividual;
import org.semanticweb.owlapi.model.OWLOntology;
import org.semanticweb.owlapi.model.OWLOntologyManager;
import org.semanticweb.owlapi.vocab.OWL2Datatype;

import zenlaro.JanusExporter;
import zenlaro.SampleDatabase;
import zenlaro.Type;

/**
 * The jobs of the command line, run through Main on databases made from stubs/.
 */
public class MainTest {

    /**
     * Namespace of every individual, class and property the tests look up; the ontology IRI itself
     * is this without the trailing #.
     */
    public static final String JANUS = "http://purl.org/net/taverna/janus#";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** The sample database: run-concat (ranking 0, nested workflow) and run-checksum (1). */
    private static String sample;

    @BeforeClass
    public static void createSample() throws Exception {
        sample = SampleDatabase.create(folder.newFolder(), true);
    }

    @Test
    public void createWritesTheRunAsIndividualsWithImports() throws Exception {
        // The space in the file name checks that paths with spaces are handled.
        File file = new File(folder.newFolder(), "run one.owl");
        main("", "-c", file.getPath(), "-d", sample, "-r", "0");

        OWLOntology ontology = load(file);
        OWLDataFactory factory = ontology.getOWLOntologyManager().getOWLDataFactory();
        // Imports are declared but not loaded, see load.
        assertEquals(3, ontology.getImportsDeclarations().size());
        for (String type : new String[] { "workflow_spec", "processor_spec", "port",
                "workflow_run", "processor_exec", "port_value" }) {
            assertFalse(type, factory.getOWLClass(IRI.create(JANUS + type))
                    .getIndividuals(ontology).isEmpty());
        }
        for (String property : new String[] { "part_of", "has_parameter", "links_from",
                "has_parent_workflow", "has_execution", "has_input_binding",
                "has_output_binding", "has_value_binding" }) {
            assertTrue(property, ontology.containsObjectPropertyInSignature(IRI.create(JANUS
                    + property)));
        }
        assertTrue(ontology.containsDataPropertyInSignature(IRI.create(JANUS + "has_timestamp")));
        // contents sorts the literals, so the two values of the concat words port compare as a
        // fixed string.
        assertEquals("[hello, world]", contents(ontology, "pt-concat-words@").toString());
        assertTrue(ontology.containsIndividualInSignature(IRI.create(JANUS + "run-concat")));
    }

    @Test
    public void createLeavesAnExistingFileUnchanged() throws Exception {
        File file = folder.newFile("existing.owl");
        Files.write(file.toPath(), "keep".getBytes());
        // An existing file makes create refuse, and the file keeps its bytes.
        String output = main("", "-c", file.getPath(), "-d", sample, "-r", "0");

        assertTrue(output, output.contains("already exists"));
        assertEquals("keep", new String(Files.readAllBytes(file.toPath())));

        // A parent folder that does not exist makes the write fail with a printed message, not an
        // exception out of Main.
        output = main("", "-c", new File(folder.getRoot(), "missing/run.owl").getPath(), "-d",
                sample, "-r", "0");
        assertTrue(output, output.contains("Ontology exportation failed"));
    }

    @Test
    public void updateAddsTheRunAndLinksBusinessObjectsToPorts() throws Exception {
        File file = new File(folder.newFolder(), "up date.owl");
        // Starts from a file holding only run 1, the checksum run.
        main("", "-c", file.getPath(), "-d", sample, "-r", "1");
        OWLOntology created = load(file);
        OWLOntologyManager manager = created.getOWLOntologyManager();
        OWLDataFactory factory = manager.getOWLDataFactory();
        // A business object typed with the DIO class and labelled "words"; after the update the
        // test expects it to be the same individual as the concat run's words port.
        OWLNamedIndividual object = factory.getOWLNamedIndividual(IRI.create(JANUS + "wordList"));
        manager.addAxiom(created, factory.getOWLClassAssertionAxiom(factory.getOWLClass(IRI
                .create("http://timbus.teco.edu/ontologies/DIO.owl#BusinessObject")), object));
        manager.addAxiom(created, factory.getOWLAnnotationAssertionAxiom(object.getIRI(),
                factory.getOWLAnnotation(factory.getRDFSLabel(), factory.getOWLLiteral("words"))));
        manager.saveOntology(created);

        // Updating with run 0 must keep every earlier axiom and the imports, and add the concat
        // run beside the checksum run.
        main("", "-u", file.getPath(), "-d", sample, "-r", "0");
        OWLOntology updated = load(file);
        assertTrue(updated.getAxioms().containsAll(created.getAxioms()));
        assertEquals(created.getImportsDeclarations(), updated.getImportsDeclarations());
        assertTrue(hasRun(file, "run-checksum"));
        assertTrue(hasRun(file, "run-concat"));
        assertTrue(updated.containsAxiom(factory.getOWLSameIndividualAxiom(object,
                factory.getOWLNamedIndividual(IRI.create(JANUS + "pt-concat-words")))));

        File missing = new File(folder.getRoot(), "missing.owl");
        // Update on a missing file reports an error and creates nothing.
        String output = main("", "-u", missing.getPath(), "-d", sample, "-r", "0");
        assertTrue(output, output.contains("Error loading file for update"));
        assertFalse(missing.exists());
    }

    @Test
    public void runIsChosenByIdByPromptOrAsTheOnlyRun() throws Exception {
        File byId = new File(folder.newFolder(), "id.owl");
        main("", "-c", byId.getPath(), "-d", sample, "-id", "run-checksum");
        assertTrue(hasRun(byId, "run-checksum"));

        File byPrompt = new File(folder.newFolder(), "prompt.owl");
        // The answer 1 typed at the prompt picks the entry listed as [1], the checksum run, since
        // the list starts at 0 with the newest run.
        String output = main("1\n", "-c", byPrompt.getPath(), "-d", sample);
        assertTrue(output, output.contains("[1] Checksum @ 2026-03-01 09:30:00.0"));
        assertTrue(hasRun(byPrompt, "run-checksum"));

        String single = SampleDatabase.create(folder.newFolder(), true);
        try (Connection connection = SampleDatabase.connect(single)) {
            // Removes run-checksum from a fresh copy, its enactments before its run row, leaving
            // run-concat as the only run.
            for (String table : new String[] { "PROCESSOR_ENACTMENT", "WORKFLOW_RUN" }) {
                PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table
                        + " WHERE runId = ?");
                delete.setString(1, "run-checksum");
                delete.executeUpdate();
            }
        }
        File only = new File(folder.newFolder(), "only.owl");
        // No run is chosen and standard input is empty, yet run-concat is expected in the file.
        output = main("", "-c", only.getPath(), "-d", single);
        assertTrue(output, output.contains("Only one run present"));
        assertTrue(hasRun(only, "run-concat"));
    }

    @Test
    public void wrongChoicesOfTheRunWriteNothing() throws Exception {
        File file = new File(folder.newFolder(), "none.owl");
        // Rankings are 0 and 1 for the two sample runs, so 2 is out of range.
        String output = main("", "-c", file.getPath(), "-d", sample, "-r", "2");
        assertTrue(output, output.contains("Invalid ranking id 2"));
        output = main("", "-c", file.getPath(), "-d", sample, "-id", "run-unknown");
        assertTrue(output, output.contains("No workflow found with id 'run-unknown'"));
        // A non-numeric answer at the prompt is rejected.
        output = main("one\n", "-c", file.getPath(), "-d", sample);
        assertTrue(output, output.contains("Your input 'one' was not a valid number"));

        String empty = SampleDatabase.create(folder.newFolder(), false);
        // A database created with the schema only has no runs to list.
        output = main("one\n", "-c", file.getPath(), "-d", empty);
        assertTrue(output, output.contains("No entries found in database '" + empty + "'."));
        // None of the four failed choices may leave the output file behind.
        assertFalse(file.exists());
    }

    @Test
    public void formatOptionChoosesTheSyntax() throws Exception {
        File manchester = new File(folder.newFolder(), "run.omn");
        main("", "-c", manchester.getPath(), "-d", sample, "-r", "1", "-f", "ManchesterOWLSyntax");
        String text = new String(Files.readAllBytes(manchester.toPath()));
        assertTrue(text.contains("Ontology: <http://purl.org/net/taverna/janus>"));
        assertTrue(text.contains("Individual: <" + JANUS + "run-checksum>"));

        File rdf = new File(folder.newFolder(), "run.rdf");
        main("", "-c", rdf.getPath(), "-d", sample, "-r", "1", "-f", "RDFOntologyFormat");
        assertTrue(new String(Files.readAllBytes(rdf.toPath())).contains("<rdf:RDF"));
        assertTrue(hasRun(rdf, "run-checksum"));

        // Main keeps the format for later calls: end on the default.
        File owl = new File(folder.newFolder(), "run.owl");
        String output = main("", "-c", owl.getPath(), "-d", sample, "-r", "1", "-f",
                "OWLXMLOntologyFormat");
        // No "invalid" in the output shows the format name was accepted.
        assertFalse(output, output.contains("invalid"));
        assertTrue(new String(Files.readAllBytes(owl.toPath())).contains("<Ontology xmlns="));
    }

    @Test
    public void valuesAreWrittenAsContent() throws Exception {
        File checksum = new File(folder.newFolder(), "checksum.owl");
        main("", "-c", checksum.getPath(), "-d", sample, "-r", "1");
        OWLOntology ontology = load(checksum);
        // Both values of the checksum data port are expected as has_content literals.
        assertEquals("[0aff10, cafe]", contents(ontology, "pt-checksum-data@").toString());
        assertEquals("[cafe]", contents(ontology, "pt-md5-bytes@1").toString());
        OWLDataFactory factory = ontology.getOWLOntologyManager().getOWLDataFactory();
        OWLNamedIndividual bytes = factory.getOWLNamedIndividual(IRI.create(JANUS + "pt-md5-bytes@1"));
        // The md5 bytes value must carry the hexBinary datatype, not a plain string literal.
        assertTrue(ontology.containsAxiom(factory.getOWLDataPropertyAssertionAxiom(factory
                .getOWLDataProperty(IRI.create(JANUS + "has_content")), bytes, factory
                .getOWLLiteral("cafe", OWL2Datatype.XSD_HEX_BINARY))));
        // The individual ending in @1 holds its iteration as the string "[1]".
        assertTrue(ontology.containsAxiom(factory.getOWLDataPropertyAssertionAxiom(factory
                .getOWLDataProperty(IRI.create(JANUS + "has_iteration")), bytes, factory
                .getOWLLiteral("[1]", OWL2Datatype.XSD_STRING))));

        String large = SampleDatabase.create(folder.newFolder(), true);
        StringBuilder text = new StringBuilder();
        // Appends the three characters a, b and é until the text passes 102400: 34133 rounds give
        // 102399, so one more gives 102402 characters; the é checks that UTF-8 survives the round
        // trip.
        while (text.length() <= 102400) {
            text.append("ab\u00e9");
        }
        try (Connection connection = SampleDatabase.connect(large)) {
            PreparedStatement update = connection.prepareStatement(
                    "UPDATE REFERENCE_VALUE SET stringValue = ? WHERE referenceId = ?");
            update.setString(1, text.toString());
            update.setString(2, "v-joined");
            update.executeUpdate();
            // A null stringValue for v-hello; the concat words port is then expected to list only
            // world.
            update.setString(1, null);
            update.setString(2, "v-hello");
            update.executeUpdate();
        }
        File concat = new File(folder.newFolder(), "concat.owl");
        main("", "-c", concat.getPath(), "-d", large, "-r", "0");
        // The full text is expected in a file named after the port individual plus .file, beside
        // the ontology file.
        File overflow = new File(concat.getParentFile(), "pt-join-joined@.file");
        assertEquals(text.toString(), new String(Files.readAllBytes(overflow.toPath()),
                StandardCharsets.UTF_8));
        // The ontology keeps only the first 102400 characters as content.
        assertEquals(text.substring(0, 102400), contents(load(concat), "pt-join-joined@")
                .iterator().next());
        assertEquals("[world]", contents(load(concat), "pt-concat-words@").toString());

        // A bare file name: the overflow file goes to the working directory.
        File bare = new File("bare.owl");
        // The finally block removes bare.owl and every file ending in @.file from the working
        // directory, even when an assertion fails, so later runs start clean.
        try {
            JanusExporter exporter = new JanusExporter(false, large);
            // Index 0 of the newest-first list is run-concat, whose join port holds the long text.
            exporter.writeOntology(exporter.getWorkflowRuns().get(0), bare, Type.CREATE,
                    new OWLXMLOntologyFormat());
            // Compares lengths only; the full text was already compared for the file written
            // beside concat.owl.
            assertEquals(text.length(), new String(Files.readAllBytes(new File(
                    "pt-join-joined@.file").toPath()), StandardCharsets.UTF_8).length());
        } finally {
            bare.delete();
            for (File written : new File(".").listFiles((folder, name) -> name.endsWith("@.file"))) {
                written.delete();
            }
        }
    }

    /**
     * Runs Main with the given standard input.
     *
     * @return what it printed and logged
     */
    static String main(String input, String... args) {
        // Swaps in captured System.out and piped System.in for the run of Main, and restores both
        // in finally even if Main throws.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes prints reach the buffer without an explicit flush.
        System.setOut(new PrintStream(printed, true));
        // The input bytes use the platform charset; the answers here are ASCII digits and words.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString();
    }

    /**
     * Loads an ontology that the program wrote, leaving out its imports.
     */
    public static OWLOntology load(File file) throws Exception {
        OWLOntologyManager manager = OWLManager.createOWLOntologyManager();
        // The written files declare imports; silent handling lets loading go on when they cannot
        // be resolved.
        manager.setSilentMissingImportsHandling(true);
        return manager.loadOntologyFromOntologyDocument(file);
    }

    /**
     * True only when the run individual is asserted a workflow_run, not merely mentioned in the
     * file.
     */
    public static boolean hasRun(File file, String runId) throws Exception {
        OWLOntology ontology = load(file);
        OWLNamedIndividual run = ontology.getOWLOntologyManager().getOWLDataFactory()
                .getOWLNamedIndividual(IRI.create(JANUS + runId));
        return run.getTypes(ontology).contains(ontology.getOWLOntologyManager()
                .getOWLDataFactory().getOWLClass(IRI.create(JANUS + "workflow_run")));
    }

    /**
     * @return the has_content literals of an individual, sorted
     */
    private static Set<String> contents(OWLOntology ontology, String individual) {
        OWLDataFactory factory = ontology.getOWLOntologyManager().getOWLDataFactory();
        // A TreeSet sorts the lexical forms, making toString stable for the assertions; datatypes
        // are dropped.
        Set<String> contents = new TreeSet<>();
        for (OWLLiteral literal : factory.getOWLNamedIndividual(IRI.create(JANUS + individual))
                .getDataPropertyValues(factory.getOWLDataProperty(IRI.create(JANUS
                        + "has_content")), ontology)) {
            contents.add(literal.getLiteral());
        }
        return contents;
    }
}
