/*
 * Locks the diagram UI while a locked tree diagram editor is active. updatePage is the entry
 * point: it takes each newly activated part, derives a lock flag, and in that order publishes it
 * as a system property, switches perspective, and strips or restores key bindings. Static state is
 * shared across calls. The saved bindings list fills on lock and empties on unlock, the listener
 * keeps removing listed bindings while locked, and the remembered perspective ID lets unlock
 * return to the earlier perspective. isPlayerModel stands apart and checks the active diagram
 * editor's input name by extension.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.BindingManager;
import org.eclipse.jface.bindings.BindingManagerEvent;
import org.eclipse.jface.bindings.IBindingManagerListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;

/**
 * Utility class
 * 
 * 
 */
public class PlayerModelUtil {

	/**
	 * Saved key bindings
	 */
	private final static List<Binding> bindings = new ArrayList<Binding>();;

	/**
	 * Command IDs that should be deactivated
	 */
	private final static Set<String> commandIDs = ImmutableSet.of(
			"com.dradalia.treeagepro.ui.command.saveInWorkspace",
			"com.dradalia.treeagepro.ui.diagram.changeOptimalPath",
			"com.dradalia.treeagepro.ui.diagram.collapseSubtree",
			"com.dradalia.treeagepro.ui.diagram.command.addBranch",
			"com.dradalia.treeagepro.ui.diagram.command.excludeStrategy",
			"com.dradalia.treeagepro.ui.diagram.command.changeType",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToChanceNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToDecisionNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToDESNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToLabelNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToLogicNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToMarkovNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToSummationNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToTerminalNode",
			"com.dradalia.treeagepro.ui.diagram.command.changeTypeToTimeNode",
			"com.dradalia.treeagepro.ui.diagram.command.deleteSubtree",
			"com.dradalia.treeagepro.ui.diagram.command.editPayoffs",
			"com.dradalia.treeagepro.ui.diagram.command.insertNode",
			"com.dradalia.treeagepro.ui.diagram.command.insertNodeAbove",
			"com.dradalia.treeagepro.ui.diagram.command.insertNodeBelow",
			"com.dradalia.treeagepro.ui.diagram.command.insertNodeLeft",
			"com.dradalia.treeagepro.ui.diagram.command.insertNodeRight",
			"com.dradalia.treeagepro.ui.diagram.command.nodeComments",
			"com.dradalia.treeagepro.ui.diagram.command.selectRoot",
			"com.dradalia.treeagepro.ui.diagram.command.subtreeBayesRevision",
			"com.dradalia.treeagepro.ui.diagram.editLinksPreferences",
			"com.dradalia.treeagepro.ui.diagram.editStoredAnalysesPreferences",
			"com.dradalia.treeagepro.ui.diagram.editTreeNumericFormatPreferences",
			"com.dradalia.treeagepro.ui.diagram.editTreePreferences",
			"com.dradalia.treeagepro.ui.diagram.expandEntireSubtree",
			"com.dradalia.treeagepro.ui.diagram.expandSubtreeOnce",
			"com.dradalia.treeagepro.ui.diagram.rollBack",
			"com.dradalia.treeagepro.ui.diagram.skipGeneration",
			"com.dradalia.treeagepro.ui.diagram.unskipGeneration",
			"com.dradalia.treeagepro.ui.perspectives.viewsPullDownAction",
			"com.dradalia.treeagepro.ui.report.reportSensitivityOneWay",
			"com.dradalia.treeagepro.ui.report.reportSensitivityTwoWay",
			"com.dradalia.treeagepro.ui.report.reportSensitivityThreeWay",
			"com.dradalia.treeagepro.ui.report.reportProbDistHist",
			"com.dradalia.treeagepro.ui.report.costEffectiveness",
			"com.dradalia.treeagepro.ui.report.reportThresholdAnalysis",
			"com.dradalia.treeagepro.ui.report.monteCarloSamplingTrialsSimulation",
			"com.dradalia.treeagepro.ui.report.monteCarloTrialsSimulation",
			"com.dradalia.treeagepro.ui.report.monteCarloSamplingSimulation",
			"com.dradalia.treeagepro.ui.report.monteCarloVOISamplingSimulation",
			"com.dradalia.treeagepro.ui.report.reportTornadoChart",
			"org.eclipse.ui.file.saveAs", "org.eclipse.ui.edit.cut",
			"org.eclipse.ui.edit.copy", "org.eclipse.ui.edit.paste",
			"org.eclipse.ui.edit.delete", "org.eclipse.ui.views.showView",
			"org.eclipse.ui.window.nextPerspective",
			"org.eclipse.ui.window.nextView");

	/**
	 * Listener removing bindings of deactivated commands whenever the active
	 * bindings change
	 */
	private final static IBindingManagerListener bindingListener = new IBindingManagerListener() {
		// Set while the loop below removes bindings, so change events raised during that removal
		// return at once instead of re-entering the loop; it is cleared afterwards so the next
		// real change is handled again.
		private boolean work = false;

		@Override
		public void bindingManagerChanged(BindingManagerEvent event) {
			// Only changes to the active bindings are handled. Every listed command ID is removed
			// here, whatever its prefix, and each removed binding is saved for restoring.
			if (work || !event.isActiveBindingsChanged()) {
				return;
			}
			BindingManager manager = event.getManager();
			work = true;
			for (Binding binding : manager.getBindings()) {
				ParameterizedCommand parameterizedCommand = binding
						.getParameterizedCommand();
				if (parameterizedCommand != null
						&& commandIDs.contains(parameterizedCommand.getId())) {
					bindings.add(binding);
					manager.removeBinding(binding);
				}
			}
			work = false;
		}
	};

