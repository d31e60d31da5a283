/*
 * Gives each Java thread its own Jython interpreter, created lazily on that thread's first
 * getInterpreter call and kept in a ThreadLocal. The first creation in the process also sets
 * Jython's system properties and initializes the runtime under a lock. Each creation builds locals
 * holding a PythonDradaLiaApp as dradalia, runs the bundled jython_header.py, and registers two
 * modules. Later calls on the same thread return the same interpreter after repointing dradalia at
 * the caller's context, so Python names defined by earlier calls stay visible.
 */
package com.dradalia.treeagepro.functions.python;

import com.google.common.io.CharStreams;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.python.core.PyStringMap;
import org.python.core.PySystemState;
import org.python.core.imp;
import org.python.util.PythonInterpreter;

/**
 * Keeps one Jython interpreter per Java thread. The dradalia object bound in its locals points at
 * the evaluator context of the most recent call.
 */
public class PythonThread {

	public static final ThreadLocal<PythonThread> THREADS = new ThreadLocal<>();

	/**
	 * Serves as a marker: it starts as a plain Object and is replaced by the first
	 * thread's PySystemState.
	 */
	private static Object sys = new Object();

	/**
	 * Serializes first-time setup across threads so the global properties and the shared sys
	 * marker are written by one thread at a time.
	 */
	private static final Object SYS_LOCK = new Object();

	private final PythonInterpreter pythonInterpreter;
	private final PythonDradaLiaApp pyDradaLiaApp;
	/**
	 * Each instance creates its own PySystemState; only the first one created is kept in sys.
	 */
	private final PySystemState systemState = new PySystemState();

	public static PythonInterpreter getInterpreter(VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		PythonThread thread = THREADS.get();

		// These checks run before any interpreter exists, so a tree with Python disabled never
		// triggers Jython setup.
		if (treeNode == null) {
			throw new EvaluationException("Python scripts are not allowed in this context");
		} else if (!treeNode.isPythonEnabled()) {
			throw new EvaluationException("Python scripts were disabled when the tree was loaded. To allow Python scripts, close and reopen the model.");
		} else if (thread == null) {
			synchronized (SYS_LOCK) {
				if (!(sys instanceof PythonInterpreter)) {
					Properties preProps = new Properties();

					String encodingKey = "python.console.encoding";
					String encodingVal = "UTF-8";
					// These go into the JVM-wide system properties, which are then passed to
					// PythonInterpreter.initialize; python.import.site false stops Jython
					// importing site at startup.
					System.getProperties().put(encodingKey, encodingVal);
					String importKey = "python.import.site";
					String importVal = "false";
					System.getProperties().put(importKey, importVal);

					try {
						// Resolve the Jython bundle location to use as python.home
						String jyHome = FileLocator.resolve(Platform.getBundle("org.python.jython").getEntry("/")).getPath();
						if (jyHome.startsWith("file:")) {
							jyHome = jyHome.substring("file:".length());
						}

						if (jyHome.endsWith("!/")) {
							jyHome = jyHome.substring(0, (jyHome.length() - "!/".length()));
						}

						System.getProperties().put("python.home", jyHome);
					} catch (Exception e) {
						// A failure here is logged and initialization goes on without setting
						// python.home here.
						LoggingUtil.getLog().error("", e);
					}

					PythonInterpreter.initialize(System.getProperties(), preProps, new String[0]);
				}

				thread = new PythonThread(varTable, opTable, treeNode, identifierTables, tgc, console);

				// Stored only after construction succeeds, so if the header fails to load, the
				// next call on this thread tries again.
				THREADS.set(thread);

				if (!(sys instanceof PySystemState)) {
					sys = thread.systemState;
				}
			}
		} else {
			// A reused interpreter keeps its Python globals; only the Java context behind dradalia
			// changes.
			thread.pyDradaLiaApp.setDradaLiaEvaluator(varTable, opTable, treeNode, identifierTables, tgc, console);
		}

		return thread.pythonInterpreter;
	}

	public PythonThread(VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		PyStringMap locals = new PyStringMap();

		// Set up initial environment
		this.pythonInterpreter = new PythonInterpreter(locals);
		this.pyDradaLiaApp = new PythonDradaLiaApp(varTable, opTable, treeNode, identifierTables, tgc, console);

		// Bound before the header runs, so the header script can refer to dradalia.
		locals.__setitem__("dradalia", this.pyDradaLiaApp);

		try {
			Bundle bundle = Platform.getBundle("com.dradalia.treeagepro.parser.python");
			IPath path = new Path("jython_header.py");
			// The header is read from this plugin's bundle with InputStreamReader's default
			// charset; an I/O failure becomes an EvaluationException, so no PythonThread is
			// stored.
			try (InputStream s = FileLocator.openStream(bundle, path, false)) {
				String header = CharStreams.toString(new InputStreamReader(s));
				this.pythonInterpreter.exec(header);
			}
		} catch (IOException e) {
			throw new EvaluationException(e);
		}

		// Register modules
		imp.addModule("__main__");
		imp.addModule("DradaLiaMod");
	}

}
