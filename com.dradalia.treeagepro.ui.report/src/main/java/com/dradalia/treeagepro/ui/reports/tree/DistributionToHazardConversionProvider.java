/*
 * Adds a toolbar button to the tree-elements editor that opens the distribution-to-hazard dialog
 * for one selected distribution. createToolItem stores the editor and the tool item, and update
 * and openReport use both, so createToolItem must run first. The button is enabled only when
 * exactly one element is selected and its distribution type is one of eight convertible types; for
 * other types the tooltip says why. Runtime failures while opening the dialog are logged and shown
 * in an error box.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.report.dialogs.DistributionToHazardEditorDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public final class DistributionToHazardConversionProvider implements IToolBarItemProvider {
	private ToolItem item;
	private AbstractTreeElementsEditor editor;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createToolItem(ToolBar toolBar, Composite parent, TreeDocument document) {
		// The parent composite is cast to the editor through Object, so a parent of any other type
		// fails here with ClassCastException.
		editor = (AbstractTreeElementsEditor) (Object) parent;
		item = new ToolItem(toolBar, SWT.PUSH);

		item.setImage(Activator.getDefault().getImage("icons/etool16/dist_hazard_conversion.png"));

		item.addSelectionListener((SimpleSelectionListener) this::openReport);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TreeDocument getTreeDocument() {
		return editor.getTreeDocument();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ToolItem getToolItem() {
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEnabled() {
		final Object[] selection = editor.getSelection();
		// A null selection, an empty selection and a multiple selection all disable the button.
		if (selection == null || selection.length != 1) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update() {
		boolean isEnabled = isEnabled();
		String tooltip = "Convert distribution to Survival or Hazard table";
		if (isEnabled) {
			// The single selected element is cast directly to DistributionSampler.
			final DistributionType distributionType = ((DistributionSampler) editor.getSelection()[0]).getType();
			// Any type not in this list of eight adds the explanatory line to the tooltip and
			// disables the button.
			if (!List.of(DistributionType.EXPONENTIAL, DistributionType.GAMMA, DistributionType.GENERALIZED_GAMMA,
					DistributionType.GOMPERTZ, DistributionType.LOG_LOGISTIC, DistributionType.LOG_NORMAL,
					DistributionType.WEIBULL, DistributionType.PERT).contains(distributionType)) {
				tooltip += "\n(Distribution of this type cannot be converted to Survival/Hazard table).";
				isEnabled = false;
			}
		}
		item.setToolTipText(tooltip);
		item.setEnabled(isEnabled);
	}

	private void openReport() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		try {
			DistributionToHazardEditorDialog dialog = new DistributionToHazardEditorDialog(shell,
					(DistributionSampler) editor.getSelection()[0]);
			dialog.open();
		} catch (final RuntimeException e) {
			LoggingUtil.getLog().error("", e);
			MessageDialog.openError(shell, Messages.Error, e.getMessage());
		}
	}
}
