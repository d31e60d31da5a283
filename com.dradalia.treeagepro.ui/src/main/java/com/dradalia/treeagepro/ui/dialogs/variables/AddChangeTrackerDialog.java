/*
 * Runs a preference-style dialog that creates a new tracker (dialogType 0), edits an existing one
 * (1), or turns a variable or function into a tracker (2), depending on the constructor used. Each
 * constructor builds a TreeTrackersManager over the element's categories, or an empty list for a
 * new tracker, then gives the document, the tracker and any source element to every root page
 * before selecting the general page. On OK, the superclass OK handling runs inside a transactional
 * command on the document's editing domain, and new trackers are added to the globals or trackers
 * list. In mode 2 a second command moves the source's definitions onto the tracker and deletes the
 * source. Both commands execute as one composite through the operation history, and a failure is
 * reported in an error dialog.
 */
package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.PersistablePreferenceDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AddChangeTrackerDialog extends PersistablePreferenceDialog {

	private static final int RIGHT_WIDTH = 125;

	/**
	 * Holds 0 for a new tracker, 1 for editing an existing tracker and 2 for conversion from a
	 * variable or function; okPressed branches on it.
	 */
	private final int dialogType;

	private final TreeDocument treeDocument;
	private final Tracker tracker;
	/**
	 * Chooses whether a new or converted tracker goes into the document's globals rather than its
	 * trackers list; the third constructor always sets it to false.
	 */
	private final boolean global;
	/**
	 * Set only by the conversion constructor and null otherwise; with null, setElementsToPages
	 * takes the else branch and passes null to setFunction.
	 */
	private TreeElement variableOrFunction;

	public AddChangeTrackerDialog(TreeDocument treeDocument, boolean global) {
		super(new TreeTrackersManager(new BasicEList<>(), global));
		this.dialogType = 0;
		this.treeDocument = treeDocument;
		tracker = TreeFactory.eINSTANCE.createTracker();
		tracker.setNameID(SemanticUtil.generateTrackerNameID(treeDocument));
		setElementsToPages();
		setSelectedNode("TreeTrackers_General");
		this.global = global;
		setHelpAvailable();
	}

	public AddChangeTrackerDialog(Tracker tracker, boolean global) {
		super(new TreeTrackersManager(tracker.getCategories(), global));
		this.dialogType = 1;
		// Casts the container directly, so the tracker must sit immediately under a TreeDocument
		// or a ClassCastException is thrown.
		this.treeDocument = (TreeDocument) tracker.eContainer();
		this.tracker = tracker;
		setElementsToPages();
		setSelectedNode("TreeTrackers_General");
		this.global = global;
		setHelpAvailable();
	}

	public AddChangeTrackerDialog(TreeElement variableOrFunction) {
		super(new TreeTrackersManager(variableOrFunction.getCategories(), false));
		this.dialogType = 2;
		this.treeDocument = (TreeDocument) variableOrFunction.eContainer();
		this.variableOrFunction = variableOrFunction;
		tracker = TreeFactory.eINSTANCE.createTracker();
		// Copies the source's fields before setElementsToPages, so the tracker already carries its
		// name, label, comment and visibility when the pages receive it.
		readVariablesFields();
		setElementsToPages();
		setSelectedNode("TreeTrackers_General");
		global = false;
		setHelpAvailable();
	}

	private void setHelpAvailable() {
		// Help is offered only in the HEALTHCARE product; configureShell checks the same flag
		// before it registers the help context.
		setHelpAvailable(ProductType.get() == ProductType.HEALTHCARE);
	}

	public Plugin getPlugin() {
		return Activator.getDefault();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.dlg_AddTreeTrackerDialog_AddChangeTracker);
		if (isHelpAvailable()) {
			PlatformUI.getWorkbench().getHelpSystem()
					.setHelp(shell, ViewsHelpContants.HELP_PREFIX + "Trackers");
		}
	}

	@Override
	protected void okPressed() {
		CompositeCommand compositeCommand = new CompositeCommand(
				Messages.dlg_AddTreeTrackerDialog_AddChangeTracker);
		compositeCommand.add(new AbstractTransactionalCommand(
				TransactionUtil.getEditingDomain(treeDocument),
				Messages.dlg_AddTreeTrackerDialog_AddChangeTracker,
				Collections.EMPTY_LIST) {

			@SuppressWarnings("synthetic-access")
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
				// Calls the superclass OK handling inside the command, so any model changes made
				// by the pages happen within this write transaction.
				AddChangeTrackerDialog.super.okPressed();
				switch (dialogType) {
				// An edited tracker is already in the document, so nothing is added.
				case 1:
					break;
				case 2:
				case 0:
					if (global) {
						treeDocument.getGlobals().add(tracker);
					} else {
						treeDocument.getTrackers().add(tracker);
					}
					break;
				}
				return CommandResult.newOKCommandResult();
			}
		});

		// Added after the first command, so the composite runs it once the tracker is in the
		// document.
		if (dialogType == 2) {
			compositeCommand.add(new AbstractTransactionalCommand(
					TransactionUtil.getEditingDomain(treeDocument),
					Messages.dlg_AddTreeTrackerDialog_AddChangeTracker,
					Collections.EMPTY_LIST) {

				@SuppressWarnings("synthetic-access")
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
						IAdaptable info) {
					if (variableOrFunction instanceof Variable) {
						// Every node that defines the variable gets a tracker definition with the
						// same value and comment, and that variable definition is removed; for
						// example, definitions on three nodes become three tracker definitions.
						for (TreeNode node : treeDocument.getAllNodes()) {
							VariableDefinition definition = node
									.findVariableDefinition((Variable) variableOrFunction);
							if (definition != null) {
								SemanticUtil.defineTracker(node, tracker, definition.getValue(),
										definition.getComment());
								EcoreUtil.remove(definition);
							}
						}
						treeDocument.getVariables().remove(variableOrFunction);
					} else {
						// A function yields a single tracker definition on the active root node,
						// with the function body as its value.
						Function function = (Function) variableOrFunction;
						SemanticUtil.defineTracker(treeDocument.getActiveRootNode(), tracker,
								function.getBody(), function.getComment());
						treeDocument.getFunctions().remove(variableOrFunction);
					}
					return CommandResult.newOKCommandResult();
				}
			});
		}

		IStatus status = null;
		try {
			// Runs the composite with no progress monitor or adaptable; a non-OK status or an
			// ExecutionException both end in the error dialog below.
			status = OperationHistoryFactory.getOperationHistory().execute(compositeCommand, null,
					null);
		} catch (ExecutionException e) {
			status = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(),
					e);
		}
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), Messages.dlg_AddTreeTrackerDialog_AddChangeTracker,
					status.getMessage());
		}
	}

	private void setElementsToPages() {
		// Only root sub-nodes are visited, and each page must be a
		// TreeVariableTrackerPropertiesPage or the cast throws.
		for (IPreferenceNode node : getPreferenceManager().getRootSubNodes()) {
			((TreeVariableTrackerPropertiesPage) node.getPage()).setTreeDocument(treeDocument);
			((TreeVariableTrackerPropertiesPage) node.getPage()).setTracker(tracker);
			if (variableOrFunction instanceof Variable) {
				((TreeVariableTrackerPropertiesPage) node.getPage())
						.setVariable((Variable) variableOrFunction);
			} else {
				((TreeVariableTrackerPropertiesPage) node.getPage())
						.setFunction((Function) variableOrFunction);
			}
		}
	}

	private void readVariablesFields() {
		// Copies only identity and display fields; categories reach the dialog through the manager
		// built in the constructor.
		tracker.setNameID(variableOrFunction.getNameID());
		tracker.setLabel(variableOrFunction.getLabel());
		tracker.setComment(variableOrFunction.getComment());
		if (variableOrFunction instanceof Variable) {
			tracker.setShowInTree(((Variable) variableOrFunction).isShowInTree());
		} else {
			tracker.setShowInTree(((Function) variableOrFunction).isShowInTree());
		}
	}

	/**
	 * For a new tracker this object is added to the document only when OK succeeds.
	 */
	public Tracker getTracker() {
		return tracker;
	}

	protected int getLastRightWidth() {
		return RIGHT_WIDTH;
	}
}
