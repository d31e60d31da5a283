/*
 * Sets logging system properties before logging starts and resolves the log directory for an
 * application type. Development mode logs to the console and other runs to a file whose base path
 * lies in that directory; a property already set, for example with -D, is left unchanged.
 */
package com.dradalia.treeagepro.core.util;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggingUtil {
	
	private LoggingUtil(){}
	
	public static void configureLogging(ApplicationType applicationType){
		boolean devMode = Platform.inDevelopmentMode();
		File logsDir = getLogsDir(applicationType);
		
		// Both modes use the same level.
		setProperty("com.dradalia.treeagepro.logging.level", devMode ? "info" : "info");
		setProperty("com.dradalia.treeagepro.logging.appender", devMode ? "console" : "file");
		setProperty("com.dradalia.treeagepro.logging.file", new File(logsDir, "logback").getAbsolutePath());
		
		if(!devMode){
			System.out.println("Log directory: " + logsDir.getAbsolutePath());
		}
	}

	/**
	 * Sets property if it is not yet defined (can be pre-defined e.g. through -D option)
	 */
	private static void setProperty(String key, String value){
		if(System.getProperty(key) == null){
			System.setProperty(key, value);
		}
	}
	
	public static Logger getLog(){
		return LoggerFactory.getLogger("com.dradalia.treeagepro");
	}
	
	public static File getLogsDir(ApplicationType applicationType){
		File logsDir;
		
		// In TPI and NLS log to 'configuration/servicelog' directory
		if((applicationType == ApplicationType.TPI || applicationType == ApplicationType.TPNLS)
				&& Platform.OS_WIN32.equals(Platform.getOS())){
			logsDir = new File(Platform.getInstallLocation().getURL().getPath(), "configuration/servicelog");
		}else{
			logsDir = new File(Platform.getInstanceLocation().getURL().getPath(), ".metadata");
		}
		
		return logsDir;
	}
}
