/*
 * Edits the payoffs of several tree nodes at once. createPayoffsDataList gathers, for each enabled
 * payoff set, one value per node and passes these to a MultiPayoffsEditor, with the calculation
 * method and active payoffs shown as labels below it. On OK, updateModel reads the edited lists
 * back and rewrites each node's payoffs for those sets. The dialog takes its document from the
 * first node.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.widgets.MultiPayoffsEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class MultiPayoffsDialog extends ModelEditingDialog {
	private final List<TreeNode> nodes;
	private MultiPayoffsEditor payoffsEditor;

	/**
	 * The node list must not be empty, since getTreeDocument reads its first element.
	 */
	public MultiPayoffsDialog(Shell parentShell, List<TreeNode> nodes, boolean lock) {
		super(parentShell, lock);
		this.nodes = nodes;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit Payoffs for Multiple Nodes");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		final TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
		List<MultiPayoffsEditor.MultiPayoffsData> payoffDataList = createPayoffsDataList(treePreferences);
		payoffsEditor = new MultiPayoffsEditor(dialogArea, nodes, payoffDataList);

		Composite labels = new Composite(dialogArea, SWT.NONE);
		labels.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		labels.setLayout(new GridLayout(2, false));

		new Label(labels, SWT.NONE).setText("Calculation Method: ");
		new Label(labels, SWT.NONE).setText(PayoffsDialog.getCalcMethodLabel(treePreferences));
		new Label(labels, SWT.NONE).setText("Active Payoffs: ");
		new Label(labels, SWT.NONE).setText(PayoffsDialog.getActivePayoffsLabel(treePreferences, true));

		return dialogArea;
	}

	/**
	 * Sets are numbered from 1. With 2 enabled payoffs and 3 nodes, the result holds 2 entries,
	 * each with 3 values in node order.
	 */
	private List<MultiPayoffsEditor.MultiPayoffsData> createPayoffsDataList(TreePreferences treePreferences) {
		int nEnabledPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(treePreferences.getPrefsSet());

		return IntStream.rangeClosed(1, nEnabledPayoffs)
			.mapToObj(i -> {
				String pName = treePreferences.getPayoffName(i, true);
				List<String> pValues = new ArrayList<>();
				for (TreeNode node : nodes) {
					// The first payoff whose set matches is used. A node with no such payoff, or
					// an empty value, shows the placeholder instead.
					String p = "";
					for (Payoff payoff : node.getPayoffs()) {
						if (payoff.getSet() == i) {
							p = payoff.getValue();
							break;
						}
					}
					if (p.isEmpty()) {
						p = "Enter payoff";
					}
					pValues.add(p);
				}
				return new MultiPayoffsEditor.MultiPayoffsData(i, pName, pValues);
			})
			.collect(Collectors.toList());
	}

	@Override
	protected TreeDocument getTreeDocument() {
		// All nodes are treated as belonging to this one document.
		return nodes.get(0).getDocument();
	}

	@Override
	protected void updateModel() {
		List<MultiPayoffsEditor.MultiPayoffsData> payoffsDataList = payoffsEditor.getPayoffsDataList();

		for (int i = 0; i < nodes.size(); ++i) {
			TreeNode node = nodes.get(i);

			// Payoffs of every listed set are removed first, so a value left as the placeholder
			// ends with no payoff for that set. Sets beyond the enabled count are kept.
			node.getPayoffs().removeIf(payoff -> payoffsDataList.stream().anyMatch(data -> data.index() == payoff.getSet()));

			for (MultiPayoffsEditor.MultiPayoffsData data : payoffsDataList) {
				// Position i in each value list belongs to nodes.get(i), the order in which
				// createPayoffsDataList built it.
				String value = data.values().get(i).trim();
				// The placeholder match ignores case and surrounding spaces, so it is never
				// written as a payoff.
				if (value.equalsIgnoreCase("Enter payoff")) {
					continue;
				}

				SemanticUtil.setPayoff(node, data.index(), value);
			}
		}
	}
}
