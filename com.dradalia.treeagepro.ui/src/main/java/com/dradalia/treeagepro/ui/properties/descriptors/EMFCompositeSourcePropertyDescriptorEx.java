/*
 * Extends GMF's EMF composite-source property descriptor so that the property sheet shows FlexType
 * values by their display names. Its combo editors are built on a filtering subclass that keeps a
 * sensible selection while the user types a filter. It also trims string input typed into
 * data-type editors, makes tree-node properties read-only inside external subtrees, and locks
 * probability coherency when the node's flex type may not change. The unique flag decides whether
 * this descriptor may be merged with matching descriptors of other selected objects. The combo
 * editors, for choices and booleans alike, share getLabelProvider, so choices and edited values
 * are rendered the same way.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.ui.celleditor.ExtendedComboBoxCellEditor;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.gmf.runtime.emf.ui.properties.descriptors.EMFCompositeSourcePropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * EMF composite source property descriptor with filtered combo editors and
 * trimmed data type values
 *
 */
@SuppressWarnings("deprecation")
public final class EMFCompositeSourcePropertyDescriptorEx extends EMFCompositeSourcePropertyDescriptor {
    /**
     * When true, isCompatibleWith always returns false, so the property sheet never merges this
     * property with another selected object's descriptor and shows it only for a single selection.
     */
    private final boolean unique;

    public EMFCompositeSourcePropertyDescriptorEx(Object object, IItemPropertyDescriptor itemPropertyDescriptor, String category, boolean unique) {
        super(object, itemPropertyDescriptor, category);
        this.unique = unique;
    }

    @Override
    public ILabelProvider getLabelProvider() {
        // A fresh provider is built on each call. FlexType values go through SemanticUtil for
        // their display name; every other value falls back to LabelProvider's default text.
        return new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof FlexType) {
                    return SemanticUtil.getFlexTypeDisplayName((FlexType) element);
                }
                return super.getText(element);
            }
        };
    }

    @Override
    protected CellEditor createComboBoxCellEditor(Composite parent) {
        // Copies the choices into a new list handed to the filtering editor, which keeps it as its
        // original, unfiltered list.
        return new ExtendedComboBoxCellEditorEx(parent, new ArrayList<Object>(getChoiceOfValues()), getLabelProvider());
    }

    @Override
    protected CellEditor createBooleanCellEditor(Composite parent) {
        // Booleans are offered as a two-entry combo, FALSE then TRUE, instead of a checkbox, so
        // they get the same filtering editor and label provider as other choices.
        List<Boolean> items = Arrays.asList(Boolean.FALSE, Boolean.TRUE);
        return new ExtendedComboBoxCellEditorEx(parent, items, getLabelProvider());
    }

    @Override
    public boolean isReadOnly() {
        // The checks run in order: the base class's read-only state wins, then any node in an
        // external subtree is locked entirely, and only then is probability coherency judged on
        // its own.
        if (super.isReadOnly()) {
            return true;
        }
        if (getObject() instanceof TreeNode) {
            if (SemanticUtil.isInExternalSubtree((TreeNode) getObject())) {
                return true;
            }
            // Identifies the probability coherency property by comparing the feature name with the
            // descriptor id; that property is read-only exactly when SemanticUtil says the node's
            // flex type cannot be changed.
            if (TreePackage.eINSTANCE.getTreeNode_ProbCoherency().getName().equals(itemPropertyDescriptor.getId(getObject()))) {
                return !SemanticUtil.canChangeFlexType((TreeNode) getObject());
            }
        }
        return false;
    }

    /**
     * Features are compared by identity and categories by equality, with null matching only null.
     * Two descriptors on the same feature, both with a null category, are compatible; if one has
     * null and the other "Misc", they are not.
     */
    public boolean isCompatibleWith(IPropertyDescriptor anotherProperty) {
        if (unique) {
            return false;
        }
        if (this == anotherProperty) {
            return true;
        } else if (anotherProperty instanceof EMFCompositeSourcePropertyDescriptor) {
            EMFCompositeSourcePropertyDescriptor anotherEMFProperty = (EMFCompositeSourcePropertyDescriptor) anotherProperty;
            if (getFeature() == anotherEMFProperty.getFeature()) {
                if (getCategory() == null) {
                    return anotherEMFProperty.getCategory() == null;
                }
                return getCategory().equals(anotherEMFProperty.getCategory());
            }
        }
        return false;
    }

    @Override
    protected CellEditor createDataTypeCellEditor(Composite parent) {
        // Only a structural feature whose type is an EDataType gets an editor; in any other case
        // this returns null, so no data-type editor is created.
        Object feature = itemPropertyDescriptor.getFeature(object);
        if (feature instanceof EStructuralFeature) {
            EClassifier eType = ((EStructuralFeature) feature).getEType();
            if (eType instanceof EDataType) {
                return new PropertyDescriptor.EDataTypeCellEditor((EDataType) eType, parent) {
                    @Override
                    public Object doGetValue() {
                        Object value = super.doGetValue();
                        // String values are trimmed before they are committed, so typing "  0.5 "
                        // stores "0.5"; values of other types pass through unchanged.
                        return value instanceof String ? ((String) value).trim() : value;
                    }
                };
            }
        }
        return null;
    }

    /**
     * The final true passed to the superclass is its sorted flag, which refreshItems hands on to
     * createItems.
     */
    private static final class ExtendedComboBoxCellEditorEx extends ExtendedComboBoxCellEditor {
        /**
         * Remembers the value that was current when a filter matched nothing, so clearing the
         * filter can bring it back.
         */
        private Object previousSelectedValue;

        private ExtendedComboBoxCellEditorEx(Composite parent, List<?> items, ILabelProvider labelProvider) {
            super(parent, items, labelProvider, true);
        }

        /**
         * Rebuilds the visible items from a copy of originalList, which createItems narrows by
         * filterText and labels. Nothing changes unless the narrowed list differs from the one
         * already shown, so typing that keeps the same matches leaves the combo alone.
         */
        protected void refreshItems(String filterText) {
            CCombo combo = (CCombo) getControl();
            if (combo != null && !combo.isDisposed()) {
                List<Object> filteredList = new ArrayList<Object>(originalList);
                String[] strings = createItems(filteredList, labelProvider, filterText, sorted);
                if (!filteredList.equals(list)) {
                    Object value = getValue();
                    list = filteredList;
                    combo.setItems(strings);
                    // Hides the combo while the filter leaves no items, instead of showing an
                    // empty list.
                    combo.setVisible(strings.length > 0);
                    // Keeps the current value if it still matches. Otherwise, with an empty filter
                    // it restores previousSelectedValue when one exists, and else selects the
                    // first match. For example, the filter "ab" over [Abc, Abd, Xyz] with Xyz
                    // selected switches the selection to Abc.
                    if (list.contains(value)) {
                        setValue(value);
                    } else if (!list.isEmpty()) {
                        if (filterText.isEmpty() && previousSelectedValue != null) {
                            setValue(previousSelectedValue);
                        } else {
                            setValue(list.get(0));
                        }
                    } else if (value != null) {
                        // No item matches, so the selection is not changed; the current value is
                        // saved for a later refresh with an empty filter.
                        previousSelectedValue = value;
                    }
                }
            }
        }
    }
}
