package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Property descriptor for a Parseable held directly in a structural feature of the context object
 */
public class ParseableSimplePropertyDescriptor extends ParseablePropertyDescriptor {

    private final EStructuralFeature feature;

    public ParseableSimplePropertyDescriptor(final EObject context, final EStructuralFeature feature,
            final String displayName) {
        // The feature doubles as the property id, so descriptors for the same feature share an id.
        super(feature, displayName, context);
        this.feature = feature;
    }

    @Override
    protected FormulaEditor.FormulaEditorContext getContextType() {
        return feature.equals(TreePackage.Literals.TREE_NODE__PROB) //
                ? FormulaEditor.FormulaEditorContext.PROBABILITY : FormulaEditor.FormulaEditorContext.UNKNOWN;
    }

    @Override
    protected Parseable createParseable() {
        // Only the probability feature can get a new Parseable, a Probability. For other features
        // a non-null value can be set only when a Parseable is already present.
        if (feature.equals(TreePackage.Literals.TREE_NODE__PROB)) {
            return TreeFactory.eINSTANCE.createProbability();
        }
        return null;
    }

    @Override
    public String getCategory() {
        return Messages.dlg_NodeProperties_BasicInfo;
    }

    @Override
    protected Parseable getParseable() {
        return (Parseable) getContext().eGet(feature);
    }

    @Override
    protected void setParseable(final Parseable value) {
        getContext().eSet(feature, value);
    }

    @Override
    protected void resetParseable() {
        getContext().eUnset(feature);
    }
}
