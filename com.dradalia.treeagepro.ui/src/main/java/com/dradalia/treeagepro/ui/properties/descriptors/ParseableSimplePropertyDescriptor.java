/*
 * Binds a ParseablePropertyDescriptor to one structural feature of the context, and that feature
 * also serves as the property id. Get, set and reset map straight to eGet, eSet and eUnset on that
 * feature. The tree node probability feature is the special case: it gets the probability editor
 * context and a Probability instance on creation.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Property descriptor for a Parseable held directly in a structural feature of the context object
 */
public class ParseableSimplePropertyDescriptor extends ParseablePropertyDescriptor {

    private final EStructuralFeature feature;

    public ParseableSimplePropertyDescriptor(final EObject context, final EStructuralFeature feature,
            final String displayName) {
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
        // The probability feature gets a new Probability; other features a new Parseable of the
        // feature's own type.
        if (feature.equals(TreePackage.Literals.TREE_NODE__PROB)) {
            return TreeFactory.eINSTANCE.createProbability();
        }
        // For any other feature, the type must be an EClass whose instances are Parseable, or one
        // of the casts throws.
        return (Parseable) EcoreUtil.create((EClass) feature.getEType());
    }

    @Override
    public String getCategory() {
        return Messages.dlg_NodeProperties_BasicInfo;
    }

    @Override
    protected Parseable getParseable() {
        // Yields null when nothing is attached, which the base class shows as empty text and
        // treats as the create case on write.
        return (Parseable) getContext().eGet(feature);
    }

    @Override
    protected void setParseable(final Parseable value) {
        getContext().eSet(feature, value);
    }

    @Override
    protected void resetParseable() {
        // Called whenever the normalized text is null, so clearing the field unsets the feature
        // instead of storing an empty formula.
        getContext().eUnset(feature);
    }
}
