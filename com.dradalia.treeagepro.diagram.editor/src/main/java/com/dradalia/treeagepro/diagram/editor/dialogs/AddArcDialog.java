/*
 * Lets the user pick a start node and an end node from a container's nodes using two read-only
 * combo boxes, and enables OK only while verify accepts the pair. Subclasses supply the two row
 * labels and the text shown for each node. Both combos share one label provider and one selection
 * listener. The listener writes into a two-slot array, which getSelectedStates exposes once the
 * dialog closes. OK starts disabled when the buttons are created, and each selection change
 * re-evaluates it.
 */
package com.dradalia.treeagepro.diagram.editor.dialogs;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class AddArcDialog extends Dialog {
	/**
	 * Both combos show each node using the text returned here.
	 */
	protected abstract String getElementText(NodeView element);

	private final ContainerView stateContainer;
	/**
	 * Slot 0 holds the chosen start node and slot 1 the end node; both stay null until the user
	 * picks one.
	 */
	private final NodeView[]    selectedStates = new NodeView[2];

	public AddArcDialog(Shell shell, ContainerView stateContainer) {
		super(shell);
		this.setShellStyle(SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.stateContainer = stateContainer;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns give each row a label followed by its combo.
		final GridLayout layout = new GridLayout(2, false);
		layout.marginRight = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label label = new Label(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		layoutData.verticalIndent = 5;
		layoutData.horizontalIndent = 5;
		label.setLayoutData(layoutData);
		label.setText(getStartingText());

		final ComboViewer fromViewer = new ComboViewer(composite,
				SWT.READ_ONLY);
		Combo combo = fromViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.horizontalIndent = 5;
		layoutData.verticalIndent = 5;
		combo.setLayoutData(layoutData);
		fromViewer.setContentProvider(new ArrayContentProvider());
		// One label provider serves both viewers; any element that is not a NodeView is shown as
		// an empty string.
		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (!(element instanceof NodeView)) {
					return "";
				}
				return getElementText((NodeView) element);
			}
		};
		fromViewer.setLabelProvider(labelProvider);
		// The input is an array built from the container's node list at the moment the dialog area
		// is created.
		fromViewer.setInput(this.stateContainer.getNodes().toArray());

		label = new Label(composite, SWT.NONE);
		layoutData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		layoutData.horizontalIndent = 5;
		layoutData.verticalIndent = 5;
		label.setLayoutData(layoutData);
		label.setText(getEndingText());

		final ComboViewer toViewer = new ComboViewer(composite,
				SWT.READ_ONLY);
		combo = toViewer.getCombo();
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.verticalIndent = 5;
		layoutData.horizontalIndent = 5;
		combo.setLayoutData(layoutData);
		toViewer.setContentProvider(new ArrayContentProvider());
		toViewer.setLabelProvider(labelProvider);
		toViewer.setInput(this.stateContainer.getNodes().toArray());

		// One listener serves both viewers and tells them apart by the event source.
		final ISelectionChangedListener selectionChangedListener = (event) -> {
			if (event.getSource() == fromViewer) {
				// An empty selection in the start combo keeps the previously stored start node.
				if (!event.getSelection().isEmpty()) {
					AddArcDialog.this.selectedStates[0] = (NodeView) ((StructuredSelection) event
							.getSelection()).getFirstElement();
				}
			} else if (event.getSource() == toViewer) {
				// The end combo stores the first element without an emptiness check, so an empty
				// selection stores null.
				AddArcDialog.this.selectedStates[1] = (NodeView) ((StructuredSelection) event
						.getSelection()).getFirstElement();
			}

			final IStatus status = verify(AddArcDialog.this.selectedStates[0],
					AddArcDialog.this.selectedStates[1]);
			// For example, with only the start chosen, the default verify returns CANCEL_STATUS,
			// whose severity is not OK, so the button stays disabled.
			getButton(OK).setEnabled(status.getSeverity() == IStatus.OK);
			status.getCode();
		};
		fromViewer.addSelectionChangedListener(selectionChangedListener);
		toViewer.addSelectionChangedListener(selectionChangedListener);

		return composite;
	}

	/**
	 * The default accepts any pair with both ends set, including the same node at both ends;
	 * subclasses can override this to reject more pairs.
	 */
	protected IStatus verify(NodeView fromState, NodeView toState) {
		if (fromState == null || toState == null) {
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}

	public NodeView[] getSelectedStates() {
		// Returns the dialog's own array rather than a copy, so index 0 is the start node and
		// index 1 the end node.
		return this.selectedStates;
	}

	protected abstract String getStartingText();
	protected abstract String getEndingText();

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
		// Disabled until a selection change makes verify return OK.
		getButton(OK).setEnabled(false);

	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial size of 345 by 214 pixels.
		return new Point(345, 214);
	}
}
