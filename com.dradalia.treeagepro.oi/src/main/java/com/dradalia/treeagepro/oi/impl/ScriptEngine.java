/*
 * Wraps a Nashorn script engine for running stored analyses from scripts. The constructor binds
 * "Tree" to the top tree of an application whose isExcelModuleLicensed returns true, and binds
 * "run" to a function. Each stored analysis is bound under its fixed name as a runnable and also
 * recorded in map. The constructor then loads mozilla_compat so scripts can call importPackage. A
 * script calls run(name) or run(name, false), which looks the name up in map and starts a fresh
 * runnable through the IStoredAnalysisRunner.
 */
package com.dradalia.treeagepro.oi.impl;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.Tree;
import com.dradalia.treeagepro.oi.DradaLiaProApplication;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.script.Compilable;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

public final class ScriptEngine {
	

	public ScriptEngine(StoredAnalysisPrefs prefs, IStoredAnalysisRunner analysisRunner) {

		this.analysisRunner = analysisRunner;
		engine = new NashornScriptEngineFactory().getScriptEngine();

		try {
			Tree topTree = new DradaLiaProApplication(){
				@Override
				public boolean isExcelModuleLicensed() {
					return true;
				}
			}.getTopTree();
			engine.put("Tree", topTree);
			engine.put("run", new RunJSObject());
		} catch (Exception e) {
			ErrorHandler.wrap(e);
		}

		// ImmutableMap.Builder.build rejects duplicate keys, so two stored analyses with the same
		// fixed name make the constructor throw.
		ImmutableMap.Builder<String, StoredAnalysisPrefs.StoredAnalysis> b = ImmutableMap.builder();

		for (StoredAnalysisPrefs.StoredAnalysis sa : (List<StoredAnalysisPrefs.StoredAnalysis>) (List) prefs.getItems()) {
			StoredAnalysisRunnable r = createStoredAnalysisRunnable(sa);
			engine.put(sa.getNameFixed(), r);
			b.put(sa.getNameFixed(), sa);
		}

		map = b.build();

		try {
			engine.eval("load(\"nashorn:mozilla_compat.js\");\n"
					+ "importPackage(com.dradalia.treeagepro.oi);\n"
					+ "importPackage(com.dradalia.treeagepro.oi.impl);");
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}

	}

	private StoredAnalysisRunnable createStoredAnalysisRunnable(StoredAnalysisPrefs.StoredAnalysis sa) {
		return new StoredAnalysisRunnable(sa) {

			@Override
			public Database run() {
				// Captures the path before the run so the wait loop can detect a change.
				String dbPath = sa.getDbPath();
				setStoredLink(runAndWait(sa, getAnalysisRunner()));
				if (sa.getType() == StoredAnalysisPrefs.AnalysisType.AMONTENEW) {
					try {
						synchronized (sa) {
							// For AMONTENEW, polls every 50 ms until getDbPath returns a different
							// reference from the one captured before the run. Interruption ends
							// the wait and restores the thread's interrupt flag. The method
							// returns null in every case.
							while (sa.getDbPath() == dbPath) {
								sa.wait(50);
							}
						}
					} catch (InterruptedException e) {
						LoggingUtil.getLog().error("", e);
						Thread.currentThread().interrupt();
					}
				}
				return null;
			}

		};
	}

	private void runStoredAnalysisByName(String name, boolean openReport) {
		StoredAnalysisPrefs.StoredAnalysis analysis = map.get(name);
		if (analysis == null) {
			String errorMessage = "Stored analysis doesn't exist: " + name;
			// The error lists only analyses that are not sequences, for example ". Available
			// stored analyses: A, B".
			String analysisNamesList =  map.entrySet().stream()
					.filter(x -> !x.getValue().isSequence())
					.map(Map.Entry::getKey)
					.collect(Collectors.joining(", "));
			if (!analysisNamesList.isEmpty()) {
				errorMessage += ". Available stored analyses: " + analysisNamesList;
			}
			throw new RuntimeException(errorMessage);
		}
		if (!openReport) {
			analysis = new StoredAnalysisPrefs.StoredAnalysis(analysis); //Copy to avoid changing original Stored Analysis
			analysis.setOpenReport(false);
		}
		createStoredAnalysisRunnable(analysis).run();
	};

	private static IStoredAnalysisRunner.IStoredAnalysisLink runAndWait(StoredAnalysisPrefs.StoredAnalysis sa, IStoredAnalysisRunner analysisRunner) {
		IStoredAnalysisRunner.IStoredAnalysisLink link = analysisRunner.createAnalysisLink(sa);
		analysisRunner.run(link);
		return link;
	}
	
	public IStoredAnalysisRunner getAnalysisRunner() {
		return analysisRunner;
	}

	private final Map<String, StoredAnalysisPrefs.StoredAnalysis> map;
	private final javax.script.ScriptEngine engine;
	private final IStoredAnalysisRunner analysisRunner;

	/**
	 * Runs the script, and calls to run() inside it block as runAndWait does.
	 */
	public void eval(String data) throws ScriptException {
		engine.eval(data);
	}

	/**
	 * Compiles without executing, so syntax errors surface as a ScriptException while no analysis
	 * runs.
	 */
	public void validate(String data) throws ScriptException {
		((Compilable) engine).compile(data);
	}
	
	public void shutdown() {
		analysisRunner.shutdown();
	}

	private final class RunJSObject extends AbstractJSObject {
		@Override
		public boolean isFunction() {
			return true;
		}

		@Override
		public Object call(Object thiz, Object... args) {
			// Accepts exactly one or two arguments. The second argument must be a boolean, and it
			// defaults to true when absent.
			if(args.length < 1 || args.length != 1 && args.length != 2) {
				throw new IllegalArgumentException("run() accepts 1 or 2 arguments: run(String) or run(String, boolean)");
			}
			String analysisName = (String) args[0];
			boolean openReport = args.length == 1 || (boolean) args[1];
			runStoredAnalysisByName(analysisName, openReport);
			return null;
		}
	}
}
