/*
 * Imports tables chosen on ImportTablesWizardPage, either into the tree document open on that page
 * or into .tblx files. addPages creates the page and must run before performFinish, which reads
 * the user's choices from it. For the current tree, performFinish builds one transactional command
 * and runs it through the operation history. Otherwise it makes sure the "Example Models" project
 * exists and is open, writes the tables to one file per table or to a single file, and refreshes
 * that project. Any exception thrown while finishing is shown as the page's error message and
 * keeps the wizard open.
 */
package com.dradalia.treeagepro.ui.wizards;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.v200x.importing.ImportOldTableFileUtil;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

public class ImportTablesWizard extends Wizard implements IImportWizard {
	private ImportTablesWizardPage mainPage;

	@Override
	public boolean performFinish() {
		List<Map.Entry<Table, File>> selectedTables;
		try {
			// If tables need to be added to the current tree.
			if (mainPage.isImportToCurrentTree()) {
				// Only the Table keys are kept; the source File values are needed just for naming
				// output files in the directory branch.
				final List<Table> tables = new LinkedList<Table>();
				selectedTables = mainPage.getSelectedTables();
				for (Map.Entry<Table, File> entry : selectedTables) {
					tables.add(entry.getKey());
				}

				// Adds the tables to the tree inside a transactional command.
				final TreeDocument tree = mainPage.getTree();
				final AbstractTransactionalCommand command = new AbstractTransactionalCommand(
						TransactionUtil.getEditingDomain(tree),
						Messages.dlg_TableDialog_AddChangeTable,
						Collections.EMPTY_LIST) {
					// Stays null until the first name clash; the user's answer is then reused for
					// every later clash in this command, so the question is asked at most once.
					Boolean replaceExisting = null;

					protected CommandResult doExecuteWithResult(
							IProgressMonitor monitor, IAdaptable info) {

						for (Table table : tables) {
							String tableNameID = table.getNameID();
							// Auto-generates a unique name identifier for the
							// new
							// table
							if (tableNameID == null
									|| StringUtil.isEmpty(tableNameID)) {
								tableNameID = SemanticUtil
										.generateTableNameID(tree);
							} else if (tree.findTable(tableNameID) != null) {
								if (replaceExisting == null) {
									replaceExisting = MessageDialog
											.openQuestion(getShell(),
													Messages.dlg_ImportTablesWizard_0,
													Messages.dlg_ImportTablesWizard_1);
								}
								if (!replaceExisting) {
									// Auto-generates a unique name identifier
									// for
									// the new table
									int index = 1;
									while (tree.findTable(tableNameID + "_"
											+ index) != null) {
										++index;
									}
									tableNameID += "_" + index;
								} else {
									// Removes the existing table with the
									// same name identifier
									for (int pos = 0; pos < tree.getTables()
											.size(); ++pos) {
										// Removes only the first table whose name id matches and
										// then stops.
										if (tree.getTables().get(pos)
												.getNameID()
												.equals(tableNameID)) {
											tree.getTables().remove(pos);
											break;
										}
									}
								}
							}

							// The table produced by SemanticUtil.cloneTable under the resolved
							// name id is what goes into the tree.
							tree.getTables().add(
									SemanticUtil.cloneTable(table, tableNameID));
						}
						return CommandResult.newOKCommandResult();
					};
				};
				IStatus status = null;
				try {
					// Running the command through the operation history applies it inside the
					// tree's editing domain and records it in that history.
					status = OperationHistoryFactory.getOperationHistory()
							.execute(command, null, null);
				} catch (ExecutionException e) {
					LoggingUtil.getLog().error("", e);
					// Wraps the exception in an error status, so both failure paths reach the
					// single error dialog below.
					status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e
							.getLocalizedMessage(), e);
				}
				// A failed command only shows an error dialog; performFinish still returns true
				// and the wizard closes.
				if (!status.isOK()) {
					MessageDialog
							.openError(getShell(),
									Messages.dlg_TableDialog_AddChangeTable,
									status.getMessage());
				}
			}
			// If separate file(s) need to be created.
			else {
				// The project is created and opened if needed, so the refreshLocal call at the end
				// works on an open project.
				IProject tablesProject = ResourcesPlugin.getWorkspace()
						.getRoot().getProject("Example Models");
				if (!tablesProject.exists())
					tablesProject.create(null);
				if (!tablesProject.isOpen())
					tablesProject.open(null);
				String filePath = mainPage.getOutputPath().trim();

				// If tables need to be exported to a directory.
				if (mainPage.isImportToDirectory()) {
					File dir = null;
					// Make sure that the specified directory exists.
					try {
						dir = new File(filePath);
						// Any exception while creating the directory is rethrown with the path
						// appended; the outer catch then shows it on the page.
						if (!dir.exists())
							dir.mkdirs();
					} catch (Exception e) {
						throw new Exception(
								Messages.dlg_ImportTablesWizard_2
										+ filePath);
					}
					// Creates file for each table in the specified directory.
					selectedTables = mainPage.getSelectedTables();
					for (Map.Entry<Table, File> entry : selectedTables) {
						StringBuilder fileNameBuilder = new StringBuilder(
								entry.getValue().getName());
						// Each check tests whether the name ends with the extension. For
						// "model.tbl" (length 9, ".tbl" at index 5), the extension is dropped,
						// giving "model.tblx". For a ".pkg" source, the file name is replaced by
						// the table's name id. Other names keep their full text plus ".tblx", so
						// "data.txt" becomes "data.txt.tblx".
						if (fileNameBuilder.lastIndexOf(".pkg") == fileNameBuilder
								.length() - 4) {
							fileNameBuilder.setLength(0);
							fileNameBuilder.append(entry.getKey().getNameID());
						} else if (fileNameBuilder.lastIndexOf(".tbl") == fileNameBuilder
								.length() - 4) {
							fileNameBuilder.delete(fileNameBuilder.length() - 4,
									fileNameBuilder.length());
						}
						fileNameBuilder.append(".tblx");
						// Each call writes exactly one table, so every selected table gets its own
						// file in the directory.
						ImportOldTableFileUtil
								.saveTables(
										dir.getAbsolutePath() + File.separator
												+ fileNameBuilder.toString(),
										Collections.singletonList(entry
												.getKey()));
					}
				} else {
					// If all tables need to be stored in a single file.
					List<Table> tables = new LinkedList<Table>();
					selectedTables = mainPage.getSelectedTables();
					for (Map.Entry<Table, File> entry : selectedTables) {
						tables.add(entry.getKey());
					}
					// Here the output path names the single file that receives all selected
					// tables.
					ImportOldTableFileUtil.saveTables(filePath, tables);
				}

				// Refreshes the tables project.
				tablesProject.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (Exception e) {
			// Returning false keeps the wizard open, with the exception message shown on the page.
			mainPage.setErrorMessage(e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.dlg_ImportTablesWizard_3);
		setDefaultPageImageDescriptor(Activator
				.getImageDescriptor("icons/full/assist16/table.png"));
	}

	@Override
	public void addPages() {
		super.addPages();
		mainPage = new ImportTablesWizardPage();
		// The "tp200x.home" system property is passed to getGlobalTablesDir to find the default
		// tables directory shown on the page.
		String tp2008Path = SystemUtils.getProperty("tp200x.home");
		mainPage.setTablesDirPath(ImportOldTableFileUtil
				.getGlobalTablesDir(tp2008Path));
		mainPage.setGlobalTablesProject(ResourcesPlugin.getWorkspace().getRoot()
				.getProject("Example Models"));
		addPage(mainPage);
	}
}
