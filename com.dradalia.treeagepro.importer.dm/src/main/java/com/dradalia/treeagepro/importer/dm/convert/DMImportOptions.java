/*
 * Holds the settings for one DecisionMaker import: the source file path plus the useClones,
 * explicitHashMark and truncate8 flags. readFirstNodeLine checks whether the source begins with
 * plain-text lines leading to a node line. getNewFileLocation picks the path of the file the
 * imported tree will be written to. The static counter behind those names is shared by every
 * instance, so two imports of the same source get different target names.
 */
package com.dradalia.treeagepro.importer.dm.convert;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Display;

public class DMImportOptions {
	/**
	 * Maximum number of character positions that readFirstNodeLine checks. Because the scan index
	 * is not reset per line, this is a total across all lines read, not a limit per line.
	 */
	public static final int maxDMchars = 32;

	/**
	 * Uses find on an unanchored pattern, so any line with a single type letter in parentheses
	 * qualifies, with or without text before it. For example, "Treat A (D)" or "(C) x" match,
	 * while "Treat A" or "(Q)" do not.
	 */
	public static boolean dmIsNodeLine(String line){
		if(line ==null) return false;
		Matcher m = DMImportProcessor.pattern_node_line_ok.matcher(line);
		if(!m.find()) return false;
		return true;
	}
	public DMImportOptions(String oldFilePath){
		this.oldFilePath = oldFilePath;
	}

	/**
	 * Returns the first line of the source that matches dmIsNodeLine, or null. Null comes back for
	 * a missing or blank path, end of file or an empty line before any node line, a rejected
	 * character, or any exception, including read and close failures.
	 */
	public String readFirstNodeLine(){
		if(getOldFilePath() == null || getOldFilePath().trim().length()==0 )
			return null;

		try {
			File file = new File(getOldFilePath().trim());
			if(!file.exists())
				return null;
			// The reader uses the platform default charset, so the character checks below see
			// characters decoded with that charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			try {
				String line;
				// the character check carries on from where the previous line stopped
				int j=0;
				while(true){
					line=reader.readLine();
					if(line==null || line.isEmpty())
						return null;
					for(; j<maxDMchars && j<line.length(); j++){
						char c = line.charAt(j);
						// A carriage return ends the check for this line, so text after it is
						// never inspected.
						if(c=='\r')
							break;
						// NUL, double quote, undefined code points and control characters mark the
						// file as not a DecisionMaker text file. One bad character in the checked
						// span rejects the whole file.
						if(c=='\0' || c=='\"' || !Character.isDefined(c) || Character.isISOControl(c))
							return null;
					}
					if(dmIsNodeLine(line))
						return line;
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
	public void setOldFilePath(String oldFilePath) {
		this.oldFilePath = oldFilePath;
	}
	public String getOldFilePath() {
		return oldFilePath;
	}
	private boolean useClones;
	private boolean explicitHashMark;
	private boolean truncate8;
	String oldFilePath;
	public void setUseClones(boolean useClones) {
		this.useClones = useClones;
	}
	public boolean isUseClones() {
		return useClones;
	}
	public void setTruncate8(boolean truncate8) {
		this.truncate8 = truncate8;
	}
	public boolean isTruncate8() {
		return truncate8;
	}
	public void setExplicitHashMark(boolean explicitHashMark) {
		this.explicitHashMark = explicitHashMark;
	}
	public boolean isExplicitHashMark() {
		return explicitHashMark;
	}
	   /**
	    * Shared by all instances and bumped on every getNewFileLocation call, so the numeric
	    * suffix keeps growing for the life of the class.
	    */
	   static int static_counter = 1;
	   private IFile newFile;

	   /**
	    * Just a temp file name for this import procedure seeded from old DM file name.
	    */
	   String getNewFileLocation() {
	       File oldFileDir = new File(oldFilePath);
	       String oldFileName = oldFileDir.getName();
	       // Every ".tre" in the name is replaced. For example, "model.tre" becomes
	       // "model-imported-" and, with the counter at 1, then "model-imported-1.trex".
	       oldFileName = oldFileName.replace(".tre", "-imported-");
	       oldFileName = oldFileName.concat(Integer.toString(static_counter++)).concat(".trex");
	       String trePath = "";
	       try {
	          IFile tmpfile = ResourcesManager.getInstance().createTempFile(oldFileName, null);
	          trePath = tmpfile.getLocation().toOSString();
	          // newFile is set only when the temp file is created. On the dialog path it keeps its
	          // earlier value, which is null if no earlier call succeeded.
	          newFile  = tmpfile;
	       } catch (CoreException e) {
	           LoggingUtil.getLog().error("", e);
	           // If the temp file cannot be created, the error is logged and the user is asked for
	           // a path. The prompt is prefilled with the project location joined to the generated
	           // name.
	           InputDialog nameBox = new InputDialog(Display.getCurrent().getActiveShell(), "Save As", "Enter a temporary path and name for the imported tree:", ResourcesManager.getInstance().getProject().getLocation()+File.separator+oldFileName, null);
	           // If the dialog is cancelled, trePath stays "" and that empty string is returned.
	           if (nameBox.open() == InputDialog.OK)
	               trePath = nameBox.getValue();
	       }
	       return trePath;
	   }
	public IFile getNewFile() {
		return newFile;
	}
}
