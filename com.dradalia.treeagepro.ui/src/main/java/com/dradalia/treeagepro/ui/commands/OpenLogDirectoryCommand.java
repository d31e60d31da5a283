/*
 * Opens the application's log folder in the operating system's file browser through
 * java.awt.Desktop. An IOException is logged rather than passed to the caller.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ApplicationType;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenLogDirectoryCommand extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// The folder is the one LoggingUtil reports for the TP application type.
			File file = LoggingUtil.getLogsDir(ApplicationType.TP);
	    	Desktop.getDesktop().open(file);
		} catch (IOException e) {
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}
}
