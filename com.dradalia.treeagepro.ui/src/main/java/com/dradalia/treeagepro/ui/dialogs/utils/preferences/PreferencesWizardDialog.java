/*
 * Turns the tree preferences dialog into a step-by-step setup wizard that walks a fixed path of
 * preference pages. Back and Next move along a stack of visited page ids. Each page's getNextPage
 * decides where Next goes. showPage sends any other selection back to currentPageId, so clicking
 * the tree cannot leave the wizard path. The tree shows only the nodes that lead to the listed
 * pages. Reflection hides the search field and empties the history toolbar. Finish is enabled only
 * once the last page has been shown.
 */
package com.dradalia.treeagepro.ui.dialogs.utils.preferences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceLabelProvider;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public final class PreferencesWizardDialog extends TreePreferencesDialog {

	/**
	 * Stack of visited page ids, with the current page on top. initFirstPage pushes the first
	 * page, Next pushes and Back pops, so the top always equals currentPageId.
	 */
	private final List<String> wizardPages = new ArrayList<>();
	private Button backButton;
	private Button nextButton;
	private final String firstPageId = "TreePreferences_CalcMethod";
	private final String lastPageId = "TreePreferences_NumerForm";
	/**
	 * Set to true when the last page is shown and never reset afterwards, so Finish stays enabled
	 * even after going Back.
	 */
	private boolean finishEnabled = false;
	private String currentPageId;
	/**
	 * A tree node stays visible only if it, or any node below it, has one of these ids.
	 */
	private static final List<String> GREEN_LIST = List.of(
			"TreePreferences_CalcMethod",
			"TreePreferences_Calc_Discounting",
			"TreePreferences_Calc_PayoffNames",
			"TreePreferences_CalcMethod_CEParams",
			"TreePreferences_Payoffs",
			"TreePreferences_NumerForm");

	public PreferencesWizardDialog(final Shell parentShell, final TreeDocument treeDocument) {
		super(parentShell, treeDocument);
		getTreeViewer();
		// Set before the dialog opens so that the first showPage call accepts the first page
		// rather than redirecting away from it.
		this.currentPageId = firstPageId;
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Model Setup Wizard");
	}
	
	@Override
	protected void initFirstPage() {
		// Shows the first page and seeds the stack with its id, so later Back and Next calls
		// always find a top entry.
		setCurrentPageId(currentPageId);
		wizardPages.add(firstPageId);
		modifyToolbar();
	}

	private void modifyToolbar() {
		// use reflection to reach the private historyToolbar
		// of the history inside the FilteredPreferenceDialog
		try {
			// Reads the superclass's private history object and then its toolbar. If either field
			// is missing, the exception is logged and the toolbar stays as it was.
			final Field f = FilteredPreferenceDialog.class.getDeclaredField("history");
			f.setAccessible(true);
			final Object history = f.get(this);

			final Field f2 = history.getClass().getDeclaredField("historyToolbar");
			f2.setAccessible(true);
			final ToolBarManager notFinal = ((ToolBarManager) f2.get(history));
			// getItems returns an array, so removing items inside the loop empties the toolbar.
			// update(true) then redraws it without them.
			for (IContributionItem it : notFinal.getItems()) {
				notFinal.remove(it);
			}
			notFinal.update(true);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Back and Next are created before super adds the standard buttons, so they come first in
		// the button bar.
		this.backButton = createButton(parent, IDialogConstants.BACK_ID, "Back", true);
		this.nextButton = createButton(parent, IDialogConstants.NEXT_ID, "Next", true);

		nextButton.addSelectionListener((SimpleSelectionListener) () -> nextPressed());
		backButton.addSelectionListener((SimpleSelectionListener) () -> backPressed());

		// Reuses the tree's first help listener, so help requested on Back or Next gives the same
		// help as the tree.
		final Optional<HelpListener> help = getTreeViewer().getControl().getTypedListeners(SWT.HELP, HelpListener.class)
				.findFirst();
		if (help.isPresent()) {
			nextButton.addHelpListener(help.get());
			backButton.addHelpListener(help.get());
		}
		// The OK button exists only after super has run, so it can be relabelled only at this
		// point.
		super.createButtonsForButtonBar(parent);
		// apply change
		this.getButton(IDialogConstants.OK_ID).setText("Finish");
	}

	@Override
	protected boolean isPreferenceSetsControlEnabled() {
		return false;
	}

	/**
	 * Pops the current id and goes to the new top. Example: [CalcMethod, Payoffs] becomes
	 * [CalcMethod], and CalcMethod is shown.
	 */
	private void backPressed() {
		this.wizardPages.remove(wizardPages.size() - 1);
		this.currentPageId = wizardPages.get(wizardPages.size() - 1);
		setCurrentPageId(currentPageId);
	}

	private void nextPressed() {
		// Assumes every shown page is an AbstractPreferencesPage. A null next page leaves both the
		// page and the stack unchanged.
		final String next = ((AbstractPreferencesPage) getCurrentPage()).getNextPage();
		if (next == null)
			return;
		// currentPageId must be updated before setCurrentPageId, or showPage would treat the new
		// page as off-path and redirect it.
		this.currentPageId = next;
		setCurrentPageId(this.currentPageId);
		wizardPages.add(next);
	}

	// if set as current Page
	// then showPage -> update Finish/Next buttons
	// else setCurrentPageId(this.currentPageId);
	// until we find the page currently suggested by the wizard
	@Override
	protected boolean showPage(IPreferenceNode node) {
		// Any node other than the current wizard page is refused: the selection is reset to
		// currentPageId and true is returned without showing the node.
		if (!node.getId().equals(this.currentPageId)) {
			setCurrentPageId(this.currentPageId);
			return true;
		} else if (node.getId().equals(this.lastPageId)) {
			this.finishEnabled = true;
		}
		return super.showPage(node);
	}

	public void updateButtons() {
		// Back is disabled only on the first page and Next only on the last. On CalcMethod, for
		// example, Back is off and Next is on.
		backButton.setEnabled(firstPageId.equals(currentPageId) == false);
		nextButton.setEnabled(lastPageId.equals(currentPageId) == false);
		getButton(IDialogConstants.OK_ID).setEnabled(finishEnabled);
	}

	/**
	 * Returns topNode, its direct children, then each child's own recursive list. For A→B→C this
	 * gives [A, B, B, C, C]. The duplicates do not affect the anyMatch check that uses it.
	 */
	private List<IPreferenceNode> includeAllSubNodes(IPreferenceNode topNode) {
		final List<IPreferenceNode> subNodes = Arrays.asList(topNode.getSubNodes());
		final List<IPreferenceNode> children = new ArrayList<>();
		// recursively include all sub nodes
		subNodes.forEach(e -> children.addAll(includeAllSubNodes(e)));
		final List<IPreferenceNode> reduced = new ArrayList<>();
		reduced.add(topNode);
		reduced.addAll(subNodes);
		reduced.addAll(children);
		return reduced;
	}

	@Override
	protected void setContentAndLabelProviders(final TreeViewer tree) {
		super.setContentAndLabelProviders(tree);
		// Replaces the label provider that super set, and paints every tree item in the system
		// grey.
		tree.setLabelProvider(new PreferenceLabelProvider());
		// set UI of items to a more grey color
		tree.getTree().addListener(SWT.PaintItem, event -> {
			((TreeItem) event.item).setForeground(tree.getTree().getDisplay().getSystemColor(SWT.COLOR_GRAY));
		});
	}

	// show only the wizard's preference nodes
	@Override
	protected TreeViewer createTreeViewer(Composite parent) {
		TreeViewer tree = super.createTreeViewer(parent);
		// Non-PreferenceNode elements are hidden. A category stays visible whenever one of its
		// descendants is a wizard page, so the path to each page remains in the tree.
		tree.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// remove nodes that aren't important
				if (element instanceof PreferenceNode) {
					final List<IPreferenceNode> children = includeAllSubNodes((PreferenceNode) element);
					if (children.stream().anyMatch(e -> GREEN_LIST.contains(e.getId()))) {
						return true;
					}
					return false;
				}
				return false;
			}
		});
		try {
			// Hides and disables the superclass's private filter text field. A failure here is
			// only logged, and the filtered tree is still returned.
			final Field f = FilteredPreferenceDialog.class.getDeclaredField("filteredTree");
			f.setAccessible(true);
			final FilteredPreferenceDialog.PreferenceFilteredTree topPane = (FilteredPreferenceDialog.PreferenceFilteredTree) f.get(this);
			topPane.getFilterControl().setEditable(false);
			topPane.getFilterControl().setEnabled(false);
			topPane.getFilterControl().setVisible(false);
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		return tree;
	}
}
