/*
 * Runs a sensitivity analysis over a Monte Carlo microsimulation by generating a script that
 * sweeps one tree variable across a range. First a sensitivity analysis and a Monte Carlo analysis
 * are built on the first selected node, and each is captured as a stored analysis. These are
 * chained into an automated sequence whose content is the generated script. The script runs in a
 * background Eclipse job. At each step the script sets the variable, runs the Monte Carlo step and
 * aggregates its database. At the end it runs the sensitivity step on the aggregate and restores
 * the original variable definitions.
 */
package com.dradalia.treeagepro.report.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.analysis.sequence.SequenceUserParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.oi.impl.IStoredCallback;
import com.dradalia.treeagepro.oi.impl.ScriptEngine;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.ErrorInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class SensitivityMicrosimScriptController {

	
	/**
	 * Optional callback; when it is set, it is told of script failures from the background job.
	 */
	protected IStoredCallback stCallback;
	/**
	 * Head of the stored sequence; the job reads its content, which is the generated script.
	 */
	protected StoredAnalysis storedAnalysisSequence;
	/**
	 * Stored copy of the sensitivity analysis; it is the last link of the sequence chain.
	 */
	protected StoredAnalysis sensAnalysis;
	protected AnalysisNode node;
	protected AnalysisParams analysisParams;
	protected ReportParameters reportParameters;
	
	protected SensitivityMicrosimScriptController(){}
	
	public SensitivityMicrosimScriptController(AnalysisReportInput input){
	  analysisParams = input.getContextObject();
    reportParameters = input.getReportParameters();
    // Only the first node of the selection is analysed.
    node = analysisParams.getSelection().get(0);
	}
	
	public void run(){
	  // Must run before storeSequence, because storeSequence links sensAnalysis as the last step
	  // of the chain.
	  createSensitivity();
    // The stored Monte Carlo step is copied from getLastAbstract inside storeSequence, which is
    // called after this MonteCarlo is constructed.
    final MonteCarlo mc = new MonteCarlo(node, getMCParameters(), null);
    StoredAnalysisPrefs storedAnalysis = storeSequence();
		if(storedAnalysis != null){
			runScript(storedAnalysis);
		}
		// runScript only schedules the job, so this unfreeze can run while the script is still
		// executing.
		node.getTreeDocumentProxy().unfreeze(mc);
	}
	
	protected void createSensitivity(){
		SensitivityAnalysis analysis = new SensitivityAnalysis(node, getSensitivityParameters(), true);
		// On a parameter error, the analysis is cleaned up and a RuntimeException carrying the
		// error name is thrown, before anything is stored.
		if(analysis.isError()){
			analysis.cleanUp();
      throw new RuntimeException(ErrorInfo.ActiveErrors.ACTIVE_BADPARAM.name());
		}
		SensitivityObserver observer = new SensitivityObserver(analysis);
		node.getTreeDocumentProxy().unfreeze(observer.getAnalysis());
		// The content and value of the stored sensitivity step are copied from the tree document's
		// last abstract, read right after unfreezing the observer's analysis.
		IStoredAnalysisParams storedAnalysis = node.getTreeDocumentProxy().getLastAbstract();
		sensAnalysis = new StoredAnalysis(AnalysisType.ASENSMICRO, "sensitivity", "", storedAnalysis.getToStoredAnalysis().getContent(), null, storedAnalysis.getToStoredAnalysis().getValue());
	}
	
	protected boolean canDoParallel(AnalysisNode node){
	  return false;
	}
	
	protected StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis(){
	  return null;
	}
	
	protected StoredAnalysisPrefs storeSequence(){
		StoredAnalysisPrefs storedAnalysisPrefs =   null;
		StoredAnalysisPrefs.StoredAnalysis sequenceAnalysis = getStoredAnalysis();
		// In this class getStoredAnalysis returns null, so the preferences are built fresh from
		// the tree's active preferences set.
		if(sequenceAnalysis == null){
			storedAnalysisPrefs = new StoredAnalysisPrefs(getTreeDocument().getActivePreferencesSet());
	  }
    storedAnalysisSequence = new StoredAnalysis(AnalysisType.ASEQUENCE, "Automated: Sensitivity Microsimulation Analysis", "", "",   null, null);
    IStoredAnalysisParams mcStoredParams = node.getTreeDocumentProxy().getLastAbstract();
    // It is named automated_monte_carlo because the generated script calls this step by that name.
    StoredAnalysis mcStoredAnalysis = new StoredAnalysis(mcStoredParams.getAnalysisType(), "automated_monte_carlo", "", mcStoredParams.getToStoredAnalysis().getContent(), null, mcStoredParams.getToStoredAnalysis().getValue());
  	mcStoredAnalysis.setOpenReport(getSensitivityParameters().getBooleanParam("showMicrosimulation"));
  	// Builds the chain sequence, then Monte Carlo, then sensitivity; all three are also added to
  	// the preference items.
  	storedAnalysisSequence.setNextSeq(mcStoredAnalysis);
  	mcStoredAnalysis.setNextSeq(sensAnalysis);
    
    storedAnalysisPrefs.getItems().add(storedAnalysisSequence);
    storedAnalysisPrefs.getItems().add(mcStoredAnalysis);
    storedAnalysisPrefs.getItems().add(sensAnalysis);
		
	  StringBuilder script = createScript();
	
		
    System.out.println(script.toString());
		
		
    // The script becomes the sequence content that the background job evaluates.
    storedAnalysisSequence.setContent(script.toString());
		
		return storedAnalysisPrefs;
	}
	
  
  protected ReportParameters getSensitivityParameters(){
    return reportParameters;
  }
	
	protected ReportParameters getMCParameters(){
	  return reportParameters;
	}
	
	protected StringBuilder createScript(){
    // Only the first variable entry, variable_0, is read. Its definedAt list holds the ids of the
    // nodes whose definition of the variable is swept.
    Map subMap = (Map)getSensitivityParameters().getDataProviderParameters().get("variable_" + 0);
    String variable = (String) subMap.get("variable");
    Double rangeLo = (Double) subMap.get("rangeLo");
    Double rangeHi = (Double) subMap.get("rangeHi");
    Number intervals =  (Number) subMap.get("intervals");
    List dAt =  (List) subMap.get("definedAt");
    
    Short iNum = intervals.shortValue();
    
    TreeDocument tree =  node.getTreeDocumentProxy().getTreeDocument();

    // original definitions, restored at the end of the script
    Map<String, String> nodeDefMap = new LinkedHashMap<String, String>();
    for (Iterator<String> iterator = dAt.iterator(); iterator.hasNext();) {
      String nodeId = iterator.next();
      nodeDefMap.put(nodeId, SemanticUtil.findVariableDefinition(SemanticUtil.findNode(tree, nodeId), variable).getValue());
    }
    
    // Example: rangeLo 0, rangeHi 1 and 4 intervals give a step of 0.25 and the values 0, 0.25,
    // 0.5, 0.75 and 1, so there are five Monte Carlo runs.
    double step = (rangeHi - rangeLo) / iNum.shortValue();
    double steppingVal = 0;
    StringBuilder script = new StringBuilder();
    for (int i = 0; i <= iNum.shortValue(); i++) {
      steppingVal = rangeLo + step * i;
      // The last value is forced to rangeHi so that rounding in step * i cannot miss the upper
      // bound. With zero intervals the loop runs once and uses rangeHi.
      if(i == iNum.shortValue()){
        steppingVal = rangeHi;
      }
      
      // Each pass sets the swept value as a numeric literal on every listed node and then pushes
      // the updated variable back into the tree.
      script.append("nodeDefinitions = new java.util.ArrayList();\n");
      for (Iterator<String> iterator = dAt.iterator(); iterator.hasNext();) {
           String nodeId = iterator.next();
           script.append("varDef = Tree.getNodeById(\"");
           script.append(nodeId);
           script.append("\").getVariableDefinition(\"");
           script.append(variable);
           script.append("\");\n");
           script.append("varDef.setValue(");
           script.append(steppingVal);
           script.append(");\n");
           script.append("nodeDefinitions.add(varDef);\n");
      }
      script.append("variable = Tree.getVariable(\"");
      script.append(variable);
      script.append("\");\n");
      script.append("variable.setNodeDefinitions(nodeDefinitions);\n");
      script.append("Tree.updateVariable(variable);\n");
      script.append("automated_monte_carlo.run();\n");
      script.append("db = Database.getDatabase(automated_monte_carlo);\n");
      // The aggregate database is created once, from the first run's database, and later runs are
      // added to it.
      if(i == 0){
        script.append("adb = db.createMonteCarloAggregate(\"automated_monte_carlo\");\n");
      }
      // Each run is added with a 1-based index, the variable name and the swept value. In the
      // example above, the third run is added as 3 with 0.5.
      script.append(String.format("adb.aggregate(db, %d, \"%s\", %s);\n", i + 1, variable, Double.toString(steppingVal)));
      script.append("db.close();\n");
      
      // After the final run, the aggregate is closed before the sensitivity step reads its path.
      // The original definitions are then written back as quoted strings.
      if(i == iNum.shortValue()){
        script.append("adb.close();\n");
        script.append("sensitivity.run(adb.getDbPath());\n");
        
        script.append("nodeDefinitions = new java.util.ArrayList();\n");
        Set<Entry<String, String>> entrySet = nodeDefMap.entrySet();
        for (Iterator<Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
          Entry<String, String> entry = iterator.next();
          script.append("varDef = Tree.getNodeById(\"");
          script.append(entry.getKey());
          script.append("\").getVariableDefinition(\"");
          script.append(variable);
          script.append("\");\n");
          script.append("varDef.setValue(\"");
          script.append(entry.getValue());
          script.append("\");\n");
          script.append("nodeDefinitions.add(varDef);\n");
        }
        
        script.append("variable = Tree.getVariable(\"");
        script.append(variable);
        script.append("\");\n");
        script.append("variable.setNodeDefinitions(nodeDefinitions);\n");
        script.append("Tree.updateVariable(variable);\n");
      }
    }
	
    return script;
	}
	
  protected TreeDocument getTreeDocument() {
    return node.getTreeNodeMaster().getDocument();
  }
	
	protected void runScript(final StoredAnalysisPrefs storedAnalysis){
	  StoredAnalysisRunner analysisRunner = StoredAnalysisRunnerProvider.GET.get().getStoredAnalysisRunner(getTreeDocument());
		Job runScriptJob = getJob(new ScriptEngine(storedAnalysis, analysisRunner));
    runScriptJob.addJobChangeListener(new JobChangeAdapter() {
        public void done(IJobChangeEvent event) { 
            // Cancel comes only from the job's exception handler, so this marks the callback as a
            // failed analysis.
            if(event.getResult().equals(Status.CANCEL_STATUS) && getStCallback() != null){
              getStCallback().setStatus(ErrorInfo.ActiveErrors.ACTIVE_ANALYSISFAILED);
            }
        }
    });
    
    runScriptJob.schedule();
	}
	
	protected Job getJob(final ScriptEngine engine){
	  
		Job runScriptJob = new Job("Evaluate script"){ 
	      @Override
	      protected IStatus run(IProgressMonitor monitor) {
	        try {
	          // This call blocks the job thread until the script has run. Only after that is the
	          // sequence stored as a new analysis and recorded as the tree's last abstract.
	          engine.eval(storedAnalysisSequence.getContent());
	          SequenceUserParams userParams = new SequenceUserParams(storedAnalysisSequence, node.getTreeDocumentProxy());
            userParams.storeNewAnalysis();
	          node.getTreeDocumentProxy().setLastAbstract(userParams);
	        } catch (Exception e) {
	          if(getStCallback() != null){
	            // On failure the callback is completed with nulls before the error is logged and
	            // CANCEL_STATUS is returned.
	            getStCallback().complete(null, null);
	          }
	          LoggingUtil.getLog().error("", e);
	          return Status.CANCEL_STATUS; 
	        } finally {
            // Runs on both success and failure, so the engine is shut down exactly once per job.
            engine.shutdown();
	        }
	        return Status.OK_STATUS;
	      }
	  };
	  return runScriptJob;
	}

  public IStoredCallback getStCallback() {
    return stCallback;
  }

  public void setStCallback(IStoredCallback stCallback) {
    this.stCallback = stCallback;
  }
  
}
