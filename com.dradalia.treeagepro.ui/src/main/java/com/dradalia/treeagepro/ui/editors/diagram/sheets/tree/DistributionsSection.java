/*
 * Configures the distributions property section: ten columns, their cell editors, sorting by
 * index, and the model changes that trigger a refresh. Column 8 holds a per-node resampling check
 * box and is shown only when a single diagram node is selected, which setInput decides on each
 * selection. The column label, the cell editors and the hard-coded column indexes all rely on the
 * column order built in getColumns.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import static com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.COLOR1;

import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.dialogs.DistributionsDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst.TreeType;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.JFaceTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor.ColumnDescriptor.Editor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;

import java.util.stream.Stream;

import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPart;

public class DistributionsSection extends AbstractTreeElementsSection {

	/**
	 * True when the selection is empty or null, or its first element is not a diagram node,
	 * meaning the section shows the whole tree's distributions.
	 */
	private boolean isTree;

	@Override
	protected TreeType getTreeType() {
		return TreeType.DISTRIBUTIONS_TREE;
	}
	
	@Override
	public ColumnDescriptor[] getColumns() {
		
		// Ten columns at positions 0 to 9: Index, Name, Type, Mean, Range, Sampling Rate,
		// Description, Category, node resampling and Debug. configureEditor and setInput address
		// cell editors and columns by these positions.
		Stream.Builder<ColumnDescriptor> builder = Stream.builder();
		
		int indexCol = 70;
		builder.add(new ColumnDescriptor(null, "Index", COLOR1, indexCol, Editor.TEXT));
		
		int nameCol = 125;
		builder.add(new ColumnDescriptor(null, "Name", COLOR1, nameCol, Editor.TEXT));
		
		int typeCol = 100;
		builder.add(new ColumnDescriptor(null, "Type", COLOR1, typeCol, Editor.CHECK_BOX));
		
		int meanCol = 100;
		builder.add(new ColumnDescriptor(null, "Mean", COLOR1, meanCol, Editor.TEXT));
		
		int rangeCol = 150;
		builder.add(new ColumnDescriptor(null, "Range", COLOR1, rangeCol, Editor.TEXT));
		
		int samplingCol = 125;
		builder.add(new ColumnDescriptor(null, "Sampling Rate", COLOR1, samplingCol, Editor.CHECK_BOX));
		
		int descCol = 150;
		builder.add(new ColumnDescriptor(null, "Description", COLOR1, descCol, Editor.TEXT));
		
		int catCol = 125;
		builder.add(new ColumnDescriptor(null, "Category", COLOR1, catCol, Editor.COMBO));
		
		int resamplingCol = 200;
		// The header text comes from resamplingAtNodeLabel and is empty unless a single node is
		// selected.
		builder.add(new ColumnDescriptor(null, resamplingAtNodeLabel(), COLOR1, resamplingCol, Editor.COMBO));
		
		int debugCol = 70;
		builder.add(new ColumnDescriptor(null, "Debug", COLOR1, debugCol, Editor.CHECK_BOX));
		
		return builder.build().toArray(ColumnDescriptor[]::new);
	}

	@Override
	protected TreeElement findElement(String string) {
		// Resolves a dropped name by asking the document for the distribution with that name.
		return getTreeDocument().findDistribution(string);
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		// Computed before the base setInput so the flag already matches this selection during the
		// base class's setup.
		isTree = selection == null || selection.isEmpty() || !(((IStructuredSelection)selection).getFirstElement() instanceof TreeNodeEditPart);
		super.setInput(part, selection);
		TreeViewer v = ((JFaceTreeElementsEditor)treeElementsEditor).getTreeViewer();
		boolean nodeDist = !isTree && !multipleNodes;
		// Slot 8 gets a check-box editor and 200 px width only for a single selected node;
		// otherwise it gets no editor and a width of 0, which hides the column.
		v.getCellEditors()[8] = nodeDist ? new CheckboxCellEditor(v.getTree()) : null;
		v.getTree().getColumn(8).setWidth(nodeDist ? 200 : 0);
	}

	@Override
	public NotificationFilter getFilter() {
		// A notification must pass the base filter and match one of the listed features or
		// notifier types; a rollback notification passes on its own.
		return super.getFilter()
				.and(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__DISTRIBUTIONS)
						.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__TABLES))
						.or(NotificationFilter.createFeatureFilter(
								TreePackage.Literals.TREE_NODE__RESAMPLED_DISTRIBUTIONS))
						.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_ELEMENT__CATEGORIES))
						.or(NotificationFilter.createFeatureFilter(TreePackage.Literals.CATEGORY__NAME))
						.or(NotificationFilter
								.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__CATEGORIES_ROOT)
								.or(NotificationFilter.createNotifierTypeFilter(Category.class))
								.or(NotificationFilter.createNotifierTypeFilter(DistributionSampler.class))
								.or(NotificationFilter.createNotifierTypeFilter(Table.class))
								.or(NotificationFilter.createNotifierTypeFilter(TableRow.class))
								.or(NotificationFilter.createNotifierTypeFilter(DistributionType.class))
								.or(NotificationFilter.createNotifierTypeFilter(DistributionSamplingRate.class))))
				.or(ROLLBACK);
	}
	
	private String resamplingAtNodeLabel() {
		// No label for whole-tree view, for several nodes, or when there is no node; otherwise the
		// node's trimmed label is bound into the message.
		if (isTree || multipleNodes || getTreeNode() == null) {
			return "";
		}
		String labelTrimmed = getTreeNode().getLabelTrimmed();
		return NLS.bind(Messages.dlg_DistributionsSection_resampleAtNode, labelTrimmed);
	}

	@Override
	public void openAddEditDialog(Object element) {
		// The element is cast to DistributionSampler before the dialog opens.
		new DistributionsDialog(getTreeDocument(), (DistributionSampler) element).open();
	}

	@Override
	public void configureEditor() {
		TreeViewer v = ((JFaceTreeElementsEditor)treeElementsEditor).getTreeViewer();
		Tree t = v.getTree();
		
		v.setColumnProperties(TreeSheetsConst.DISTRIBUTIONS_PROPERTIES);
		
		// Columns 3, 4 and 8 get no editor here; setInput fills slot 8 afterwards.
		CellEditor[] editors = new CellEditor[TreeSheetsConst.DISTRIBUTIONS_PROPERTIES.length];
		// The index cell uses an EMF data-type editor built from the index attribute's type, so
		// typed text is converted to that type.
		editors[0] = new PropertyDescriptor.EDataTypeCellEditor(TreePackage.eINSTANCE.getDistributionSampler_Index().getEAttributeType(), t);
		editors[2] = new TextCellEditor(t);
		editors[5] = new ComboBoxCellEditor(t, TreeSheetsConst.DIST_SAMPLING_RATE_TYPES);
		editors[1] = new TextCellEditor(t);
		editors[6] = new TextCellEditor(t);
		editors[7] = new TextCellEditor(t);
		// Values that are not Boolean are ignored, so the check box keeps its last state instead
		// of taking a non-boolean value.
		editors[9] = new CheckboxCellEditor(t) {
			@Override
			protected void doSetValue(Object value) {
				if (value instanceof Boolean) {
					super.doSetValue(value);
				}
			}
		};
		// Only editors that exist and have a control get the focus tracker.
		for (CellEditor editor : editors) {
			if (editor != null && editor.getControl() != null)
				ApplicationUtil.setFocusTracker(editor.getControl());
		}
		setFocusListeners(editors);

		v.setCellEditors(editors);

		v.setComparator(new ViewerComparator() {

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Samplers sort by ascending index, for example 3 before 7 since 3 - 7 = -4; any
				// other pair compares equal.
				if (e1 instanceof DistributionSampler && e2 instanceof DistributionSampler) {
					DistributionSampler d1 = (DistributionSampler) e1;
					DistributionSampler d2 = (DistributionSampler) e2;
					return d1.getIndex() - d2.getIndex();
				}
				return 0;
			}
		});
	}

}
