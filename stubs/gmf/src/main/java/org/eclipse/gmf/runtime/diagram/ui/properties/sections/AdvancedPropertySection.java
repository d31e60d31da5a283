// Stand-in for GMF's AdvancedPropertySection: a tabbed section holding a property sheet page on the selected objects, their property
// sources from the properties service
package org.eclipse.gmf.runtime.diagram.ui.properties.sections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.services.properties.PropertiesService;
import org.eclipse.gmf.runtime.emf.ui.properties.sections.UndoableModelPropertySheetEntry;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.IPropertySourceProvider;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class AdvancedPropertySection extends AbstractModelerPropertySection {
	protected PropertySheetPage page;

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPage) {
		super.createControls(parent, tabbedPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		page = new PropertySheetPage();
		UndoableModelPropertySheetEntry root = new UndoableModelPropertySheetEntry(OperationHistoryFactory.getOperationHistory());
		root.setPropertySourceProvider(getPropertySourceProvider());
		page.setRootEntry(root);
		page.createControl(composite);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, 0);
		data.height = 100;
		data.width = 100;
		page.getControl().setLayoutData(data);
	}

	protected IPropertySourceProvider getPropertySourceProvider() {
		return PropertiesService.getInstance();
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		List<Object> objects = new ArrayList<>();
		if (selection instanceof IStructuredSelection ss) {
			for (Object o : ss.toList()) {
				Object e = unwrap(o);
				objects.add(e != null ? e : o);
			}
		}
		if (page != null) {
			page.selectionChanged(part, new StructuredSelection(objects));
		}
	}

	@Override
	public void refresh() {
		if (page != null) {
			page.refresh();
		}
	}

	@Override
	public boolean shouldUseExtraSpace() {
		return true;
	}

	@Override
	public void dispose() {
		if (page != null) {
			page.dispose();
			page = null;
		}
		super.dispose();
	}

}
