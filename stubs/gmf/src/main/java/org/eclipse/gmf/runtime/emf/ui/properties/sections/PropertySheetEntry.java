// Stand-in for GMF's PropertySheetEntry: a property sheet row for the values of one property across the selected objects, with child
// rows for the properties of its (editable) value; editing a row hands the new value up to its parent (valueChanged)
package org.eclipse.gmf.runtime.emf.ui.properties.sections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySheetEntryListener;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class PropertySheetEntry extends EventManager implements IPropertySheetEntry {
	protected Object[] values = new Object[0];
	protected Map<Object, IPropertySource> sources = new HashMap<>();
	protected Object editValue;
	protected PropertySheetEntry parent;
	protected IPropertySourceProvider propertySourceProvider;
	protected IPropertyDescriptor descriptor;
	protected CellEditor editor;
	protected String errorText;
	protected PropertySheetEntry[] childEntries;

	private final ICellEditorListener cellEditorListener = new ICellEditorListener() {
		@Override
		public void applyEditorValue() {
			PropertySheetEntry.this.applyEditorValue();
		}

		@Override
		public void cancelEditor() {
			setErrorText(null);
		}

		@Override
		public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			setErrorText(newValidState ? null : editor.getErrorMessage());
		}
	};

	@Override
	public void addPropertySheetEntryListener(IPropertySheetEntryListener listener) {
		addListenerObject(listener);
	}

	@Override
	public void removePropertySheetEntryListener(IPropertySheetEntryListener listener) {
		removeListenerObject(listener);
	}

	@Override
	public void applyEditorValue() {
		// An invalid editor value returns here without setting the error text, and a valid one
		// does not clear it; the real class sets the editor's error message in the first case and
		// clears it in the second.
		if (editor == null || !editor.isValueValid()) {
			return;
		}
		Object newValue = editor.getValue();
		boolean changed = false;
		for (Object v : values) {
			Object old = getEditValueOf(v);
			if (old == null ? newValue != null : !old.equals(newValue)) {
				changed = true;
			}
		}
		if (changed) {
			setValue(newValue);
		}
	}

	private Object getEditValueOf(Object value) {
		IPropertySource source = getPropertySource(value);
		return source == null ? value : source.getEditableValue();
	}

	/** Sets the new value on every selected object (through the parent's property sources). */
	protected void setValue(Object newValue) {
		for (int i = 0; i < values.length; i++) {
			values[i] = newValue;
		}
		editValue = newValue;
		if (parent != null) {
			parent.valueChanged(this);
		}
		fireValueChanged();
	}

	/** A child's value changed: write it into this entry's objects. */
	protected void valueChanged(PropertySheetEntry child) {
		for (int i = 0; i < values.length; i++) {
			IPropertySource source = getPropertySource(values[i]);
			if (source != null) {
				source.setPropertyValue(child.getDescriptor().getId(), child.getEditValue(i));
			}
		}
		if (parent != null) {
			parent.valueChanged(this);
		}
	}

	/** The descriptors common to all selected objects, in the first object's order. */
	protected List<?> computeMergedPropertyDescriptors() {
		if (values.length == 0) {
			return new ArrayList<>();
		}
		Map<Object, IPropertyDescriptor> merged = new LinkedHashMap<>();
		IPropertySource first = getPropertySource(values[0]);
		if (first == null) {
			return new ArrayList<>();
		}
		for (IPropertyDescriptor d : first.getPropertyDescriptors()) {
			merged.put(d.getId(), d);
		}
		for (int i = 1; i < values.length; i++) {
			IPropertySource s = getPropertySource(values[i]);
			Map<Object, IPropertyDescriptor> other = new HashMap<>();
			if (s != null) {
				for (IPropertyDescriptor d : s.getPropertyDescriptors()) {
					other.put(d.getId(), d);
				}
			}
			merged.keySet().removeIf(id -> other.get(id) == null || !other.get(id).isCompatibleWith(merged.get(id)));
		}
		return new ArrayList<>(merged.values());
	}

	protected PropertySheetEntry[] createChildEntries(int numberOfChildren) {
		return new PropertySheetEntry[numberOfChildren];
	}

	protected PropertySheetEntry createChildEntry() {
		return new PropertySheetEntry();
	}

	private void buildChildEntries() {
		List<?> descriptors = computeMergedPropertyDescriptors();
		childEntries = createChildEntries(descriptors.size());
		for (int i = 0; i < descriptors.size(); i++) {
			PropertySheetEntry child = createChildEntry();
			child.parent = this;
			child.descriptor = (IPropertyDescriptor) descriptors.get(i);
			child.propertySourceProvider = propertySourceProvider;
			child.refreshValues();
			childEntries[i] = child;
		}
	}

	/** Re-reads the values of this entry from its parent's objects. */
	protected void refreshValues() {
		if (parent == null) {
			return;
		}
		Object[] parentValues = parent.getValues();
		Object[] newValues = new Object[parentValues.length];
		for (int i = 0; i < parentValues.length; i++) {
			IPropertySource source = parent.getPropertySource(parentValues[i]);
			newValues[i] = source == null ? null : source.getPropertyValue(descriptor.getId());
		}
		setValues(newValues);
	}

	protected void refreshFromRoot() {
		if (parent == null) {
			refreshChildEntries();
		} else {
			parent.refreshFromRoot();
		}
	}

	private void refreshChildEntries() {
		if (childEntries != null) {
			for (PropertySheetEntry e : childEntries) {
				e.refreshValues();
				e.refreshChildEntries();
			}
		}
	}

	@Override
	public void setValues(Object[] objects) {
		values = objects == null ? new Object[0] : objects;
		sources = new HashMap<>();
		editValue = values.length == 0 ? null : getEditValueOf(values[0]);
		if (childEntries != null) {
			for (PropertySheetEntry e : childEntries) {
				e.dispose();
			}
			childEntries = null;
		}
		if (editor != null) {
			editor.setValue(editValue);
		}
		fireChildEntriesChanged();
		fireValueChanged();
	}

	public Object[] getValues() {
		return values;
	}

	protected Object getEditValue(int index) {
		Object value = values[index];
		IPropertySource source = getPropertySource(value);
		return source == null ? value : source.getEditableValue();
	}

	protected IPropertySource getPropertySource(Object object) {
		if (object == null) {
			return null;
		}
		IPropertySource source = sources.get(object);
		if (source == null) {
			if (propertySourceProvider != null) {
				source = propertySourceProvider.getPropertySource(object);
			} else if (object instanceof IPropertySource s) {
				source = s;
			} else if (object instanceof org.eclipse.core.runtime.IAdaptable a) {
				source = a.getAdapter(IPropertySource.class);
			}
			if (source != null) {
				sources.put(object, source);
			}
		}
		return source;
	}

	public void setPropertySourceProvider(IPropertySourceProvider provider) {
		propertySourceProvider = provider;
	}

	public IPropertyDescriptor getDescriptor() {
		return descriptor;
	}

	protected PropertySheetEntry getParent() {
		return parent;
	}

	@Override
	public IPropertySheetEntry[] getChildEntries() {
		if (childEntries == null) {
			buildChildEntries();
		}
		return childEntries;
	}

	@Override
	public boolean hasChildEntries() {
		return childEntries != null ? childEntries.length > 0 : !computeMergedPropertyDescriptors().isEmpty();
	}

	@Override
	public String getCategory() {
		return descriptor == null ? null : descriptor.getCategory();
	}

	@Override
	public String getDescription() {
		return descriptor == null ? null : descriptor.getDescription();
	}

	@Override
	public String getDisplayName() {
		return descriptor == null ? "" : descriptor.getDisplayName();
	}

	@Override
	public String[] getFilters() {
		return descriptor == null ? null : descriptor.getFilterFlags();
	}

	@Override
	public Object getHelpContextIds() {
		return descriptor == null ? null : descriptor.getHelpContextIds();
	}

	@Override
	public Image getImage() {
		ILabelProvider p = descriptor == null ? null : descriptor.getLabelProvider();
		return p == null ? null : p.getImage(editValue);
	}

	@Override
	public String getValueAsString() {
		if (editValue == null) {
			return "";
		}
		ILabelProvider p = descriptor == null ? null : descriptor.getLabelProvider();
		String text = p == null ? editValue.toString() : p.getText(editValue);
		return text == null ? "" : text;
	}

	@Override
	public CellEditor getEditor(Composite parentComposite) {
		if (editor == null && descriptor != null) {
			editor = descriptor.createPropertyEditor(parentComposite);
			if (editor != null) {
				editor.addListener(cellEditorListener);
			}
		}
		if (editor != null) {
			editor.setValue(editValue);
			setErrorText(editor.getErrorMessage());
		}
		return editor;
	}

	@Override
	public String getErrorText() {
		return errorText;
	}

	protected void setErrorText(String text) {
		errorText = text;
		for (Object l : getListeners()) {
			((IPropertySheetEntryListener) l).errorMessageChanged(this);
		}
	}

	@Override
	public void resetPropertyValue() {
		if (parent == null) {
			return;
		}
		for (Object v : parent.getValues()) {
			IPropertySource source = parent.getPropertySource(v);
			if (source != null && source.isPropertySet(descriptor.getId())) {
				source.resetPropertyValue(descriptor.getId());
			}
		}
		refreshFromRoot();
	}

	@Override
	public void dispose() {
		if (editor != null) {
			editor.dispose();
			editor = null;
		}
		if (childEntries != null) {
			for (PropertySheetEntry e : childEntries) {
				e.dispose();
			}
		}
	}

	protected void fireValueChanged() {
		for (Object l : getListeners()) {
			((IPropertySheetEntryListener) l).valueChanged(this);
		}
	}

	protected void fireChildEntriesChanged() {
		for (Object l : getListeners()) {
			((IPropertySheetEntryListener) l).childEntriesChanged(this);
		}
	}
}
