/*
 * Probes candidate Python interpreters by running each with "-V" and parsing the first output
 * line. detect tries the python3 candidates only when that flag is on, then falls back to python,
 * and stops at the first success. Each attempt clears version and errorMessage first, so
 * afterwards they describe the last candidate tried. command is set only on success and is never
 * cleared. The no-argument constructor reads the external directory and the python3 flag from
 * application preferences.
 */
package com.dradalia.treeagepro.python;

import com.dradalia.treeagepro.preferences.ApplicationPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Optional;

public final class PythonDetector {

	private final Optional<String> externalPath;
	private String version;
	private String errorMessage;
	private String command;
	private final boolean usePython3;

	public PythonDetector(Optional<String> externalPath, boolean usePython3) {
		super();
		this.externalPath = externalPath;
		this.usePython3 = usePython3;
	}
	
	public PythonDetector() {
		this(Optional.ofNullable(ApplicationPrefs.getPreference("python.path", null)),
				ApplicationPrefs.getBoolean("usePython3", false));
	}

	public boolean detect() {
		
		// Short-circuit order: the absolute path is tried before the bare name, and with the flag
		// off only the python candidates run.
		if (usePython3 && (tryDetect("/usr/local/bin/python3") || tryDetect("python3"))) {
			return true;
		} else {
			return tryDetect("/usr/local/bin/python") || tryDetect("python");
		}

	}

	private boolean tryDetect(String pythonCommand) {
		errorMessage = null;
		version = null;
		try {
			// With an external directory the candidate is resolved inside it, for example
			// "/opt/py" and "python3" give "/opt/py/python3".
			String _command = externalPath.map(s -> new File(s, pythonCommand).getAbsolutePath()).orElse(pythonCommand);
			// Stderr is merged into stdout, so the version line is read from whichever stream the
			// interpreter prints it to.
			Process pr = new ProcessBuilder().command(_command, "-V").redirectErrorStream(true).start();

			int result = pr.waitFor();
			String msg;
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
				msg = reader.readLine();
			}
			if (result != 0) {
				errorMessage = "Cannot get python version." + msg;
				return false;
			} else {
				
				// Splits on whitespace, '|', backslash or '.': "Python 3.8.10" gives
				// ["Python","3","8","10"], so major is 3 and minor is 8.
				String arr[] = msg.split("[\\s|\\\\.]");
				int major = Integer.parseInt(arr[1]);
				int minor = Integer.parseInt(arr[2]);
				// Only major and minor are checked: 2.4 is rejected, while 2.5 and 3.0 are
				// accepted.
				if (major < 2 || major == 2 && minor < 5) {
					errorMessage = MessageFormat.format(
							"The python version is {0} the application required python version 2.5.5 and higher.", msg);
					return false;
				} else {
					version = MessageFormat.format("{0}.{1}", major, minor);
					command = _command;
					return true;
				}

			}

		} catch (IOException e) {
			// Reached when the process cannot be started, for example when no such executable
			// exists.
			errorMessage = "Python executable not found";
			return false;
		} catch (Exception e) {
			// Other failures, such as a non-numeric version token or no output line, end up here.
			errorMessage = e.getLocalizedMessage();
			return false;
		}
	}

	public String getVersion() {
		// Returns "" instead of null when no attempt has succeeded.
		return version == null ? "" : version;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getCommand() {
		return command;
	}

}
