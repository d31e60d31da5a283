/*
 * Lets the user edit the value/utility points of a piecewise-linear risk preference and stores
 * them as text under the LinearSegPoints key. The points live in the util list of a
 * TreeUtilPrefsReader that fillFields creates. update copies that list into the PayoffsEditor
 * rows, putting each point's x in the row index and its utility in the row value. copy writes the
 * rows back into the list by position and then serializes it. The reset, copy and paste buttons
 * all work on that same list, and they are enabled together with the editor only for the linear
 * utility method.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NonConstantRiskPage extends TreePreferencesPage {

	private Button buttonClear;
	private Button buttonCopy;
	private Button buttonPaste;
	private PayoffsEditor certEqEditor;
	/**
	 * This field is null until fillFields runs. The editor's label and editing callbacks read it
	 * only when invoked, so they depend on fillFields having run first.
	 */
	private TreeUtilPrefsReader utilPrefs;

	public NonConstantRiskPage() {
		super(Messages.dlg_NonConstantRiskPage_NonConstantRiskPreferenceAssessment);
	}

	@Override
	protected void refreshControls() {
		// Packs the editor's composite and lays out the page again so the page adapts to the
		// table's new size.
		Composite composite = certEqEditor.getParent();
		composite.pack();
		composite.getParent().layout();
	}

	@Override
	protected Control createControls(final Composite parent) {
		parent.setLayout(new GridLayout(2, false));
		final Composite container = DialogUtilities.createComposite(parent, 1);
		((GridData) container.getLayoutData()).horizontalSpan = 2;
		Label label = new Label(container, SWT.WRAP);
		label.setText(Messages.dlg_NonConstantRiskPage_enterPairs);
		// The row index holds the point's x, shown in the Value column, and the row value holds
		// its utility. This subclass displays and edits that index as a formatted number.
		certEqEditor = new PayoffsEditor(container, Messages.dlg_NonConstantRiskPage_Value, Messages.dlg_NonConstantRiskPage_Utility, false, null) {
			@Override
			protected CellLabelProvider getNameLabelProvider() {
				return ColumnLabelProvider.createTextProvider(element -> {
					PayoffsData data = (PayoffsData) element;
					double index = data.getIndex();
					return utilPrefs.getPrefSetCache().getNumericFormattingHelper().formatDouble(index, 10);
				});
			}

			@Override
			protected EditingSupport getNameEditingSupport() {
				return new EditingSupport(tableViewer) {
					@Override
					protected boolean canEdit(Object element) {
						return true;
					}

					@Override
					protected CellEditor getCellEditor(Object element) {
						TextCellEditor ret = new TextCellEditor(tableViewer.getTable());
						// Tab navigation is attached to each new cell editor for column 0, and
						// this support's canEdit decides which cells Tab can enter.
						DialogUtilities.addTabSupportForTableViewerWithEditor(this, ret, 0, this::canEdit);
						return ret;
					}

					// Parses the typed text into a double with the preference set's parser, stores
					// it as the row index, and refreshes that row.
					@Override
					protected void setValue(Object element, Object value) {
						((PayoffsData) element).setIndex(utilPrefs.getPrefSetCache().parseDouble(String.valueOf(value)));
						getViewer().update(element, null);
					}

					@Override
					protected Object getValue(Object element) {
						PayoffsData data = (PayoffsData) element;
						return utilPrefs.getPrefSetCache().getNumericFormattingHelper().formatDouble(data.getIndex(), 10);
					}
				};
			}
		};
		label = new Label(container, SWT.WRAP);
		label.setText(Messages.dlg_NonConstantRiskPage_copyTable);
		final Composite buttonsComposite = DialogUtilities.createComposite(parent, 4);
		((GridData) buttonsComposite.getLayoutData()).horizontalSpan = 2;
		buttonClear = DialogUtilities.createButton(buttonsComposite, Messages.dlg_NonConstantRiskPage_Reset);
		buttonClear.addSelectionListener((SimpleSelectionListener) () -> {
			if (MessageDialog.openConfirm(getShell(), Messages.dlg_NonConstantRiskPage_resetFunction, Messages.dlg_NonConstantRiskPage_removeEntries)) {
				reset();
			}

		});
		buttonCopy = DialogUtilities.createButton(buttonsComposite, Messages.dlg_DialogUtilites_CopyTable);
		buttonCopy.addSelectionListener((SimpleSelectionListener) () -> {
			final StringBuffer result = new StringBuffer();
			copy(result, true);
			ClipboardUtil.copyTextData(result.toString());
		});

		buttonPaste = DialogUtilities.createButton(buttonsComposite, Messages.dlg_DialogUtilites_PasteTable);
		buttonPaste.addSelectionListener((SimpleSelectionListener) () -> {

			// A null result leaves the table unchanged.
			final List transferredData = ClipboardUtil.getTableData(2);
			if (transferredData == null) {
				return;
			}
			try {
				utilPrefs.updateSegments(transferredData);
				// As in fillFields, a pasted list whose first two x values are both zero counts as
				// empty and is replaced with the default points.
				if (utilPrefs.getUtilList() != null && utilPrefs.getUtilList().get(0).x == 0.0 &&
						utilPrefs.getUtilList().get(1).x == 0.0) {
					reset();
				} else {
					update();
				}
			} catch (Exception e) {
				// Any failure while applying the pasted data is handed to ErrorHandler.wrap.
				ErrorHandler.wrap(e);
			}
		});

		return parent;
	}

	/**
	 * Zeroes every point, then sets the first three to (-1000000, 0), (0, 0.5) and (1000000, 1).
	 * These lie on one straight line, so utility rises linearly across that range. The list must
	 * hold at least three points.
	 */
	private void reset() {
		for (TreeUtilPrefsReader.UPoint anUtilList : (List<TreeUtilPrefsReader.UPoint>) (List) utilPrefs.getUtilList()) {
			anUtilList.u = 0.0;
			anUtilList.x = 0.0;
		}
		utilPrefs.getUtilList().get(0).x = -1000000.0;
		utilPrefs.getUtilList().get(0).u = 0.0;
		utilPrefs.getUtilList().get(1).x = 0.0;
		utilPrefs.getUtilList().get(1).u = 0.5;
		utilPrefs.getUtilList().get(2).x = 1000000.0;
		utilPrefs.getUtilList().get(2).u = 1.0;
		update();
	}

	/**
	 * Writes each table row back into the util list at the same position, so it also updates the
	 * model, and the list needs at least as many points as there are rows. With noTrailingZeros,
	 * (0, 0) points are removed from the end of the used rows. For example, rows (-1e6,0),
	 * (0,0.5), (1e6,1), (0,0), (0,0) give used 5, which drops to 3, and only three points are
	 * written. Zero points before a non-zero one are kept.
	 */
	protected void copy(StringBuffer buffer, boolean noTrailingZeros) {
		final List inputData = certEqEditor.getPayoffsList();
		int used = 0;
		for (Object anInputData : inputData) {
			PayoffsData pd = (PayoffsData) anInputData;
			TreeUtilPrefsReader.UPoint up = utilPrefs.getUtilList().get(used);
			up.x = pd.getIndex();
			up.u = utilPrefs.getPrefSetCache().parseDouble(pd.getValue());
			used++;
		}
		// Trimming works on a copy, so the reader's own list keeps its length.
		List saveList = new ArrayList(utilPrefs.getUtilList());

		if (noTrailingZeros) {
			while (used > 0 && (((TreeUtilPrefsReader.UPoint) saveList.get(used - 1)).u == 0.0
					&& ((TreeUtilPrefsReader.UPoint) saveList.get(used - 1)).x == 0.0)) {
				saveList.remove(used - 1);
				used--;
			}
		}
		TreeUtilPrefsReader.utilsToString(saveList, buffer, utilPrefs.getPrefSetCache().getNumericFormattingHelper());
	}

	@Override
	protected void fillFields() {
		utilPrefs = new TreeUtilPrefsReader();
		TreePreferencesCache preferenceSetCache = new TreePreferencesCache(getPrefSet());
		utilPrefs.read(preferenceSetCache);

		// When the first two x values are both zero, the list is treated as unset or cleared and
		// gets the defaults from reset.
		if (utilPrefs.getUtilList() != null && utilPrefs.getUtilList().get(0).x == 0.0
				&& utilPrefs.getUtilList().get(1).x == 0.0) {
			reset();
		} else {
			update();
		}
		// The editor and buttons are enabled only when the stored utility method is util_linear.
		boolean enabled = (utilPrefs.getUtilMethod() == TreeUtilPrefsReader.UType.util_linear);
		certEqEditor.setEnabled(enabled);
		buttonClear.setEnabled(enabled);
		buttonCopy.setEnabled(enabled);
		buttonPaste.setEnabled(enabled);
	}

	private void update() {
		// Row indexes start at 1 here, but each one is overwritten with its point's x once the
		// rows are installed.
		int index = 1;
		List payoffsList = new LinkedList();
		for (TreeUtilPrefsReader.UPoint anUtilList : (List<TreeUtilPrefsReader.UPoint>) (List) utilPrefs.getUtilList()) {
			String value = utilPrefs.getPrefSetCache().getNumericFormattingHelper().formatDouble(anUtilList.u, 10);
			PayoffsData e = new PayoffsData(index, null, value);
			payoffsList.add(e);
			index++;
		}
		certEqEditor.applyNumberOfEnabledPayoffs(0);
		certEqEditor.applyNumberOfEnabledPayoffs(16);
		certEqEditor.setPayoffsList(payoffsList);
		// Rows are matched to points by position, so this relies on the editor returning its rows
		// in the order they were set.
		List payoffsData = certEqEditor.getPayoffsList();
		int i = 0;
		for (TreeUtilPrefsReader.UPoint anUtilList : (List<TreeUtilPrefsReader.UPoint>) (List) utilPrefs.getUtilList()) {
			((PayoffsData) payoffsData.get(i)).setIndex(anUtilList.x);
			i++;
		}
		certEqEditor.refresh();
	}

	@Override
	protected void saveFields() {
		final StringBuffer buffer = new StringBuffer();
		// Saving passes false, so the full list is stored, trailing zero points included, while a
		// clipboard copy trims them.
		copy(buffer, false);
		set("LinearSegPoints", buffer.toString());
	}

	@Override
	public String getDescription2() {
		return "Enter value, utility pairs to define the non-constant risk preference.";
	}
}
