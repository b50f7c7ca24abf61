/*
 * Runs the command line tool: parses options with Commons CLI, settles the database path, output
 * format and verbose flag, then for the create and update options builds a JanusExporter and
 * writes a chosen workflow run into the ontology file. The run is picked by ranking index, by run
 * id, or by asking the user, in that order of precedence. main fills the static fields before
 * getWorkflowRunToExecute and getChoosenRun read performanceExporter.
 */
package zenlaro.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.coode.owlapi.manchesterowlsyntax.ManchesterOWLSyntaxOntologyFormat;
import org.semanticweb.owlapi.io.OWLXMLOntologyFormat;
import org.semanticweb.owlapi.io.RDFXMLOntologyFormat;
import org.semanticweb.owlapi.model.OWLOntologyFormat;

import zenlaro.JanusExporter;
import zenlaro.Type;

/**
 * Command line starter class: extracts performance information from a
 * provenance database and creates or updates an ontology.
 */
public class Main {
  
  private static Logger LOGGER = LogManager.getLogger(Main.class.getName());
  
  /** Tags used to identify options from command line inputs. */
  final private static String CREATE = "c", UPDATE = "u", VERBOSE = "v",
          DATABASE = "d", FORMAT = "f", RANKING = "r", RUN_ID = "id";
  
  /** The creator of the ontology. */
  private static JanusExporter performanceExporter;
  
  /** If set, contains output useful for debugging issues. */
  private static boolean verbose = false;
  
  /**
   * A signal that the location is set from parameters. Defining this variable
   * is sort of redundant, but still nice to do.
   */
  private static boolean useDefaultDatabase = true;
  
  /**
   * The location of the provenance database, only set if not standard location.
   * */
  private static String pathToDatabase = "DEFAULT";
  
  /** Currently default format. */
  private static OWLOntologyFormat format = new OWLXMLOntologyFormat();
  
  /** String tag for special format. */
  private static final String MANCHESTER_SYNTAX = "ManchesterOWLSyntax",
      RDF = "RDFOntologyFormat", OWL = "OWLXMLOntologyFormat";
  
  /**
   * @param args command line arguments
   */
  public static void main(String[] args) {
    
    // Any Exception other than ParseException, such as one from JanusExporter or from run
    // selection, reaches this outer catch and is logged by its message only; main then simply
    // returns.
    try {
      /* parsing setup */
      CommandLineParser parser = new GnuParser();
      HelpFormatter helpFormater = new HelpFormatter();
      
      try {
        CommandLine parse = parser.parse(createOptions(), args);
        // A call with no recognised options, such as an empty argument list, prints the help and
        // ends the JVM with status 1 before anything else runs.
        if (parse.getOptions().length <= 0) {
          System.out.println("Incorrect arguments settings.");
          helpFormater.printHelp("Performance Extractor", createOptions());
          System.exit(1);
        }
        if (parse.hasOption(VERBOSE)) {
          verbose = true;
        }
        // pathToDatabase is read only when useDefaultDatabase is false, and both are set together
        // here, so its initial value never reaches a JanusExporter.
        if (parse.hasOption(DATABASE) && parse.getOptionValue(DATABASE) != null) {
          useDefaultDatabase = false;
          pathToDatabase = parse.getOptionValue(DATABASE);
        }
        
        if (parse.hasOption(FORMAT) && parse.getOptionValue(FORMAT) != null) {
          
          // String switch compares with equals, so the value must match a tag exactly, case
          // included; for example '-f RDFOntologyFormat' selects RDF/XML output.
          switch (parse.getOptionValue(FORMAT)) {
            case MANCHESTER_SYNTAX:
              format = new ManchesterOWLSyntaxOntologyFormat();
              LOGGER.info("Choosen format is '" + format.getClass().getSimpleName() + "'.");
              break;
            
            case RDF:
              format = new RDFXMLOntologyFormat();
              LOGGER.info("Choosen format is '" + format.getClass().getSimpleName() + "'.");
              break;
            case OWL:
              format = new OWLXMLOntologyFormat();
              LOGGER.info("Choosen format is '" + format.getClass().getSimpleName() + "'.");
              break;
            // An unknown name keeps the OWL/XML default and only logs it.
            default:
              LOGGER.info("Entered format '" + parse.getOptionValue(FORMAT) + "' is invalid. Change to 'OWLXMLOntologyFormat' (default).");
              break;
          }
        }
        LOGGER.info("Choosen format is " + format.getClass().getSimpleName());
        
        /* Create or update an ontology? */
        if (parse.hasOption(CREATE) && parse.getOptionValue(CREATE) != null) {
          // The one-argument constructor leaves the database location to JanusExporter; the
          // two-argument form passes the path given with -d.
          if (useDefaultDatabase) {
            performanceExporter = new JanusExporter(verbose);
          } else {
            performanceExporter = new JanusExporter(verbose, pathToDatabase);
          }
          
          // toAbsolutePath resolves a relative path against the working directory, so 'out.owl'
          // started from directory D becomes D/out.owl.
          Path pathToOntology = Paths.get(parse.getOptionValue(CREATE));
          File ontology = new File(pathToOntology.toAbsolutePath().toString());
          WorkflowRun choosenWF = getWorkflowRunToExecute(parse);
          
          performanceExporter.writeOntology(choosenWF, ontology, Type.CREATE, format);
        }
        // Create and update are handled independently: if both are given, each builds its own
        // JanusExporter and runs selection again, creating first and updating second.
        if (parse.hasOption(UPDATE) && parse.getOptionValue(UPDATE) != null) {
          if (useDefaultDatabase) {
            performanceExporter = new JanusExporter(verbose);
          } else {
            performanceExporter = new JanusExporter(verbose, pathToDatabase);
          }
          Path pathToOntology = Paths.get(parse.getOptionValue(UPDATE));
          File ontology = new File(pathToOntology.toAbsolutePath().toString());
          
          WorkflowRun choosenWF = getWorkflowRunToExecute(parse);
          performanceExporter.writeOntology(choosenWF, ontology, Type.UPDATE, format);
        }
      } catch (ParseException exp) {
        // Parse failures, such as an unknown option or an option missing its argument, print the
        // help before logging the parser's message.
        helpFormater.printHelp("Performance Extractor", createOptions());
        LOGGER.error("ERROR: Wrong usage:" + exp.getMessage());
      }
      
    } catch (Exception e) {
      LOGGER.error(e.getMessage());
    }
  }
  