	/**
	 * ID of the perspective to restore when leaving the player model
	 * perspective
	 */
	private static String perspectiveID;

	/**
	 * Get whether player model editor is opened
	 * 
	 * @return result
	 */
	public static boolean isPlayerModel() {
		// Returns false when no tree diagram editor is active; otherwise the input name is
		// lowercased before the suffix test, so case in the file name does not matter when the
		// extension constant is lowercase.
		TreeDiagramEditor diagramEditor = EditorsUtil
				.getActiveTreeDiagramEditor();
		if (diagramEditor != null) {
			return diagramEditor.getEditorInput().getName().toLowerCase()
					.endsWith(TreeDiagramResourceFactory.TRVX_EXTENSION);
		}
		return false;
	}

	/**
	 * set lock of editor
	 * 
	 * @param lock
	 */
	private static void setLock(boolean lock) {
		// Stores the lock state in a system property visible to the whole JVM; locking writes the
		// text lock, and unlocking overwrites it rather than removing the property.
		System.setProperty("treeagepro.systemPropertyLockEditing",
				lock ? "lock" : "");
	}

	/**
	 * Get notification about changing active editor\page
	 * 
	 * @param part - part that was activated
	 */
	public static void updatePage(IWorkbenchPart part) {
		// Any part other than a tree diagram editor, including null, counts as unlocked, so
		// activating any other part undoes the lock.
		boolean lock = part instanceof TreeDiagramEditor ? ((TreeDiagramEditor) part)
				.isLocked()
				: false;
		setLock(lock);
		switchPerspective(lock);
		bindingsProcessing(lock);
	}

	/**
	 * Activate or deactivate key bindings
	 * 
	 * @param lock
	 */
	private static void bindingsProcessing(boolean lock) {
		BindingService bindingService = (BindingService) PlatformUI
				.getWorkbench().getService(IBindingService.class);
		// The listener is detached first on both paths: on unlock it must not strip the bindings
		// being restored, and on lock it is re-added below, so it is never registered twice.
		bindingService.removeBindingManagerListener(bindingListener);
		if (!lock) {
			for (Binding binding : bindings) {
				bindingService.addBinding(binding);
			}
			// Cleared so the next lock starts from an empty list and each binding is restored only
			// once.
			bindings.clear();
		} else {
			// Locking twice in a row is harmless: the first call moves the listed bindings into
			// the list, and the second finds none left to move and only re-attaches the listener.
			for (Binding binding : bindingService.getBindings()) {
				ParameterizedCommand parameterizedCommand = binding
						.getParameterizedCommand();
				// Every listed ID is saved here, so each of those is restored on unlock.
				if (parameterizedCommand != null
						&& commandIDs.contains(parameterizedCommand.getId())) {
					bindings.add(binding);
					bindingService.removeBinding(binding);
				}
			}
			// Attached after the sweep so that bindings which become active later, while still
			// locked, are removed and saved too.
			bindingService.addBindingManagerListener(bindingListener);
		}
	}

	/**
	 * Change perspective at the lock or unlock event
	 * 
	 * @param lock
	 */
	private static void switchPerspective(boolean lock) {
		// Nothing happens without an active page, and perspectiveID keeps its old value.
		if (CommonEditorsUtil.getActivePage() == null) {
			return;
		}
		IPerspectiveDescriptor perspective = CommonEditorsUtil.getActivePage()
				.getPerspective();
		boolean isPlayerModelPerspective = perspective != null
				&& "com.dradalia.treeagepro.ui.playerModelPerspective".equals(perspective.getId());
		if (lock) {
			// The current perspective is remembered only when it is not already the player model
			// one, so a repeated lock does not overwrite the perspective to return to.
			if (!isPlayerModelPerspective) {
				perspectiveID = CommonEditorsUtil.getActivePage()
						.getPerspective().getId();
			}
			// Opened on every lock, even when this perspective is already active.
			openPerspective("com.dradalia.treeagepro.ui.playerModelPerspective");
		} else if (isPlayerModelPerspective) {
			// Unlock only acts inside the player model perspective, and with nothing remembered it
			// falls back to the model-building perspective. The remembered ID is not cleared
			// afterwards, so a later unlock without a new lock reuses it.
			if (perspectiveID == null) {
				perspectiveID = "com.dradalia.treeagepro.ui.modelBuildingPerspective";
			}
			openPerspective(perspectiveID);
		}
	}

	/**
	 * Open particular perspective
	 * 
	 * @param perspectiveId
	 */
	private static void openPerspective(final String perspectiveId) {
		// syncExec runs the switch on the display's UI thread and blocks the caller until it
		// finishes, so updatePage reaches the bindings step only after the perspective has
		// changed.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				CommonEditorsUtil
						.getActivePage()
						.setPerspective(
								WorkbenchPlugin
										.getDefault()
										.getPerspectiveRegistry()
										.findPerspectiveWithId(perspectiveId));
			}
		});
	}
}
