/*
 * Properties section built on the GMF advanced section that controls the order of property rows.
 * createControls installs a CustomPropertySheetEntry root and, by reflection, a sorter that treats
 * all entries as equal, so the order from computeMergedPropertyDescriptors reaches the page
 * unchanged. That method orders a single composite source's payoff and text descriptors by set
 * number and id, and a single tree node's descriptors by the display-name ranks in
 * ORDERED_PROPERTIES. setInput replaces selected diagram edit parts with their views' semantic
 * elements, and every entry refreshes its values after a value change.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.impl.TreeNodeImpl;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.properties.descriptors.CompositePropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.CustomEMFTextPropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.EMFCompositeSourcePropertyDescriptorEx;
import com.dradalia.treeagepro.ui.properties.descriptors.ParseableSimplePropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.PayoffListPropertyDescriptor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;
import org.eclipse.gmf.runtime.diagram.ui.properties.sections.AdvancedPropertySection;
import org.eclipse.gmf.runtime.emf.ui.properties.sections.PropertySheetEntry;
import org.eclipse.gmf.runtime.emf.ui.properties.sections.UndoableModelPropertySheetEntry;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheetSorter;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Variant of {@link AdvancedPropertySection} with a custom property order.
 *
 * @see AdvancedPropertySection
 */

public final class GeneralSection extends AdvancedPropertySection {

	/**
	 * Collection stores an ordered list of property that needs to be
	 * displayed for TreeNodeEditPart in "Properties" view.
	 *
	 */
	final static Map<String, Integer> ORDERED_PROPERTIES = getOrderedProperties();

	/**
	 * Ranks by display name, lower first; names not in the map are given rank 3 by getOrder, the
	 * same as Branch Comments.
	 */
	private static Map<String, Integer> getOrderedProperties(){

		Map<String, Integer> properties = new HashMap<>();

		properties.put("Label", 0);
		properties.put("Probability", 1);
		properties.put("Payoffs", 2);
		properties.put("Branch Comments", 3);
		// getOrder keeps this empty name for a descriptor it cannot name, so such rows rank 4,
		// after Branch Comments and before Name ID.
		properties.put("", 4);
		properties.put("Name ID", 5);

				return properties;
	}

	/**
     * Custom implementation of the property sheet entry.
     */
    @SuppressWarnings("deprecation")
	public static final class CustomPropertySheetEntry extends UndoableModelPropertySheetEntry {

		@Override
    	protected void valueChanged(UndoableModelPropertySheetEntry entry, ICommand cmd) {
    		// After the base handling of the change, customRefresh re-reads the values so the rows
    		// show the new model state.
    		super.valueChanged(entry, cmd);
    		customRefresh();
    	}

		@SuppressWarnings("unchecked")
		@Override
		protected List<?> computeMergedPropertyDescriptors() {

			List<?> list = super.computeMergedPropertyDescriptors();

	        // values is the base entry's array of selected objects; both orderings apply only when
	        // exactly one object is selected.
	        if(values.length == 1 && values[0] instanceof CompositePropertySource) {

				// Orders payoff descriptors by set number and text descriptors by id; any mixed
				// pair compares equal, and List.sort is stable, so such pairs keep their merged
				// order.
				list.sort((left, right) -> {
					if(left instanceof PayoffListPropertyDescriptor && right  instanceof PayoffListPropertyDescriptor ) {
						return ((PayoffListPropertyDescriptor)left).getSet() - ((PayoffListPropertyDescriptor)right).getSet();
					}
					if(left instanceof CustomEMFTextPropertyDescriptor && right  instanceof CustomEMFTextPropertyDescriptor ) {
						// The ids are cast to String, so text descriptors reaching this comparator
						// must have String ids.
						return ((String)((CustomEMFTextPropertyDescriptor)left).getId()).compareTo(((String)((CustomEMFTextPropertyDescriptor)right).getId()));
					}
					return 0;
				});
			}

	        if(values.length == 1 && values[0] instanceof TreeNodeImpl) {

				list.sort(new Comparator<Object>(){
					@Override
					public int compare(Object o1, Object o2) {

						// Sorts by rank; rows with equal ranks keep their merged order.
						return getOrder(o1).compareTo(getOrder(o2));
					}

					private Integer getOrder(Object object){
						// Stays empty if the descriptor is none of the four types or if reading
						// its name throws.
						String name = "";
						try {
							if(object instanceof EMFCompositeSourcePropertyDescriptorEx) {
								name = ((EMFCompositeSourcePropertyDescriptorEx)object).getItemDescriptor().getDisplayName(object);
							} else if(object instanceof ParseableSimplePropertyDescriptor) {
								name = ((ParseableSimplePropertyDescriptor)object).getDisplayName();
							} else if(object instanceof CompositePropertyDescriptor) {
								name = ((CompositePropertyDescriptor)object).getDisplayName();
							} else if(object instanceof CustomEMFTextPropertyDescriptor ) {
								name = ((CustomEMFTextPropertyDescriptor)object).getDisplayName();
							}
						} catch (Exception e) {
							//do nothing
						}
						// For example, Probability ranks 1, and any name missing from the map gets
						// 3.
						Integer priority = ORDERED_PROPERTIES.get(name);
						priority = priority == null ? 3 : priority;

						return priority;
					}
				});
	        }

			return list;
		}