  /**
   * Gives the creator of the ontology a WorkflowRun for actual usage.
   * 
   * @return WorkflowRun to use for this execution.
   * @throws UserInputException
   * @throws IOException
   */
  private static WorkflowRun getWorkflowRunToExecute(CommandLine parse) throws UserInputException, IOException {
    // The full list of run ids, names and timestamps is printed in every selection mode, including
    // -r and -id.
    List<WorkflowRun> runs = performanceExporter.getWorkflowRuns();
    for (WorkflowRun run : runs) {
      System.out.println(run.getWorkflowRunId() + " --- " + run.getWorkflowExternalName() + " @ " + run.getTimestamp());
    }
    WorkflowRun choosenRun;
    // Ranking is checked first, so when both -r and -id are given the run id is ignored.
    if (parse.hasOption(RANKING) && parse.getOptionValue(RANKING) != null) {

      // get ranking value from given runs set.
      Integer enteredId;
      try {
        // Non-numeric text raises NumberFormatException, rethrown as UserInputException carrying
        // that message.
        enteredId = Integer.valueOf(parse.getOptionValue(RANKING));
      } catch (NumberFormatException nfe) {
        throw new UserInputException("Invalid value for ranking argument. " + nfe.getLocalizedMessage());
      }
      // check if id is available.
      if (enteredId >= 0 && enteredId < runs.size()) {
        LOGGER.info("Choose worklow run (id='"+ runs.get(enteredId).getWorkflowRunId() + "') by ranking number " + enteredId + ".");
        return runs.get(enteredId);
      } else {
        // The ranking is a zero-based position in the list from getWorkflowRuns; with 3 runs the
        // valid values are 0 to 2 and the message shows {0,2}, while an empty list shows {0,-1}.
        String errorMessage = "Invalid ranking id " + enteredId
            + ". Valid ranking numbers for this provenance database are in between {0," + (runs.size() - 1) + "}.";
        LOGGER.error("ERROR: " + errorMessage);
        throw new UserInputException(errorMessage);
      }
    } else if (parse.hasOption(RUN_ID) && parse.getOptionValue(RUN_ID) != null) {
      String runId = parse.getOptionValue(RUN_ID);
      // Run ids are compared with exact, case-sensitive equals and the first match in list order
      // is returned.
      for (WorkflowRun run : runs) {
        if (run.getWorkflowRunId().equals(runId)) return run;
      }
      String errorMessage = "No workflow found with id '" + runId + "'.";
      LOGGER.error("ERROR: " + errorMessage);
      throw new UserInputException(errorMessage);
      
    } else {
      choosenRun = getChoosenRun(runs);
    }
    return choosenRun;
  }
  
