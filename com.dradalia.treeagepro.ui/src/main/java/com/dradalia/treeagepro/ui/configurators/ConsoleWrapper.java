/*
 * Adapts a DradaLiaConsole to the IConsole interface. Messages are formatted and printed to either
 * the default output or a numbered thread's output, and the console view can be brought forward
 * afterwards. The wrapper also sets the console's trimming water marks, clears it and exports
 * every thread document to a UTF-8 text file. Writing, limiting, clearing and exporting are
 * synchronized on the wrapper, so these calls do not interleave.
 */
package com.dradalia.treeagepro.ui.configurators;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.CharSource;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.dradalia.treeagepro.console.IConsole;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;

public class ConsoleWrapper implements IConsole
{
	// Extra lines allowed above the low water mark before the console is trimmed
	private static final int CONSOLE_TOLERANCE = 8000;

	final private DradaLiaConsole console;
	/**
	 * Set on the UI thread once the console view has been shown and activated.
	 */
	private boolean shown;

    public ConsoleWrapper(final DradaLiaConsole console) {
        this.console = console;
    }

    @Override
    public void write(final String message, final boolean showConsole, final Object... args) {
		writeInternal(console::println, message, showConsole, args);
    }

    public void write(final int thread, final String message, final boolean showConsole, final Object... args) {
        // Any negative thread number falls back to the default output instead of a thread
        // document.
        if (thread < 0) {
            write(message, showConsole, args);
        } else {
            writeInternal(m -> console.println(m, thread), message, showConsole, args);
        }
    }

    private synchronized void writeInternal(final Consumer<String> writeFn, final String message, final boolean showConsole, final Object... args) {
        // The message goes through MessageFormat only when args are given, so "Saved {0}" with
        // "a.pkt" prints "Saved a.pkt". With no args the text is printed as is, braces and quotes
        // included.
        if (args != null && args.length > 0) {
            writeFn.accept(MessageFormat.format(message, args));
        } else {
            writeFn.accept(message);
        }
        if (showConsole) {
            showConsoleView();
        }
    }

    public synchronized void setConsoleLimit(final boolean limitConsoleOutput, final int maxConsoleLines) {
        if (limitConsoleOutput) {
        	// The upper mark sits CONSOLE_TOLERANCE above the lower one, so 1000 lines gives marks
        	// of 1000 and 9000.
        	console.setWaterMarks(maxConsoleLines, maxConsoleLines + CONSOLE_TOLERANCE);
        } else {
        	console.setWaterMarks(-1, -1);
        }
    }

    private void showConsoleView() {
		// asyncExec returns at once, so the view is shown later on the UI thread and the caller
		// does not wait for it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            try {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // Without an active window or page there is no view to show.
                if (window == null || window.getActivePage() == null) {
                    return;
                }
                window.getActivePage().showView(IConsoleConstants.ID_CONSOLE_VIEW);
                console.activate();
                shown = true;
            } catch (PartInitException e) {
                LoggingUtil.getLog().error("", e);
            }
        });
		// Runs on the caller's thread right away, before the queued view update.
		ConsoleCustomizer.setupCalcConsole(Optional.empty());
    }

    public synchronized void clear() {
		console.flushPendingPartitions();
		console.clearConsole();
    }

    public synchronized void export(final File file) {
		console.flushPendingPartitions();
        try {
			final List<String> lines = Lists.newArrayList();
			// With more than one document, each thread's lines follow a header, so two documents
			// get the headers Thread 0 and Thread 1. A single document gets no header.
			for (int i = 0; i < console.getDocuments().size(); i++)
			{
				final IDocument document = console.getDocuments().get(i);
				if (console.getDocuments().size() > 1)
					lines.add("\n************* Thread " + i + " *************\n");
				lines.addAll(CharSource.wrap(document.get()).readLines());
			}
			// The file is written as UTF-8, so characters outside ASCII are kept as they are.
			Files.asCharSink(file, Charsets.UTF_8, new FileWriteMode[0]).writeLines(lines);
		} catch (final IOException e) {
			// An export failure is reported in the console, which is also brought forward, instead
			// of being thrown.
			write("Unable to export console output to file: " + e.getMessage(), true);
        }
    }

	public DradaLiaConsole getConsole()
	{
		return console;
	}
}
