/*
 * Embeds the replace form directly in a composite instead of a wizard page. It shows the search
 * string read-only and offers a combo of earlier replacement strings; replaceSelected then runs
 * the ReplaceRefactoring with no preview. The caller supplies the refactoring at construction or
 * through the setter, and the tree selection through setSelection. replaceSelected narrows the
 * refactoring to the matches behind that selection, pushes the combo text, checks initial
 * conditions and performs the resulting change.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.CreateChangeOperation;
import org.eclipse.ltk.core.refactoring.RefactoringCore;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.search.internal.ui.SearchMessages;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Panel for performing replace search
 * 
 */

public class FindReplacePanel extends Composite {
	/**
	 * Dialog-settings section and key under the search plugin where earlier replacement strings
	 * are read; ReplaceConfigurationPage uses the same names, so both forms offer the same
	 * history.
	 */
	private static final String	SETTINGS_GROUP							= "ReplaceDialog2";						//$NON-NLS-1$
	private static final String	SETTINGS_REPLACE_WITH					= "replace_with";							//$NON-NLS-1$

	private ReplaceRefactoring	fReplaceRefactoring;
	private final Combo			fTextField;
	private final Label			fStatusLabel;
	/**
	 * Raw tree selection kept until replaceSelected; while it is null the refactoring's result is
	 * used without narrowing.
	 */
	private Object[]			selection;

	public FindReplacePanel(ReplaceRefactoring replaceRefactoring, Composite parent, int style) {
		super(parent, style);
		this.fReplaceRefactoring = replaceRefactoring;

		final Composite result = this;
		result.setLayout(new GridLayout());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumWidth = 100;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		result.setLayoutData(gd);
		
		// This two-column layout supersedes the single-column one set above: each label sits in
		// the first column and its field in the second.
		result.setLayout(new GridLayout(2, false));

		Label replaceLabel = new Label(result, SWT.NONE);
		replaceLabel.setText(SearchMessages.ReplaceConfigurationPage_replace_label);
		Text info = new Text(result, SWT.BORDER | SWT.READ_ONLY);
		info.setText(this.fReplaceRefactoring.getSearchString());
		info.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label withLabel = new Label(result, SWT.NONE);
		withLabel.setText(SearchMessages.ReplaceConfigurationPage_with_label);
		fTextField = new Combo(result, SWT.DROP_DOWN);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fTextField.setLayoutData(gd);
		fTextField.setFocus();

		fTextField.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				RefactoringStatus state = new RefactoringStatus();
			}
		});
		// Restores earlier replacement strings as combo items and preselects the first; nothing is
		// loaded when the section or the key is absent.
		IDialogSettings dialogSettings = SearchPlugin.getDefault().getDialogSettings();
		IDialogSettings searchSettings = dialogSettings.getSection(SETTINGS_GROUP); //$NON-NLS-1$
		if (searchSettings != null) {
			String[] previousSearches = searchSettings.getArray(SETTINGS_REPLACE_WITH); //$NON-NLS-1$
			if (previousSearches != null) {
				fTextField.setItems(previousSearches);
				fTextField.select(0);
			}
		}

		new Label(result, SWT.NONE); // filler
		fStatusLabel = new Label(result, SWT.NONE);
		fStatusLabel.setLayoutData((gd = new GridData(GridData.FILL_HORIZONTAL)));
		gd.verticalAlignment = SWT.BOTTOM;
		gd.horizontalSpan = 2;

		Dialog.applyDialogFont(result);
	}

	/**
	 * Sets the current selection.
	 * 
	 * @param selection selection.
	 */
	public void setSelection(Object[] selection) {
		this.selection = selection;
	}

	/**
	 * Collects the SearchResultData behind the selected tree items. An item whose data is a map
	 * entry keyed by a TreeNode adds every SearchResultData in its list value, and an item holding
	 * a SearchResultData adds itself; all other items are dropped. For example, a node entry with
	 * two matches plus one selected match gives three elements, and duplicates are kept.
	 */
	protected Object[] getSelectedTreeElements(Object[] selection) {
		List<SearchResultData> selectedElements = new ArrayList<SearchResultData>();
		for (Object selectedElement : selection) {
			if (selectedElement instanceof TreeItem) {
				Object itemData = ((TreeItem) selectedElement).getData();
				if (itemData instanceof Map.Entry<?, ?>) {
					Object key = ((Map.Entry<?, ?>) itemData).getKey();
					Object value = ((Map.Entry<?, ?>) itemData).getValue();
					if (key instanceof TreeNode && value instanceof List<?>) {
						for (Object data : ((List<?>) value)) {
							if (data instanceof SearchResultData) {
								selectedElements.add((SearchResultData) data);
							}
						}
					}
				} else if (itemData instanceof SearchResultData) {
					selectedElements.add((SearchResultData) itemData);
				}
			}
		}
		return selectedElements.toArray(new Object[selectedElements.size()]);

	}

	/**
	 * @param fReplaceRefactoring the fReplaceRefactoring to set
	 */
	public void setfReplaceRefactoring(ReplaceRefactoring fReplaceRefactoring) {
		this.fReplaceRefactoring = fReplaceRefactoring;
	}

	/**
	 * Performs replace operation.
	 */
	public void replaceSelected() {
		if (selection != null) {
			Object[] selectedElements = getSelectedTreeElements(selection);
			// A non-empty selection that yields no matches means nothing replaceable was picked,
			// so stop instead of replacing across the whole result; an empty array passes through,
			// and the refactoring ignores it.
			if (selectedElements.length == 0 && selection.length > 0) {
				return;
			}
			fReplaceRefactoring.setSelection(selectedElements);
		}
		// The refactoring trims this text, so a blank entry becomes empty and fails the initial
		// check.
		fReplaceRefactoring.setReplaceString(fTextField.getText());
		// Only initial conditions are checked; if they fail at or above the platform's failing
		// severity, no change is created.
		CreateChangeOperation create = new CreateChangeOperation(new CheckConditionsOperation(fReplaceRefactoring, CheckConditionsOperation.INITIAL_CONDITONS),
				RefactoringCore.getConditionCheckingFailedSeverity());

		try {
			create.run(new NullProgressMonitor());
			// A null change means the check failed or no enabled match remained, so nothing is
			// performed.
			if (create.getChange() == null) {
				return;
			}
			create.getChange().perform(new NullProgressMonitor());
		} catch (CoreException e) {
			// Failures are only logged; the user gets no message from here.
			LoggingUtil.getLog().error("", e);
		}
	}
}
