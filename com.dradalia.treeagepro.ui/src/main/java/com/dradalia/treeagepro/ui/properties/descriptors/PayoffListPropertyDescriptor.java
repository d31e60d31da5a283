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
		// The new payoff carries this set's number, so getIndex finds it once it is added.
		final Payoff payoff = TreeFactory.eINSTANCE.createPayoff();
		payoff.setSet(set);
		return payoff;
	}

	@Override
	protected Parseable getParseable() {
		// Returns null when the list holds no payoff for this set; remove then throws
		// IndexOutOfBoundsException.
		final int idx = getIndex();
		return idx < list.size() ? list.get(idx) : null;
	}

	@Override
	protected void setParseable(final Parseable p) {
		final int idx = getIndex();
		if (idx < list.size()) {
			list.set(idx, (Payoff) p);
		} else {
			list.add((Payoff) p);
		}
	}

	@Override
	protected void resetParseable() {
		list.remove(getIndex());
	}

	public int getSet() {
		return set;
	}

}
