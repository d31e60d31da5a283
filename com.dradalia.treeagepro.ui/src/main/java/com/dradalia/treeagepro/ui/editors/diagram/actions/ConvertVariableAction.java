/*
 * Base for actions that convert document variables. doRun loads the document, a preferences cache
 * and number formatting from the active tree diagram editor into package-visible fields. The
 * helpers read those fields, so they depend on doRun having set them. The helpers list variables
 * whose root definition parses as a number, in sorted order, give the next free distribution index
 * and create named distribution parameters.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPage;

abstract class ConvertVariableAction extends TreeDiagramAction {
	TreeDocument document;
	TreePreferencesCache treePrefs;
	NumericFormatting numberFormat;

	ConvertVariableAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}

	@Override
	protected Request createTargetRequest() {
		return new Request();
	}

	@Override
	protected boolean isSelectionListener() {
		return false;
	}

	/**
	 * Always reports enabled; with isSelectionListener false, selection changes play no part.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		var editor = (TreeDiagramEditor) getWorkbenchPage().getActiveEditor();
		document = ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocument();
		// Without an active root node the method returns before treePrefs and numberFormat are
		// assigned, though document is already set.
		if (document.getActiveRootNode() == null) return;

		treePrefs = new TreePreferencesCache(document.getActivePreferencesSet());
		numberFormat = treePrefs.getNumericFormattingHelper();
	}

	/**
	 * Checks that the variable exists and its root definition parses as a number
	 */
	boolean isValidVariable(Variable var) {
		// A variable is valid only when it is non-null and parseDouble on its root definition
		// gives a non-null result.
		if (var != null && getVariableRootDefinition(var) != null) return true;
		return false;
	}

	/**
	 * Retrieves the root definition as double value of the given variable if possible
	 */
	Double getVariableRootDefinition(Variable variable) {
		return numberFormat.parseDouble(SemanticUtil.getVariableRootDefinition(variable));
	}

	/**
	 * Keeps the valid variables and orders them with TREE_ELEMENT_COMPARATOR.
	 */
	List<Variable> getValidVariables() {
		return document.getVariables().stream()
				.filter(this::isValidVariable)
				.sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR)
				.toList();
	}

	/**
	 * One more than the highest existing distribution index. For example, indices 1 and 3 give 4,
	 * and a document without distributions gives 1.
	 */
	int getNextDistributionIndex() {
		return 1 + document.getDistributions().stream()
				.mapToInt(DistributionSampler::getIndex)
				.max().orElse(0);
	}

	/**
	 * Creates a new parameter through the model factory and sets its name and value as given.
	 */
	static DistSampParameter getDistributionParameter(String name, String value) {
		DistSampParameter parameter = TreeFactory.eINSTANCE.createDistSampParameter();
		parameter.setName(name);
		parameter.setValue(value);
		return parameter;
	}
}
