// Stand-in for GMF's IActionWithProgress: an action run with a progress monitor, saying how it shows its work
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IActionWithProgress {

	enum WorkIndicatorType {
		NONE, BUSY, PROGRESS_MONITOR, CANCELABLE_PROGRESS_MONITOR
	}

	WorkIndicatorType getWorkIndicatorType();

	void run(IProgressMonitor progressMonitor);

	String getLabel();

	void refresh();

	boolean isRunnable();
}