  /**
   * Asks the user to chose a workflow run. Use this when the id of the
   * workflow run is not known.
   * 
   * @param runs available workflow runs
   * @return workflow run, the choice starting from 0. If there is only one,
   *         just return it.
   * @throws UserInputException
   * @throws IOException
   */
  private static WorkflowRun getChoosenRun(List<WorkflowRun> runs) throws UserInputException, IOException {
    // CHOOSE WORKFLOW RUN HERE
    String userChoice = null;
    System.out.println("\n\t===== [ID] | [Workflow Name (Timestamp)] ===== | " + runs.size() + " entries found.");
    int counter = 0;
    for (WorkflowRun workflowRun : runs) {
      System.out.println("\t[" + counter++ + "] " + workflowRun.getWorkflowExternalName() + " @ " + workflowRun.getTimestamp());
    }
    
    // An empty list only produces this note; the prompt still follows, and since no number is in
    // range, any numeric answer ends the program at the range check.
    if (runs.isEmpty()) {
      System.out.println("No entries found in database '" + performanceExporter.getDatabasePath() + "'.");
    }
    if (runs.size() == 1) {
      System.out.println("Only one run present => chosing as default.");
      return runs.get(0);
    }
    userChoice = readLine("\tYour choice: ");
    
    try {
      // parseInt throws NumberFormatException for non-integer text and for null, which readLine
      // returns at end of input; both reach the catch below.
      Integer id = Integer.parseInt(userChoice);
      // Out-of-range numbers, e.g. 5 with 3 runs, end the JVM with System.exit(-1) instead of
      // throwing, so main's handlers never see them.
      if ((id < 0) | (id >= runs.size())) {
        System.out.println("Invalid input ID. Please start again.");
        System.exit(-1);
      }
      
      WorkflowRun choosenRun = runs.get(id);
      LOGGER.info("Choosen WorkflowRun [" + choosenRun.getWorkflowExternalName() + "] has ID [" + choosenRun.getWorkflowRunId() + "].");
      return runs.get(id);
    } catch (NumberFormatException e) {
      System.out.println("Your input '" + userChoice + "' was not a valid number. Process stopped.");
      // Unlike the range check, a non-numeric answer is thrown as UserInputException, which main
      // only logs.
      throw new UserInputException("ERROR loading workflow run.");
    }
  }
  
  /**
   * OptionBuilder is a static builder: the with/has calls configure the next option and
   * create(tag) builds it under that short name and resets the builder, so each option's calls
   * must come before its create.
   */
  @SuppressWarnings("static-access")
  private static Options createOptions() {
    // create Options object
    Options options = new Options();
    OptionBuilder.withDescription("extracts performance information and creates a new ontology. override already existing file.");
    OptionBuilder.withArgName("\\path\\to\\create\\ontology.owl");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("create");
    options.addOption(OptionBuilder.create(CREATE));
    
    OptionBuilder.withDescription("extracts performance information and updates an existing ontology.");
    OptionBuilder.withArgName("\\path\\to\\existing\\ontology.owl");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("update");
    options.addOption(OptionBuilder.create(UPDATE));
    
    OptionBuilder.withDescription("change database to look up.");
    OptionBuilder.withArgName("\\path\\to\\database");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("database");
    options.addOption(OptionBuilder.create(DATABASE));
    
    OptionBuilder.withDescription("skip listing of workflows. fetch database entries ranked by execution timestamp descending. ");
    OptionBuilder.withArgName("workflow run ranking as positiv integer (starting by 0!)");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("ranking");
    options.addOption(OptionBuilder.create(RANKING));
    
    OptionBuilder.withDescription("skip listing of workflows. enter workflow id directly.");
    OptionBuilder.withArgName("workflow run id (e.g.: aef30598-455a-4889-9c34-99fa520af729)");
    OptionBuilder.hasArg();
    OptionBuilder.withLongOpt("runId");
    options.addOption(OptionBuilder.create(RUN_ID));
    
    // Verbose takes no argument, unlike every other option here, so main checks only hasOption for
    // it.
    OptionBuilder.withDescription("turn on verbose mode.");
    OptionBuilder.withLongOpt("verbose");
    options.addOption(OptionBuilder.create(VERBOSE));
    
    OptionBuilder
        .withDescription("ontology format. {'OWLXMLOntologyFormat' (default),'RDFOntologyFormat','ManchesterOWLSyntax'}");
    OptionBuilder.withLongOpt("format");
    OptionBuilder.hasArg();
    options.addOption(OptionBuilder.create(FORMAT));
    return options;
  }
  
  /**
   * Uses the system console when one is attached; with redirected input System.console() is null,
   * so the prompt is printed and a line is read from System.in instead.
   */
  private static String readLine(String format, Object... args) throws IOException {
    if (System.console() != null) {
      return System.console().readLine(format, args);
    }
    System.out.print(String.format(format, args));
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    return reader.readLine();
  }
  
}
