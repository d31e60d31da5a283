/*
 * Selection dialog that lists every variable of a tree document, filtered by wildcard text and
 * sorted so that variables already defined on the selected node come first. open builds the set of
 * names defined on that node before the base dialog opens, and both the comparator and the list
 * label provider, which shows a checked or unchecked icon, read that set. A fresh empty
 * DialogSettings is returned on every call, so no history or size is remembered between openings.
 * Every item passes validation, and the node's label is shown above the list.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.SearchPattern;

/**
 * Dialog to select new data for tree node.
 * 
 */
public class FilteredDefineVariableDialog extends FilteredItemsSelectionDialog {

	private TreeNode selectedNode;
	private TreeDocument treeDocument;
	/**
	 * Names of variables defined on selectedNode; it stays null when the node has no definitions,
	 * which isVariableDefined treats as none defined.
	 */
	private Set<String> definedVariables;

	/**
	 * Only replaces empty input; the matching itself is done by matchItem in createFilter, not by
	 * SearchPattern.
	 */
	private class VariableSearchPattern extends SearchPattern {

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.ui.dialogs.SearchPattern#setPattern(java.lang.String)
		 */
		@Override
		public void setPattern(String stringPattern) {
			// An empty pattern becomes "**", which matchItem turns into a pattern that matches any
			// name, so every variable is listed.
			if (stringPattern.length() == 0) {
				stringPattern = "**";
			}
			super.setPattern(stringPattern);
		}
	}

