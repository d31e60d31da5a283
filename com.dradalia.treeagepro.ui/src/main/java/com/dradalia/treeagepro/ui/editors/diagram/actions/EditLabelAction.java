/*
 * Provides the action that starts in-place editing of a selected tree node's label. Each selection
 * change rebuilds the target request. If the first selected element is a TreeNodeEditPart, its
 * child found by the "TreeNode_Label" hint goes under the "targetEP" key in a DirectEditRequest's
 * extended data; otherwise a typeless Request is used. Running the action reads that entry back
 * and hands the request to the label part, then calls the superclass run.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.NodeLabelEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class EditLabelAction extends TreeDiagramAction {

	public static final String ID = "editLabel";

	/**
	 * Shared key: createTargetRequest stores the label part under it and doRun reads it back, so
	 * both must use the same string.
	 */
	private final String key = "targetEP";
	/**
	 * Built lazily by getTargetRequest and replaced on every updateTargetRequest, so it always
	 * reflects the latest selection.
	 */
	private Request targetRequest;

	public EditLabelAction(IWorkbenchPage page) {
		super(page);

		initData();
	}

	public EditLabelAction(IWorkbenchPart part) {
		super(part);

		initData();
	}

	private void initData() {
		this.setId(ID);
		this.setText(Messages.cmd_EditLabelAction_text);
		this.setToolTipText(Messages.cmd_EditLabelAction_desc);
	}

	/**
	 * With no label part a typeless Request is returned; its extended data holds nothing under the
	 * key, so doRun skips the direct edit.
	 */
	protected Request createTargetRequest() {
		final NodeLabelEditPart labelSelection = this.getLabelSelection();
		if (labelSelection == null)
			return new Request(null);

		final DirectEditRequest request = new DirectEditRequest();

		final HashMap<String, NodeLabelEditPart> map = new HashMap<String, NodeLabelEditPart>();
		map.put(this.key, labelSelection);
		request.setExtendedData(map);
		// The location comes from draw2d's shared Point instance rather than from a mouse
		// position.
		request.setLocation(Point.SINGLETON);

		return request;
	}

	/**
	 * @return the labelSelection
	 */
	protected NodeLabelEditPart getLabelSelection() {
		// Only the first element of the selection counts; an empty selection or a non-tree-node
		// element yields null.
		if (this.getStructuredSelection() == null || this.getStructuredSelection().isEmpty()) {
			return null;
		} else {
			final EditPart editPart = (EditPart) this.getStructuredSelection().getFirstElement();
			if (!(editPart instanceof TreeNodeEditPart)) {
				return null;
			} else {
				return (NodeLabelEditPart) ((TreeNodeEditPart) editPart).getChildBySemanticHint("TreeNode_Label");
			}
		}
	}

	/**
	 * @return the targetRequest
	 */
	@Override
	protected Request getTargetRequest() {
		if (this.targetRequest == null) {
			this.targetRequest = this.createTargetRequest();
		}
		return this.targetRequest;
	}

	protected boolean isSelectionListener() {
		return true;
	}

	@Override
	protected void updateTargetRequest() {
		this.targetRequest = this.createTargetRequest();
	}

	@Override
	protected boolean calculateEnabled() {
		// Enabled only for exactly one selected tree node part, even if that part has no label
		// child; in that case running reaches only the superclass run.
		return this.getStructuredSelection().size() == 1
				&& this.getStructuredSelection().getFirstElement() instanceof TreeNodeEditPart;
	}

	protected boolean isOperationHistoryListener() {
		return true;
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		if (this.getTargetRequest() == null) {
			return;
		}

		@SuppressWarnings("rawtypes")
		final Map extendedData = this.getTargetRequest().getExtendedData();
		if (extendedData != null && extendedData.get(this.key) != null) {
			((NodeLabelEditPart) extendedData.get(this.key)).performRequest(this.getTargetRequest());
		}

		// Runs after the label part has handled the request, and also when no label part was
		// found.
		super.doRun(progressMonitor);
	}

}