		private void customRefresh() {
			// A child entry re-reads its values through its parent; the root has none, so it
			// rebuilds its values from each object's property source editable value.
			if (parent != null) {
				refreshValues();
			} else {
				Object[] values = getValues();
				Object[] copy = new Object[values.length];
				for (int i = 0; i < values.length; i++) {
					Object modelObject = values[i];
					copy[i] = getPropertySource(modelObject).getEditableValue();
				}
				setValues(copy);
			}
		}

		public CustomPropertySheetEntry(IOperationHistory history) {
			super(history);
		}

		@Override
		public void setValues(Object[] newValues) {
			super.setValues(newValues);

			// For a leaf entry with several selected objects, editValue survives only if it equals
			// every values[i] from index 1 on; the first mismatch clears it. With one object or
			// none it is left as the base set it.
			if (!hasChildEntries() && editValue != null) {
				if (values.length <= 1)
					return;
				for (int i = 1; i < values.length; i += 1) {
					if (!editValue.equals(values[i])) {
						editValue = null;
						return;
					}
				}
			}
		}

		/**
		 * Children are of the same class, so sorting, refresh and value merging apply at every
		 * level of the tree.
		 */
		protected PropertySheetEntry[] createChildEntries(int numberOfChildren) {
			return new CustomPropertySheetEntry[numberOfChildren];
		}

		protected PropertySheetEntry createChildEntry() {
			return new CustomPropertySheetEntry(getOperationHistory());
		}
	}

    @Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);

		CustomPropertySheetEntry root = new CustomPropertySheetEntry(OperationHistoryFactory.getOperationHistory());
		root.setPropertySourceProvider(getPropertySourceProvider());
		// page is the base section's property sheet page; the custom root replaces its default
		// root entry.
		page.setRootEntry(root);

		try {
			// setSorter is not public on PropertySheetPage, so it is found and called by
			// reflection. A comparator that always returns 0 keeps the entry order from
			// computeMergedPropertyDescriptors. If the lookup or call fails, the error is logged
			// and the page keeps its own sorter.
			Method setSorterDeclaredMethod = PropertySheetPage.class.getDeclaredMethod("setSorter", PropertySheetSorter.class);
			setSorterDeclaredMethod.setAccessible(true);
			setSorterDeclaredMethod.invoke(page, new PropertySheetSorter() {
				@Override
				public int compare(IPropertySheetEntry entryA, IPropertySheetEntry entryB) {
				    return 0;
				}
			});
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	public void setActionBars(IActionBars actionBars) {
		//do nothing
	}

	/**
	 * @see AdvancedPropertySection#setInput(IWorkbenchPart, ISelection)
	 */
    @Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// Empty or non-structured selections go to the base unchanged.
		if (!selection.isEmpty() && selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			List<Object> iList = new ArrayList<>(structuredSelection.size());
			for (Object object : structuredSelection) {
				Object transformedSelection = transformSelection(object);
				// Edit parts whose model is not a View yield null and are dropped, so the section
				// can get fewer objects than were selected, or none.
				if (transformedSelection != null) {
					iList.add(transformedSelection);
				}
			}
			super.setInput(part, new StructuredSelection(iList));
		} else {
			super.setInput(part, selection);
		}
	}

	private static Object transformSelection(Object object) {
		if (object instanceof EditPart) {
			EditPart editPart = (EditPart)object;
			// An edit part is replaced by the semantic element of its notation View; any other
			// object passes through as is.
			return editPart.getModel() instanceof View ? ((View)editPart.getModel()).getElement() : null;
		}
		return object;
	}
}
