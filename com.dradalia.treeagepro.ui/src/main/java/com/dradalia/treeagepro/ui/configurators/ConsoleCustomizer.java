package com.dradalia.treeagepro.ui.configurators;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;

/**
 * Creates the program's consoles at start (report, object interface and calculation trace), adds
 * them to the Console view and hands them to the core's ConsoleManager, which the analyses and
 * the object interface write to. The calculation trace console has one tab per calculation
 * thread; setupCalcConsole replaces it when an analysis runs with another thread count.
 */
public class ConsoleCustomizer extends Job {

	private static DradaLiaConsole calcConsole;

	public ConsoleCustomizer() {
		super(Messages.dlg_ConsoleCustomizer_ConsoleCustomizer);
		setSystem(true);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		DradaLiaMessageConsole reportConsole = new DradaLiaMessageConsole(Messages.dlg_ConsoleCustomizer_ReportConsole);
		DradaLiaMessageConsole remoteConsole = new DradaLiaMessageConsole(Messages.dlg_ConsoleCustomizer_ObjectInterfaceConsole);
		getConsoleManager().addConsoles(new IConsole[] { reportConsole, remoteConsole });
		ConsoleManager.getInstance().setReportConsole(new ConsoleWrapper(reportConsole));
		ConsoleManager.getInstance().setRemoteConsole(new ConsoleWrapper(remoteConsole));
		setupCalcConsole(Optional.empty());
		return Status.OK_STATUS;
	}

	/**
	 * Makes sure the calculation trace console exists with the given number of thread tabs; without
	 * a number the present console is kept (a single-tab one is made when there is none yet).
	 */
	public static synchronized void setupCalcConsole(Optional<Integer> threads) {
		int threadCount = Math.max(1, threads.orElse(calcConsole == null ? 1 : calcConsole.getThreadsNum()));
		if (calcConsole != null && calcConsole.getThreadsNum() == threadCount) {
			return;
		}
		String name = Messages.dlg_ConsoleCustomizer_CalculationTraceConsole;
		DradaLiaConsole console = threadCount > 1 ? new DradaLiaMessageCalcConsole(name, threadCount)
				: new DradaLiaMessageConsole(name, DradaLiaConsole.consoleCalcType);
		IConsoleManager consoleManager = getConsoleManager();
		if (calcConsole != null) {
			consoleManager.removeConsoles(new IConsole[] { calcConsole });
		}
		consoleManager.addConsoles(new IConsole[] { console });
		calcConsole = console;
		ConsoleManager.getInstance().setCalcConsole(new ConsoleWrapper(console));
	}

	private static IConsoleManager getConsoleManager() {
		return ConsolePlugin.getDefault().getConsoleManager();
	}
}