	/**
	 * Instantiates a new filtered define variable dialog.
	 * 
	 * @param shell the shell
	 * @param selectedNode the current selected node
	 * @param treeDocument the tree document
	 */
	public FilteredDefineVariableDialog(Shell shell, TreeNode selectedNode,
			TreeDocument treeDocument) {
		super(shell);
		this.selectedNode = selectedNode;
		this.treeDocument = treeDocument;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#open()
	 */
	@Override
	public int open() {
		// The label providers are installed before super.open creates the controls that use them.
		setListLabelProvider(getListLabelProvider());
		setDetailsLabelProvider(getDetailsLabelProvider());

		List<VariableDefinition> variableDefinitionsOrNull =
				selectedNode.getVariableDefinitionsOrNull();
		if (variableDefinitionsOrNull != null) {
			// The capacity is twice the definition count to limit rehashing; duplicate variable
			// names collapse into one entry.
			definedVariables =
					new HashSet<String>(variableDefinitionsOrNull.size() * 2);

			for (VariableDefinition definition : variableDefinitionsOrNull) {
				definedVariables.add(definition.getVariable());
			}
		}

		return super.open();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Select variable to define");
		// After this fixed 500x600 size is set, initializeBounds centers the shell on its parent.
		newShell.setSize(500, 600);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#initializeBounds()
	 */
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		Shell contents = getShell();
		Rectangle parentBounds = contents.getParent().getBounds();
		Rectangle contentsBounds = contents.getBounds();
		// For example, with a parent at x=100 and width 1000 and a dialog width of 500, x becomes
		// 100 + (1000 - 500) / 2 = 350.
		contents.setLocation(parentBounds.x
				+ (parentBounds.width - contentsBounds.width) / 2, parentBounds.y
				+ (parentBounds.height - contentsBounds.height) / 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createContents(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		// A zero-margin wrapper composite lets the "Node:" label sit above the base dialog's
		// contents.
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		contents.setLayout(layout);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label nodeLabel = new Label(contents, SWT.NONE);
		nodeLabel.setText("Node: " + selectedNode.getLabel());
		GridData layoutData = new GridData();
		layoutData.horizontalIndent = 20;
		layoutData.verticalIndent = 10;
		nodeLabel.setLayoutData(layoutData);

		// The base dialog builds its usual contents inside the wrapper composite, below the node
		// label.
		return super.createContents(contents);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createDialogArea(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		return super.createDialogArea(parent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createExtendedContentArea(org.
	 * eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createExtendedContentArea(Composite parent) {
		// Returning null means no extended content area is shown.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getDialogSettings()
	 */
	@Override
	protected IDialogSettings getDialogSettings() {
		// A new, empty settings object on each call means nothing persists between dialog
		// openings.
		return new DialogSettings(""); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#validateItem(java.lang.Object)
	 */
	@Override
	protected IStatus validateItem(Object item) {
		// Every selection is accepted.
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#createFilter()
	 */
	@Override
	protected ItemsFilter createFilter() {
		return new ItemsFilter(new VariableSearchPattern()) {

			@Override
			public boolean isConsistentItem(Object item) {
				return true;
			}

			@Override
			public boolean matchItem(Object item) {
				String patternString = getPattern();
				// A null or empty pattern lists every item; setPattern turns empty input into
				// "**", which also matches everything.
				if (StringUtil.isEmpty(patternString)) {
					return true;
				}
				// case-insensitive substring match with ? and * as wildcards
				Pattern pattern = Pattern.compile(
						"(?i)" + ".*" + Pattern.quote(patternString).replace("?", "\\E.\\Q").replace("*", "\\E.*\\Q")
								+ ".*"); //$NON-NLS-1$
				// For example, "co?t" matches "TotalCost"; other characters match literally.
				Matcher m = pattern.matcher(((TreeElement) item).getNameID().toString());
				// Pattern.quote wraps the text in \Q...\E, so each ? or * closes the literal run,
				// inserts . or .*, and reopens it. For example, "**" becomes \Q\E.*\Q\E.*\Q\E,
				// which matches any name.
				return m.matches();
			}
		};
	}

	@Override
	protected Comparator getItemsComparator() {
		// Defined variables sort before undefined ones, and within each group names sort
		// alphabetically ignoring case. For example, a defined "Zeta" comes before an undefined
		// "alpha".
		return new Comparator() {

			@Override
			public int compare(Object element1, Object element2) {
				String varName1 = ((TreeElement) element1).getNameID();
				String varName2 = ((TreeElement) element2).getNameID();

				if (isVariableDefined(varName1) && !isVariableDefined(varName2)) {
					return -1;
				}

				if (!isVariableDefined(varName1) && isVariableDefined(varName2)) {
					return 1;
				}
				
		        return varName1.compareToIgnoreCase(varName2);
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#fillContentProvider(org.eclipse
	 * .ui.dialogs.FilteredItemsSelectionDialog.AbstractContentProvider,
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog.ItemsFilter,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void fillContentProvider(AbstractContentProvider contentProvider,
			ItemsFilter itemsFilter, IProgressMonitor progressMonitor)
			throws CoreException {

		// Every document variable is offered, and contentProvider.add applies itemsFilter to
		// decide whether it is shown.
		Iterator<?> it = treeDocument.getVariables().iterator();
		while (it.hasNext()) {
			TreeElement var = (TreeElement) it.next();
			contentProvider.add(var, itemsFilter);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.dialogs.FilteredItemsSelectionDialog#getElementName(java.lang.Object)
	 */
	@Override
	public String getElementName(Object item) {
		// The base dialog uses the item's toString as its element name.
		return item.toString();
	}

	/**
	 * Returns false when definedVariables is null, that is, when the node had no definitions at
	 * open time.
	 */
	private boolean isVariableDefined(String name) {
		if (definedVariables != null && definedVariables.contains(name)) {
			return true;
		}

		return false;
	}

	private LabelProvider getListLabelProvider() {

		return new LabelProvider() {

			// Each image is fetched once when the provider is created and reused for every row.
			private Image checked = Activator.getDefault().getImage(
					"icons/full/check/checked.gif");
			private Image unchecked = Activator.getDefault().getImage(
					"icons/full/check/unchecked.gif");

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
			 */
			@Override
			public String getText(Object element) {
				return element == null ? null : ((TreeElement) element).getNameID();
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * org.eclipse.jface.viewers.BaseLabelProvider#getImage(java.lang.Object)
			 */
			@Override
			public Image getImage(Object element) {
				if (element == null)
					return null;

				// The checked icon marks variables already defined on the selected node.
				return isVariableDefined(((TreeElement) element).getNameID()) ? checked
						: unchecked;
			}
		};
	}

	private LabelProvider getDetailsLabelProvider() {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The details pane shows the element's label, while the list itself shows the name
				// ID.
				return ((TreeElement) element).getLabel();
			}
		};
	}
}
