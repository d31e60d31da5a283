/*
 * Base for properties whose value is a Parseable formula object attached to a context EObject,
 * edited as text in a FormulaCellEditor with content assist. Subclasses decide where the Parseable
 * lives through createParseable, getParseable, setParseable and resetParseable, and they pick the
 * editor context type. This class turns the edited text into calls on those methods. Reads show
 * the Parseable's value text, or an empty string when none is attached, and writes normalize the
 * text first.
 */
package com.dradalia.treeagepro.ui.properties.descriptors;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public abstract class ParseablePropertyDescriptor extends PropertyDescriptor //
        implements ICompositeSourcePropertyDescriptor {

    /**
     * Also used as the content-assist scope, and cast to TreeNode in isReadOnly.
     */
    private final EObject context;
    private boolean readOnly;
    
    public ParseablePropertyDescriptor(final Object id, final String displayName, final EObject context) {
        super(id, displayName);
        this.context = context;
    }
    
    protected EObject getContext() {
        return context;
    }

    /**
     * Do not create cell editor for read-only property, otherwise it's possible to
     * change the value despite the read-only status
     */
    @Override
    public CellEditor createPropertyEditor(final Composite parent) {
        if (isReadOnly()) {
            return null;
        }
        FormulaCellEditor formulaCellEditor = new FormulaCellEditor(parent, getContextType());
        formulaCellEditor.setProcessor(new ParseableContentAssistProcessor(getContext()));
        return formulaCellEditor;
    }

    protected abstract FormulaEditor.FormulaEditorContext getContextType();
    
    @Override
    public boolean isReadOnly() {
        // Because of the cast, the context must be a TreeNode whenever the flag is false; with the
        // flag set, the short-circuit skips the cast.
        return readOnly || SemanticUtil.isInExternalSubtree((TreeNode) context);
    }

    @Override
    public void setReadOnly(final boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public Object getPropertyValue() {
        final Parseable parseable = getParseable();
        return parseable == null ? "" : StringUtil.nz(parseable.getValue()); //$NON-NLS-1$
    }

    @Override
    public void setPropertyValue(final Object value) {
        // Reset bypasses this check by calling doSet(null) directly, so a null value reaches doSet
        // only from resetPropertyValue.
        Assert.isLegal(value instanceof String, "Value must be string"); //$NON-NLS-1$
        doSet((String) value);
    }

    @Override
    public void resetPropertyValue() {
        doSet(null);
    }

    /**
     * Three outcomes: if the normalized text is null, resetParseable runs whether or not a
     * Parseable exists; if none is attached yet, one is created; otherwise the existing object is
     * updated in place. For example, "0.5" with nothing attached runs createParseable, then
     * setValue("0.5"), then setParseable.
     */
    private void doSet(final String value) {
        final Parseable parseable = getParseable();
        final String normalizedValue = StringUtil.normalize(value);
        if (parseable == null || normalizedValue == null) {
            if (normalizedValue == null) {
                resetParseable();
            } else {
                final Parseable newParseable = createParseable();
                // The value is set before attaching, so the object already carries its text when
                // setParseable stores it.
                newParseable.setValue(normalizedValue);
                setParseable(newParseable);
            }
        } else {
            parseable.setValue(normalizedValue);
        }
    }

    protected abstract Parseable createParseable();

    protected abstract Parseable getParseable();

    protected abstract void setParseable(Parseable value);
    
    protected abstract void resetParseable();
}
