// Stand-in for GMF's Log: writes to the platform log of the plug-in named
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public final class Log {
	private Log() {
	}

	public static void error(Plugin plugin, int code, String message, Throwable throwable) {
		String id = plugin == null || plugin.getBundle() == null ? "org.eclipse.gmf.runtime.standin" : plugin.getBundle().getSymbolicName();
		IStatus status = new Status(IStatus.ERROR, id, code, message == null ? "" : message, throwable);
		if (plugin != null) {
			plugin.getLog().log(status);
		} else {
			ILog.get().log(status);
		}
	}
}
