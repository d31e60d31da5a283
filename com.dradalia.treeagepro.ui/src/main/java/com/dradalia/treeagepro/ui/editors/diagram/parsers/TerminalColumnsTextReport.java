/*
 * Collects the terminal-column cell texts of one tree edit part into a table and offers to save
 * them as a tab-delimited file. Headers and cell strings arrive column by column. Each column is a
 * map keyed by edit part, with the null key holding the header, and rows are ordered by end-node
 * index. When the first header arrives, run builds a UI job that asks for a file name, and the job
 * is handed to the document proxy as its rollback job. getTextReport builds the report once and
 * caches it. A static counter per tree edit part numbers the default file names.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.diagram.ui.figures.BorderItemsAwareFreeFormLayer;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.progress.UIJob;

public class TerminalColumnsTextReport {
	/**
	 * Static, so counts are shared by all reports and kept for as long as the class is loaded, one
	 * entry per tree edit part.
	 */
	static HashMap<TreeDocumentTreeEditPart, Integer> fileCounter = new HashMap<TreeDocumentTreeEditPart, Integer>();
	
	/**
	 * The first call for a tree stores and returns 1 whatever inc is. Later calls add inc, so run
	 * reads the count with 0 and a successful save adds 1. The names go _RPT_1, then _RPT_2.
	 */
	private int incrementFileCounter(TreeDocumentTreeEditPart tree, int inc){
		Integer c = fileCounter.get(tree);
		if (c == null)
		{
			fileCounter.put(tree, 1);
			return 1;
		}
		int v = c.intValue();
		v += inc;
		fileCounter.put(tree, v);
		return v;
	}
	
	private final ArrayList<HashMap<TreeNodeEditPart, Object>> columns;
	/**
	 * The null placeholder under key 0 is skipped when rows are written. A part whose end-node
	 * index is 0 replaces it, and parts sharing an index replace each other.
	 */
	private final TreeMap<Integer,TreeNodeEditPart> firstColumn;
	private TextReport textReport;
	private final TreeDocumentTreeEditPart tree;
	/**
	 * Ensures run is triggered only once per instance, by the first header set.
	 */
	boolean needRun;
	
	public TerminalColumnsTextReport(TreeDocumentTreeEditPart tree)
	{
		this.tree = tree;
		needRun = true;
		columns = new ArrayList<HashMap<TreeNodeEditPart,Object>>();
		firstColumn = new TreeMap<Integer,TreeNodeEditPart>();
		firstColumn.put(0, null);
	}
	
	public void setColumnsReportHeader(TreePreferences treePreferences, Integer c)
	{
		try 
		{
			while(columns.size() < c + 1){
				columns.add(new HashMap<TreeNodeEditPart, Object>());
			}
			// The null key holds the header; column c reads preference "header" plus c+1.
			columns.get(c).put(null, treePreferences.get("header" + (c + 1)));
			
			
			if(needRun)
			{
				needRun = false;
				run();
			}
		} 
		catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}
	
	public void setColumnsReportText(TreePreferences treePreferences, int columnNo, TreeNodeEditPart part, String printString, int endNodeIdx)
	{
		try 
		{
			while(columns.size() < columnNo + 1)
			{
				columns.add(new HashMap<TreeNodeEditPart, Object>());
			}
			columns.get(columnNo).put(part, printString);
			// Each part is placed in row order only once. containsValue scans all entries.
			if (!firstColumn.containsValue(part))
			{
				firstColumn.put(endNodeIdx, part);
			}
			
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}
	
	public TextReport getTextReport() 
	{
		// Built on the first call and cached. Values added after that do not appear in the
		// returned report.
		if (textReport == null) 
		{
			textReport = new TextReport();
			String line = "(Node Name)";
			for(HashMap<TreeNodeEditPart, Object> m : columns)
			{
				line += "\t" + m.get(null);
			}
			textReport.hdrs.add(line);
			
			for (TreeNodeEditPart part : firstColumn.values()){
				if (part != null){
					String treeNodeLabel = ((TreeNode) ((Node) part.getModel()).getElement()).getLabelTrimmed();
					line = treeNodeLabel;
					for(HashMap<TreeNodeEditPart, Object> m : columns)
					{
						// A part with no entry in a column prints the text "null" in that cell,
						// through string concatenation.
						line += "\t" + m.get(part);
					}
					textReport.strings.add(line);
				}
			}
		}
		return textReport;
	}
	
	/**
	 * Creates the UI job that offers to save the report and registers it as the rollback job.
	 */
	public void run()
	{

		// The document is read when run is called, not when the job executes.
		final TreeDocument treeDocument = (TreeDocument) tree.getNotationView().getElement();
		
		UIJob job =
			new UIJob("Rollback columns report...")
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					((BorderItemsAwareFreeFormLayer) tree.getFigure()).fireExtentChanged();

					String fileName = ResourcesManager.getInstance().getTreeFilePath(treeDocument);
					// A tree with no file path produces no prompt and ends with OK status.
					if (fileName == null)
						return Status.OK_STATUS;
					File showDirFile = new File(fileName);
					String showDirectory = showDirFile.getParent();
					
					Path fullPath = new Path(fileName);
					String ext = fullPath.getFileExtension();
					fileName = fullPath.lastSegment();
					// Strips the extension, so a tree file named study.abc gives study_RPT_1.xls
					// as the default name.
					fileName = fileName.replace("."+ext, "");

					fileName += "_RPT_" + incrementFileCounter(tree, 0) + ".xls";
					
					
					
					InputDialog dlg 
					= new InputDialog(null, "Terminal Columns Report",
							"To save terminal columns as tab-delimited text, enter a file name; the default XLS extension can be changed to plain TXT if desired. Click Cancel to skip saving the file.\n\nWill overwrite any existing file in current folder: " + 
									showDirectory +  File.separatorChar,
									fileName, null);
					int rc = dlg.open();
					if (rc == Window.OK)
						try
				{
							// An empty name saves no file. If the textOnlyAnalysisOutputs
							// preference is set, the report text goes to the report console
							// instead.
							if(dlg.getValue().length() == 0)
							{
								// user just clicks ok with no name - skip
								TreePreferences tp = EditorsUtil.getTreePreferences(tree);
								if(tp.getBoolean("textOnlyAnalysisOutputs")){ // i.e. show in console instead
									ConsoleManager.getInstance().getReportConsole().write(getTextReport().toString(), true);
								}
								return Status.OK_STATUS;
							}
							
							String outputFileName = showDirectory 
									+ File.separatorChar + dlg.getValue();
							File file = new File(outputFileName);
					TextReport report = getTextReport();
							report.label1 = "Tree:\t" + fullPath.lastSegment();
							report.label2 = "Folder:\t" + showDirectory +  File.separatorChar ;
							report.saveToFile(file, -1, -1);
							// The counter advances only after the save succeeds, so a failed or
							// skipped save keeps the same default name.
							incrementFileCounter(tree, 1);
							return Status.OK_STATUS;
						}
				catch (Exception e1) 
				{
							// A failure while saving is logged, and the job then returns
							// CANCEL_STATUS, as it also does when the dialog is cancelled.
							LoggingUtil.getLog().error("", e1);
						}
					return Status.CANCEL_STATUS;
				}
			};
		
			TreeDocumentProxy treeDocumentProxy = TreeDocumentProxy.getAdapter(treeDocument);
			// The job is only created and stored on the proxy here, not scheduled.
			treeDocumentProxy.setRollbackJob(job);
	}
}
