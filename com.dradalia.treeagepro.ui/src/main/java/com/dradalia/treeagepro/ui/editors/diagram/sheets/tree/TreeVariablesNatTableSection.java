/*
 * Supplies the variables sheet as a NatTable-based section: it describes thirteen columns, builds
 * a NatTableTreeElementsEditor over them, and finds elements by name among variables, then
 * functions. Model changes reach update() through getFilter, which accepts variable, function,
 * table, category and preference changes that pass the base filter, plus anything matching
 * ROLLBACK. update() enables or disables the controls around a rollback and schedules a refresh
 * when a value actually changed. It checks disposal both before posting and when the request runs.
 * Unlike the JFace trackers sheet, configureEditor does nothing here.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import static com.dradalia.model.tree.TreePackage.Literals.CATEGORY__NAME;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__CATEGORIES_ROOT;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__FUNCTIONS;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__ROOTS;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__VARIABLES;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_DOCUMENT__VARIABLE_SETS;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_ELEMENT__CATEGORIES;
import static com.dradalia.model.tree.TreePackage.Literals.TREE_PREFERENCES_SET;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.COLOR1;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.COLOR2;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.CHECK_BOX;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.COMBO;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.FORMULA;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor.TEXT;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.CALCULATED;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.CATEGORY;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.DEBUG;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.DESCRIPTION;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.NAME;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.PRESENTER_CAN_EDIT;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.ROOTDEF;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.SENS_HIGH;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.SENS_INTERVALS;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.SENS_LOW;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.SENS_TYPE;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.SHOWINTREE;
import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Type.TORNADO;
import static org.eclipse.emf.transaction.NotificationFilter.createFeatureFilter;
import static org.eclipse.emf.transaction.NotificationFilter.createNotifierTypeFilter;

import com.google.common.base.Objects;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.model.tree.event.RollbackNotification;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor;

import java.util.stream.Stream;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;

public class TreeVariablesNatTableSection extends AbstractTreeElementsSection {

    /**
     * Descriptors are collected in a Stream.Builder and returned as an array in insertion order.
     * Each carries a column Type, a header, a colour, a width and an editor kind. Calculated Value
     * is the only column passed a null editor kind.
     */
    @Override
    public ColumnDescriptor[] getColumns() {
        final Stream.Builder<ColumnDescriptor> builder = Stream.builder();

        builder.add(new ColumnDescriptor(NAME, "Name", COLOR1, 150, TEXT));
        builder.add(new ColumnDescriptor(ROOTDEF, "Root Definition", COLOR1, 200, FORMULA));
        builder.add(new ColumnDescriptor(DESCRIPTION, "Description", COLOR1, 200, TEXT));
        builder.add(new ColumnDescriptor(CALCULATED, "Calculated Value", COLOR2, 125, null));
        builder.add(new ColumnDescriptor(SHOWINTREE, "Show In Tree", COLOR2, 80, CHECK_BOX));
        builder.add(new ColumnDescriptor(DEBUG, "Debug", COLOR2, 80, CHECK_BOX));
        builder.add(new ColumnDescriptor(PRESENTER_CAN_EDIT, "Edit on Web", COLOR2, 100, CHECK_BOX));
        builder.add(new ColumnDescriptor(SENS_TYPE, "Range type", COLOR1, 80, COMBO));
        builder.add(new ColumnDescriptor(SENS_LOW, "Low value", COLOR1, 80, TEXT));
        builder.add(new ColumnDescriptor(SENS_HIGH, "High value", COLOR1, 80, TEXT));
        builder.add(new ColumnDescriptor(SENS_INTERVALS, "Intervals", COLOR1, 80, TEXT));
        builder.add(new ColumnDescriptor(TORNADO, "Tornado", COLOR1, 80, CHECK_BOX));
        builder.add(new ColumnDescriptor(CATEGORY, "Category", COLOR2, 150, COMBO));

        return builder.build().toArray(ColumnDescriptor[]::new);
    }

    /**
     * No JFace cell editors are installed, since createElementsEditor returns a NatTable editor.
     */
    @Override
    public void configureEditor() {
    }

    /**
     * The trailing .or(ROLLBACK) sits outside the and(), so rollback notifications pass even when
     * the base filter rejects them. update() relies on receiving them to toggle the controls.
     */
    @Override
    public NotificationFilter getFilter() {
        return super.getFilter().and(createFeatureFilter(TREE_DOCUMENT__VARIABLES)
                .or(createFeatureFilter(TREE_DOCUMENT__VARIABLE_SETS))
                .or(createFeatureFilter(TREE_DOCUMENT__FUNCTIONS))
                .or(createFeatureFilter(TREE_ELEMENT__CATEGORIES))
                .or(createFeatureFilter(CATEGORY__NAME))
                .or(createFeatureFilter(TREE_DOCUMENT__ROOTS))
                .or(createFeatureFilter(TREE_DOCUMENT__CATEGORIES_ROOT))
                .or(createNotifierTypeFilter(Variable.class))
                .or(createNotifierTypeFilter(VariableSet.class))
                .or(createNotifierTypeFilter(Function.class))
                .or(createNotifierTypeFilter(Category.class))
                .or(createNotifierTypeFilter(VariableDefinition.class))
                .or(createNotifierTypeFilter(DistributionSampler.class))
                .or(createNotifierTypeFilter(Table.class))
                .or(createNotifierTypeFilter(TableRow.class))
                .or(createNotifierTypeFilter(TableMissingRowColLookup.class))
                .or(createNotifierTypeFilter(TREE_PREFERENCES_SET))).or(ROLLBACK);
    }

    /**
     * Refreshes the editor right after the base class takes the new part and selection, so the
     * table shows the new input without waiting for a model notification.
     */
    @Override
    public void setInput(IWorkbenchPart part, ISelection selection) {
        super.setInput(part, selection);
        treeElementsEditor.refresh();
    }

    /**
     * Calls getColumns() each time, so the NatTable editor gets a freshly built descriptor array
     * along with a reference to this section.
     */
    @Override
    protected TreeElementsEditor createElementsEditor(Composite parent) {
        return new NatTableTreeElementsEditor(parent, getColumns(), this);
    }

    @Override
    protected TreeSheetsConst.TreeType getTreeType() {
        return TreeSheetsConst.TreeType.VARIABLES_TREE;
    }

    /**
     * Variables take precedence: findFunction is consulted only when findVariable returns null for
     * the name.
     */
    @Override
    protected TreeElement findElement(String name) {
        Variable variable = getTreeDocument().findVariable(name);
        return (variable == null) ? getTreeDocument().findFunction(name) : variable;
    }

    /**
     * A non-null selection that is not a Variable is cast to Function, so any other element type
     * throws ClassCastException. Null opens the dialog on the current document and tree node.
     */
    @Override
    public void openAddEditDialog(Object selectedElement) {
        final Dialog dialog;

        if (selectedElement != null) {
            if (selectedElement instanceof Variable) {
                dialog = new AddChangeVariableDialog((Variable) selectedElement);
            } else {
                dialog = new AddChangeVariableDialog((Function) selectedElement);
            }
        } else {
            dialog = new AddChangeVariableDialog(getTreeDocument(), getTreeNode(), true);
        }

        dialog.open();
    }

	/**
	 * Runs for each notification that passed getFilter. A RollbackNotification's new value is
	 * unboxed as started and handed to disableControls. It then falls through to the same equality
	 * check and refresh path as any other notification.
	 */
	@Override
	protected void update(final TransactionalEditingDomain domain, final Notification notification) {
		if (notification instanceof RollbackNotification) {
			boolean started = (Boolean) notification.getNewValue();
			disableControls(started);
		}
		// Objects.equal treats two nulls as equal, so an unchanged value ends here: a set from 5
		// to 5 is dropped, while 5 to 6 goes on to schedule a refresh.
		if (Objects.equal(notification.getOldValue(), notification.getNewValue())) return;
		if (!isDisposed()) {
			// The refresh is posted rather than run inline. Disposal is checked again inside the
			// request because the section can be disposed between posting and execution.
			postUpdateRequest(() -> {
				if (!isDisposed()) {
					refresh();
				}
			});
		}
	}

}
