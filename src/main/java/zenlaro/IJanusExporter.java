/*
 * Declares an exporter that lists workflow runs from a provenance database, reports that
 * database's path, and writes one or several runs into an ontology file with a given Type and
 * format.
 */
package zenlaro;

import java.io.File;
import java.util.List;

import net.sf.taverna.t2.provenance.lineageservice.utils.WorkflowRun;

import org.semanticweb.owlapi.model.OWLOntologyCreationException;
import org.semanticweb.owlapi.model.OWLOntologyFormat;

public interface IJanusExporter {
  
  public List<WorkflowRun> getWorkflowRuns();
  
  public void writeOntology(WorkflowRun choosenRun, File path, Type t, OWLOntologyFormat format) throws OWLOntologyCreationException;

  public void writeOntology(List<WorkflowRun> runs, File path, Type t, OWLOntologyFormat format) throws OWLOntologyCreationException;

  public String getDatabasePath();
}
