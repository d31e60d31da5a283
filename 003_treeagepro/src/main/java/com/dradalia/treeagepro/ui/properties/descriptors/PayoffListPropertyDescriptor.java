package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Edits one payoff set's entry in a node's payoff list. The entry is found by set number on every
 * access, not kept by position, so it is still found after the list changes.
 */
public class PayoffListPropertyDescriptor extends ParseablePropertyDescriptor {
	private final EList<Payoff> list;
	private final int set;

	@SuppressWarnings("unchecked")
	public PayoffListPropertyDescriptor(final Object element, final EObject obj, final EStructuralFeature f, final int set,
			final String name) {
		super(element, name, obj);
		// The feature must hold Payoff elements. The cast is unchecked, so a wrong feature only
		// fails later, when an element is read.
		list = (EList<Payoff>) obj.eGet(f);
		this.set = set;
	}

	@Override
	public String getDisplayName() {
		return EditorsUtil.getActiveEditorTreePreferences().getPayoffName(set);
	}

	// Position of the payoff for this set, or the list size when there is none.
	private int getIndex() {
		int idx = 0;
		for (final Payoff element : list) {
			if (element.getSet() == set) {
				return idx;
			}
			++idx;
		}

		return idx;
	}

	@Override
	protected FormulaEditor.FormulaEditorContext getContextType() {
		return FormulaEditor.FormulaEditorContext.PAYOFF;
	}

	@Override
	protected Parseable createParseable() {
		return TreeFactory.eINSTANCE.createPayoff();
	}

	@Override
	protected Parseable getParseable() {
		// A payoff for this set must be in the list. If it is not, getIndex returns the size and
		// get, set or remove throws IndexOutOfBoundsException.
		return list.get(getIndex());
	}

	@Override
	protected void setParseable(final Parseable p) {
		list.set(getIndex(), (Payoff) p);
	}

	@Override
	protected void resetParseable() {
		list.remove(getIndex());
	}

	public int getSet() {
		return set;
	}

}
