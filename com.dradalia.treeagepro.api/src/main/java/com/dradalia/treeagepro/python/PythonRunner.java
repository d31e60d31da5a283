/*
 * Starts a Python interpreter with the detector's command and keeps it in a static field shared by
 * all callers. getProcess exposes it only while it is alive. Each started process is also added to
 * a lazily created list, whose first use registers a shutdown hook that destroys any still-alive
 * process at JVM exit.
 */
package com.dradalia.treeagepro.python;

import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

public final class PythonRunner {

	private static Process python;

	/**
	 * memoize runs the lambda once, so the hook is registered a single time, on the first get.
	 */
	private static final Supplier<List<Process>> processesToDestroy = Suppliers.memoize(() -> {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (Process p : PythonRunner.processesToDestroy.get()) {
				if (p.isAlive()) {
					p.destroy();
				}
			}
		}));
		return new ArrayList<>();
	});

	public static void runPython() {
		PythonDetector detector = new PythonDetector();
		detector.detect();
		// The command stays null when no candidate passed detection.
		if (detector.getCommand() == null) {
			throw new RuntimeException("Unable to start Python process: no Python interpreter found");
		}
		ProcessBuilder processBuilder = new ProcessBuilder(detector.getCommand());
		processBuilder.redirectErrorStream(true);
		try {
			// Replaces any earlier reference without destroying it; the earlier process stays in
			// the shutdown list.
			python = processBuilder.start();
			processesToDestroy.get().add(python);
		} catch (IOException e) {
			throw new RuntimeException("Unable to start Python process");
		}
	}
	
	public static void killPython() {
		getProcess().ifPresent(Process::destroy);
		// Cleared even when the process had already exited.
		python = null;
	}

	public static Optional<Process> getProcess() {
		return python == null || !python.isAlive() ? Optional.empty() : Optional.of(python);
	}
}
