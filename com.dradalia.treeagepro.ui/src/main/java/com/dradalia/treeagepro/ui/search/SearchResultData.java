/*
 * Represents one match: an EObject, the ID of its String feature that matched, and optionally the
 * tree node the match was found under. Whether the match may be edited is decided once, in the
 * constructor. The accessors resolve the feature from its ID on every call and read its current
 * value, so they reflect later changes to the model. equals compares node, object and feature by
 * identity, which SearchResult.getSelection relies on when filtering.
 */
package com.dradalia.treeagepro.ui.search;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeElementImpl;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class SearchResultData {
    private final EObject eObject;
    private final int featureId;
    /**
     * Set in the constructor when the matched object is itself a TreeNode; otherwise
     * SearchQuery.run fills it with the node being visited.
     */
    private TreeNode node;
    boolean enabled;

    public SearchResultData(EObject eObject, int idx, String option) {
        this.featureId = idx;
        this.eObject = eObject;
        if (node == null && this.eObject instanceof TreeNode) {
            node = (TreeNode) eObject;
        }
        //Turn off edit for certain types
        EStructuralFeature f = eObject.eClass().getEStructuralFeature(idx);
        // Editing is allowed only for changeable String features on objects that are not
        // DistributionSampler, Variable, Table or Tracker, and never for feature 3 of a
        // VariableDefinition. A match on a Table, for instance, is listed but disabled.
        enabled = (f.isChangeable() && (eObject.eGet(f) instanceof String) && !(eObject instanceof DistributionSampler)
                && !(eObject instanceof Variable) && !(eObject instanceof Table) && !(eObject instanceof Tracker))
                && !(eObject instanceof VariableDefinition && featureId == 3);
    }

    public EObject getEObject() {
        return eObject;
    }

    public void setNode(TreeNode node) {
        this.node = node;
    }

    public TreeNode getNode() {
        return node;
    }

    public int getFeatureId() {
        return featureId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean newenabled) {
        enabled = newenabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SearchResultData) {
            SearchResultData other = ((SearchResultData) obj);
            // All three parts are compared by reference, so matches on the same feature of the
            // same object under different nodes are not equal.
            if (other.getNode() == node && other.getEObject() == eObject && other.getFeatureId() == featureId) {
                return true;
            }
            return false;
        }
        // For any other type this falls back to identity, which is always false here.
        return super.equals(obj);
    }

    @Override
    public String toString() {
        String s = "-";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature(featureId);
            // Produces "ClassName feature: value".
            s = eObject.eClass().getName() + " " + f.getName() + ": " + eObject.eGet(f).toString();
        }
        return s;
    }

    public String getName() {
        String s = "";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature(featureId);
            // Produces "ClassName_feature" without the value.
            s = eObject.eClass().getName() + "_" + f.getName();
        }
        return s;
    }

    public String getValueTrimmed() {
        String s = "";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature(featureId);
            // The cast assumes the stored feature holds a String, which searchEObject only records
            // for String values.
            s = TreeElementImpl.removeNewLines((String) eObject.eGet(f));
        }
        return s;
    }

    public Object getValue() {
        Object ret = "";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature(featureId);
            ret = eObject.eGet(f);
        }
        return ret;
    }

    public String getObjectName() {
        String s = "";
        if (eObject != null) {
            eObject.eClass().getEStructuralFeature("gh");
            s = eObject.eClass().getName();
        }
        return s;
    }

    /**
     * Uses the "name" feature, falling back to "nameID" (the model's and its files' names). Returns empty when the
     * class has neither.
     */
    public String getNameFeatureValue() {
        String s = "";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature("name");
            if (f == null) {
                f = eObject.eClass().getEStructuralFeature("nameID");
            }
            if (f == null) {
                return "";
            }
            // Reads the "name" feature if present, otherwise "nameID".
            s = eObject.eGet(f).toString();
        }
        return s;
    }

    public String getKeyFeatureValue() {
        String s = "";
        if (eObject != null) {
            EStructuralFeature f = eObject.eClass().getEStructuralFeature("key");
            if (f == null) {
                return "";
            }
            s = eObject.eGet(f).toString();
        }
        return s;
    }

    public String getContainerName() {
        String s = "";
        if (eObject != null) {
            // Gives the EClass name of the object's container, not a name value.
            s = eObject.eContainer().eClass().getName();
        }
        return s;
    }
}
