/*
 * Lists a tree document's blendings in a sorted table and edits the selected one in a side panel.
 * createControls builds a sash whose left side holds a toolbar and the table, and whose right side
 * is a stack layout that swaps between a hint label and a BlendingParamsComposite. Selecting a row
 * stores its viewer index in activeIndex, and currentEntry turns that index back into the blending
 * the panel reads and writes. Every model change runs inside EMFUtil.doInTransaction. Copy and
 * paste exchange blendings through the active SubtreeClipboard, and pasting asks the user to
 * resolve name conflicts. createControls must run before setInput or refresh, because both use
 * tableViewer.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree;

import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.commands.ITreeElementsCopyPasteHandler;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.providers.EditDiagramGlobalActionHandler;
import com.dradalia.treeagepro.ui.editors.diagram.providers.SubtreeClipboard;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.AbstractModelListeningPropertySection;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.BlendingUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public final class BlendingsSection extends AbstractModelListeningPropertySection implements ITreeElementsCopyPasteHandler {

	private ToolItem itemAdd;
	private ToolItem itemRemove;
	private ToolItem itemCopy;
	private ToolItem itemPaste;
	private TableViewer tableViewer;
	private BlendingsSection.BlendingParamsComposite blendingParameters;
	/**
	 * Row index in the viewer's sorted order, not in the model list. It is -1 when the selection
	 * is empty and may point past the last row after a removal; currentEntry clamps it.
	 */
	private int activeIndex = 0;
	private static final String BLEND = "Blend between";
	private static final String TRANSITION = "Transition to";

	@Override
	protected String getErrorMessage() {
		// A null result means no error; otherwise the returned text describes the missing license
		// capability.
		return LicenseModeUtil.isActiveMaintenanceOrAnnual(false) ? null
				: "This feature requires a license with active maintenance";
	}

	@Override
	public NotificationFilter getFilter() {
		// Accepts notifications on the document's blendings feature or from any Blending notifier,
		// so list changes and edits to a single blending both pass.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_DOCUMENT__BLENDINGS)
				.or(NotificationFilter.createNotifierTypeFilter(Blending.class));
	}

	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		// The viewer gets the live EList itself, so a later refresh shows additions and removals
		// without setting the input again.
		tableViewer.setInput(getTreeDocument().getBlendings());
	}

	@Override
	public void refresh() {
		super.refresh();
		tableViewer.refresh();
		// deselectAll raises no selection event, so the selection is rebuilt from activeIndex.
		// getElementAt returns null for -1 or an index past the end, and in that case the table is
		// left with no selection.
		tableViewer.getTable().deselectAll();
		Object selection = tableViewer.getElementAt(activeIndex);
		if (selection != null) {
			// A programmatic setSelection fires the selection listeners, which update activeIndex,
			// the parameter panel and the toolbar buttons.
			tableViewer.setSelection(new StructuredSelection(selection));
		}
		refreshButtons();
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage tabbedPropertySheetPage) {
		super.createControls(parent, tabbedPropertySheetPage);

		SashForm sashForm = DialogUtilities.createSashForm(parent, SWT.HORIZONTAL);
		sashForm.setLayout(new GridLayout());
		// Chooses the sash orientation from the parent's aspect ratio. For example, an 800x400
		// parent gives HORIZONTAL with weights 3:2, and a 400x800 parent gives VERTICAL with 2:3,
		// so the table keeps the larger share only when the panes sit side by side. Weights and
		// layout are reset only when the orientation actually changes.
		sashForm.addControlListener(ControlListener.controlResizedAdapter(e -> {
			boolean horisontal = parent.getSize().x > parent.getSize().y;
			int orient = horisontal ? SWT.HORIZONTAL : SWT.VERTICAL;
			if (sashForm.getOrientation() != orient) {
				sashForm.setOrientation(orient);
				sashForm.setWeights(horisontal ? new int[] { 3, 2 } : new int[] { 2, 3 });
				sashForm.layout(true);
			}
		}));

		Composite leftComposite = new Composite(sashForm, SWT.NONE);
		leftComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 5).create());
		leftComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setDataComposite(leftComposite);
		ToolBar bar = DialogUtilities.createToolBar(leftComposite);
		itemAdd = DialogApplicationUtilities.createAddToolItem(bar, "Add new Blend or Transition");
		itemAdd.addSelectionListener((SimpleSelectionListener) () -> {
			// Tries Blending1, Blending2 and so on until the name is unique in the document. For
			// example, if Blending1 and Blending2 exist, the new one is Blending3.
			int currentId = 1;
			String name;
			while (true) {
				name = "Blending" + currentId;
				if (SemanticUtil.isUniqueNameVariableTrackerTableDist(getTreeDocument(), name, null)) {
					break;
				}
				currentId++;
			}
			EList<Blending> blendings = getTreeDocument().getBlendings();
			// The new blending starts with two curves, linear transition and three "0"
			// expressions, so every expression index the panel reads (0 to 2) exists.
			Blending blending = BlendingUtil.createBlending(false, name, 2,
					BlendingUtil.TransitionMethod.LINEAR, 0, new String[] { "0", "0", "0" });
			EMFUtil.doInTransaction(getTreeDocument(), true, () -> blendings.add(blending));
			tableViewer.refresh();
			// The viewer sorts by name, so the new row's position is found by scanning the rows
			// for its name. The scan assumes tableViewer.refresh has already added the row;
			// refresh then selects it.
			activeIndex = 0;
			while (!((Blending) tableViewer.getElementAt(activeIndex)).getName().equals(name)) {
				activeIndex++;
			}
			refresh();
		});
		itemRemove = DialogApplicationUtilities.createRemoveToolItem(bar, "Remove selected element");
		itemRemove.addSelectionListener((SimpleSelectionListener) () -> {
			// Selected indices are resolved to Blending objects before the transaction, because
			// the indices stop matching once the list changes. activeIndex is left as is, so
			// refresh selects whatever row now sits there, or nothing.
			List<Blending> list = IntStream.of(tableViewer.getTable().getSelectionIndices())
					.mapToObj(i -> (Blending) tableViewer.getElementAt(i)).collect(Collectors.toList());
			EMFUtil.doInTransaction(getTreeDocument(), true, () -> getTreeDocument().getBlendings().removeAll(list));
			refresh();
		});
		itemCopy = DialogApplicationUtilities.createCopyToolItem(bar, "Copy selected elements");
		itemCopy.addSelectionListener((SimpleSelectionListener) this::fireCopy);
		itemPaste = DialogApplicationUtilities.createPasteToolItem(bar, "Paste selected elements");
		itemPaste.addSelectionListener((SimpleSelectionListener) this::firePaste);

		Composite tableComp = new Composite(leftComposite, SWT.NONE);
		tableComp.setLayout(new GridLayout());
		tableComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// MULTI allows several rows to be copied or removed at once, while the parameter panel
		// follows the single index from getSelectionIndex.
		tableViewer = new TableViewer(tableComp,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Case-insensitive name order. This is why viewer indices differ from model list
				// indices, and why activeIndex always refers to the viewer.
				return ((Blending) e1).getName().compareToIgnoreCase(((Blending) e2).getName());
			}
		});
		// Keeps remove, copy and paste enablement in step with the selection. A second listener
		// below drives the parameter panel.
		tableViewer.addSelectionChangedListener(e -> refreshButtons());

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		createColumn("Name", 200, Blending::getName, Blending::setName);
		// Type 0 shows as a blend and every other value as a transition. The Type and Syntax
		// columns pass no setter, so they stay read-only.
		createColumn("Type", 150, b -> b.getType() == 0 ? BLEND : TRANSITION, null);
		createColumn("Syntax in Model", 300, BlendingUtil::getUsage, null);
		createColumn("Description", 300, Blending::getDescription, Blending::setDescription);

		Composite right = new Composite(sashForm, SWT.NONE);
		right.setLayout(new StackLayout());

		// Hint shown in the stack layout whenever no row is selected.
		Composite panel = DialogUtilities.createComposite(right);
		WidgetFactory.label(SWT.NONE).text("Select or create a blend/transition")
				.layoutData(GridDataFactory.fillDefaults().indent(20, 20).create()).create(panel);
		((StackLayout) right.getLayout()).topControl = panel;
		tableViewer.addSelectionChangedListener(e -> {
			if (!e.getStructuredSelection().isEmpty()) {
				// activeIndex must be set before updateParams, which reads the blending through
				// currentEntry.
				activeIndex = tableViewer.getTable().getSelectionIndex();
				if (blendingParameters == null) {
					// The parameter composite is created on the first selection and reused
					// afterwards.
					blendingParameters = new BlendingsSection.BlendingParamsComposite(right);
				}
				((StackLayout) right.getLayout()).topControl = blendingParameters;
				blendingParameters.updateParams();
			} else {
				activeIndex = -1;
				((StackLayout) right.getLayout()).topControl = panel;
			}
			right.layout();

		});
		// Initial weights match the horizontal layout that the resize listener would choose.
		sashForm.setWeights(new int[] { 3, 2 });
	}

	/**
	 * Adds one column. The getter supplies the cell text and the initial editor value. A null
	 * setter leaves the column without editing support, so only columns given a setter can be
	 * edited in place.
	 */
	private void createColumn(String title, int width, Function<Blending, String> getter,
			BiConsumer<Blending, String> setter) {
		TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
		if (getter != null) {
			column.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return getter.apply((Blending) element);
				}
			});
		}
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		if (setter != null) {
			column.setEditingSupport(new EditingSupport(tableViewer) {
				@Override
				protected void setValue(Object element, Object value) {
					// Skips the transaction when the edited text equals the current value, so
					// closing an editor without changes leaves the model untouched.
					if (!value.equals(getValue(element))) {
						EMFUtil.doInTransaction(getTreeDocument(), true,
								() -> setter.accept((Blending) element, value.toString()));
					}
				}

				@Override
				protected Object getValue(Object element) {
					return getter.apply((Blending) element);
				}

				@Override
				protected CellEditor getCellEditor(Object element) {
					// One TextCellEditor per column, created on first use and reused for every
					// row.
					if (editor == null) {
						editor = new TextCellEditor(tableViewer.getTable());
						ApplicationUtil.setFocusTracker(editor.getControl());
					}
					return editor;
				}

				private TextCellEditor editor;

				@Override
				protected boolean canEdit(Object element) {
					// Always true here, because editing support is attached only when setter is
					// non-null.
					return setter != null;
				}
			});
		}
	}

	private void refreshButtons() {
		// Remove and copy need at least one selected row. Paste depends only on the clipboard
		// contents.
		itemRemove.setEnabled(!tableViewer.getSelection().isEmpty());
		itemCopy.setEnabled(!tableViewer.getSelection().isEmpty());
		itemPaste.setEnabled(isPasteEnabled());
	}

	/**
	 * Returns the blending the parameter panel edits. An index past the end is clamped to the last
	 * row; for example, activeIndex 4 with 3 rows gives row 2. It returns null when the index is
	 * -1 or the table is empty.
	 */
	private Blending currentEntry() {
		int i = activeIndex;
		if (i >= tableViewer.getTable().getItemCount()) {
			i = tableViewer.getTable().getItemCount() - 1;
		}
		return i >= 0 ? (Blending) tableViewer.getElementAt(i) : null;
	}

	/**
	 * Radio groups, curve expressions and description bound to currentEntry. Every widget change
	 * writes to the model and then calls updateParams, which resyncs all widgets and shows or
	 * hides the groups that fit the blending's type.
	 */
	private final class BlendingParamsComposite extends Composite {
		/**
		 * Set while updateParams pushes model values into widgets, so the listeners that fire in
		 * response cannot start a nested update.
		 */
		private boolean updating;
		private final TextButtonControl[] expressions;
		private final Button type1;
		private final Button type2;
		private final Button interval2;
		private final Button interval3;
		private final Button methodLinear;
		private final Button methodBeta;
		private final Button adjustmentNo;
		private final Button adjustmentRight;
		private final Button timeTime;
		private final Button stageTime;
		private final Button customTime;
		private final Label errorLabel;
		private final Text description;

		private BlendingParamsComposite(Composite parent) {
			super(parent, SWT.NONE);
			setLayout(new GridLayout());
			setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.FILL_HORIZONTAL));
			// Four equal columns hold the five groups, so the fifth group wraps onto a second row.
			Composite panel = DialogUtilities.createComposite(this, 4, 1, 0, false, false);
			GridLayoutHelper.onGridLayout(panel).horizontalSpacing(7).columnsEqualWidth(true);
			// Shared template; each create() call returns a fresh layout for its group.
			GridLayoutFactory gl = GridLayoutFactory.swtDefaults().numColumns(2).margins(9, 7);
			Group g = new Group(panel, SWT.NONE);
			g.setText("Type:");
			g.setLayout(gl.create());
			g.setLayoutData(GridDataFactory.fillDefaults().create());
			// type1 stands for type 1 (transition) and type2 for type 0 (blend), the same coding
			// the Type column uses.
			type1 = DialogUtilities.createRadioButton(g, TRANSITION, false);
			type2 = DialogUtilities.createRadioButton(g, BLEND, true);

			g = new Group(panel, SWT.NONE);
			g.setText("Number of Curves:");
			g.setLayout(gl.create());
			g.setLayoutData(GridDataFactory.fillDefaults().create());
			interval2 = DialogUtilities.createRadioButton(g, "2", true);
			interval3 = DialogUtilities.createRadioButton(g, "3", false);

			g = new Group(panel, SWT.NONE);
			g.setText("Transition Method:");
			g.setLayout(gl.create());
			g.setLayoutData(GridDataFactory.fillDefaults().create());
			methodLinear = DialogUtilities.createRadioButton(g, "Linear", true);
			methodBeta = DialogUtilities.createRadioButton(g, "Beta", false);

			g = new Group(panel, SWT.NONE);
			g.setText("Adjustment:");
			g.setLayout(gl.create());
			g.setLayoutData(GridDataFactory.fillDefaults().create());
			adjustmentNo = DialogUtilities.createRadioButton(g, "No adjustment", true);
			adjustmentRight = DialogUtilities.createRadioButton(g, "Start from prior", false);

			g = new Group(panel, SWT.NONE);
			g.setText("Time Expression:");
			g.setLayout(gl.create());
			g.setLayoutData(GridDataFactory.fillDefaults().create());
			timeTime = DialogUtilities.createRadioButton(g, "_time", true);
			stageTime = DialogUtilities.createRadioButton(g, "_stage", false);
			customTime = DialogUtilities.createRadioButton(g, "inputTime", false);

			// Radio buttons also fire when they are deselected, so only the newly selected button
			// acts. Each branch writes only if the stored value differs. The codes written are
			// type 1 or 0, 2 or 3 curves, transition method 0 or 1, adjustment 0 or 2, and time
			// parameter 0, 1 or 2.
			SelectionListener listener = SelectionListener.widgetSelectedAdapter(e -> {
				Button b = (Button) e.widget;
				Blending blending = currentEntry();
				if (b.getSelection()) {
					EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
						if (b == type1 && blending.getType() != 1) {
							blending.setType(1);
						} else if (b == type2 && blending.getType() != 0) {
							blending.setType(0);
						} else if (b == interval2 && blending.getCurvesNumber() != 2) {
							blending.setCurvesNumber(2);
						} else if (b == interval3 && blending.getCurvesNumber() != 3) {
							blending.setCurvesNumber(3);
						} else if (b == methodLinear && BlendingUtil.getTransitionMethod(blending) != 0) {
							BlendingUtil.setTransitionMethod(blending, 0);
						} else if (b == methodBeta && BlendingUtil.getTransitionMethod(blending) != 1) {
							BlendingUtil.setTransitionMethod(blending, 1);
						} else if (b == adjustmentNo && BlendingUtil.getAdjustment(blending) != 0) {
							BlendingUtil.setAdjustment(blending, 0);
						} else if (b == adjustmentRight && BlendingUtil.getAdjustment(blending) != 2) {
							BlendingUtil.setAdjustment(blending, 2);
						} else if (b == timeTime && blending.getTimeParameter() != 0) {
							blending.setTimeParameter(0);
						} else if (b == stageTime && blending.getTimeParameter() != 1) {
							blending.setTimeParameter(1);
						} else if (b == customTime && blending.getTimeParameter() != 2) {
							blending.setTimeParameter(2);
						}
					});
					// Resyncs the panel so that groups and curve rows appear or disappear for the
					// new type or curve count.
					updateParams();
				}
			});
			type1.addSelectionListener(listener);
			type2.addSelectionListener(listener);
			interval2.addSelectionListener(listener);
			interval3.addSelectionListener(listener);
			methodLinear.addSelectionListener(listener);
			methodBeta.addSelectionListener(listener);
			adjustmentNo.addSelectionListener(listener);
			adjustmentRight.addSelectionListener(listener);
			timeTime.addSelectionListener(listener);
			stageTime.addSelectionListener(listener);
			customTime.addSelectionListener(listener);

			g = new Group(this, SWT.NONE);
			g.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			g.setLayout(gl.copy().numColumns(3).create());
			g.setText("Curves:");
			// All three expression rows are always built, so the grid's children run label, field
			// and button for rows one and two, then label and field for row three. updateParams
			// depends on this order.
			expressions = new TextButtonControl[3];
			for (int expressionIndex = 0; expressionIndex < 3; expressionIndex++) {
				// Effectively final copy of the loop index for the lambdas.
				int i = expressionIndex;
				WidgetFactory.label(SWT.NONE).text("Expression " + (i + 1) + ":")
						.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create()).create(g);
				expressions[i] = createTextButtonControl(g);
				expressions[i].setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				// Writes field i into expression list index i, so the blending needs at least i +
				// 1 expressions. The equality check also stops the value echoed by updateParams
				// from being written back.
				expressions[i].addTextModifyListener((TextEvent e) -> {
					Blending blending = currentEntry();
					String value = expressions[i].getValue();
					if (!blending.getExpressions().get(i).equals(value)) {
						EMFUtil.doInTransaction(getTreeDocument(), true, () -> blending.getExpressions().set(i, value));
						updateParams();
					}
				});
				// Only the first two rows get a move-down button; the last row has nothing below
				// it.
				if (i < 2) {
					WidgetFactory.button(SWT.PUSH)
							.image(Activator.getDefault().getImage("icons/etool16/down.png"))
							.layoutData(GridDataFactory.swtDefaults().align(SWT.LEFT, SWT.CENTER).create())
							.tooltip("Move the expression down").onSelect((SelectionEvent e) -> {
								Blending blending = currentEntry();
								// Swaps expression i with i + 1 inside one transaction. For
								// example, ["a","b","c"] with the first button pressed becomes
								// ["b","a","c"].
								EMFUtil.doInTransaction(getTreeDocument(), true, () -> {
									String t = blending.getExpressions().get(i);
									blending.getExpressions().set(i, blending.getExpressions().get(i + 1));
									blending.getExpressions().set(i + 1, t);
								});
								updateParams();
							}).create(g);
				}
			}
			Composite panel2 = DialogUtilities.createComposite(this, 1);
			description = DialogUtilities.createTextBoxAndLabel(panel2, "Description:", true);
			// Writes only when the text differs from the model, so text set by updateParams with
			// the same value opens no transaction.
			description.addModifyListener((ModifyEvent e2) -> {
				Blending blending = currentEntry();
				if (!blending.getDescription().equals(description.getText())) {
					EMFUtil.doInTransaction(getTreeDocument(), true,
							() -> blending.setDescription(description.getText()));
				}
			});
			ApplicationUtil.setFocusTracker(description);

			errorLabel = WidgetFactory.label(SWT.NONE)
					.layoutData(GridDataFactory.fillDefaults().indent(10, 10).create())
							.foreground(Display.getCurrent().getSystemColor(SWT.COLOR_RED))
					.create(this);

		}

		/**
		 * Each field gets formula content assist and the current document, so suggestions come
		 * from that document.
		 */
		private TextButtonControl createTextButtonControl(Composite container) {
			TextButtonControl control = new TextButtonControl(container, SWT.BORDER, SWT.NONE,
					FormulaEditor.FormulaEditorContext.UNKNOWN);
			control.setProcessor(new ParseableContentAssistProcessor(getTreeDocument()));
			control.setTreeDocument(getTreeDocument());
			ApplicationUtil.setFocusTracker(control.getTextControl());
			return control;
		}

		/**
		 * Hiding alone would keep the grid cell's space, so exclude also removes the control from
		 * layout. The control's layout data must be a GridData.
		 */
		private void excludeControl(Control control, boolean excluded) {
			control.setVisible(!excluded);
			((GridData) control.getLayoutData()).exclude = excluded;
		}

		/**
		 * A null text clears the label. The relayout lets the label resize to its new text.
		 */
		private void setError(String text) {
			if (text == null) {
				errorLabel.setText("");
			} else {
				errorLabel.setText(text);
			}
			layout();
		}

		/**
		 * Copies the current blending into every widget and then adjusts visibility. It returns
		 * early when re-entered or when no blending is selected; the finally block always clears
		 * the guard.
		 */
		private void updateParams() {
			if (updating) {
				return;
			}
			updating = true;
			try {
				setError(null);
				Blending blending = currentEntry();
				if (blending == null) {
					return;
				}
				boolean transition = blending.getType() == 1;
				int interval = blending.getCurvesNumber();
				type1.setSelection(transition);
				type2.setSelection(!transition);
				interval2.setSelection(interval == 2);
				interval3.setSelection(interval == 3);
				methodLinear.setSelection(
						BlendingUtil.getTransitionMethod(blending) == BlendingUtil.TransitionMethod.LINEAR.ordinal());
				methodBeta.setSelection(
						BlendingUtil.getTransitionMethod(blending) == BlendingUtil.TransitionMethod.BETA.ordinal());
				adjustmentNo.setSelection(
						BlendingUtil.getAdjustment(blending) == BlendingUtil.AdjustmentMethod.NO_ADJUSTMENT.ordinal());
				// Any adjustment other than no-adjustment shows as "Start from prior".
				adjustmentRight.setSelection(
						BlendingUtil.getAdjustment(blending) != BlendingUtil.AdjustmentMethod.NO_ADJUSTMENT.ordinal());
				timeTime.setSelection(blending.getTimeParameter() == 0);
				stageTime.setSelection(blending.getTimeParameter() == 1);
				customTime.setSelection(blending.getTimeParameter() == 2);
				// Only the first curvesNumber fields are synced. With two curves the third field
				// keeps its old text, but it is hidden.
				for (int i = 0; i < blending.getCurvesNumber(); i++) {
					if (!expressions[i].getValue().equals(blending.getExpressions().get(i))) {
						expressions[i].setValue(blending.getExpressions().get(i));
					}
				}
				// Skipped while the user is typing, so the cursor and edit are not reset by this
				// update.
				if (!description.isFocusControl()) {
					description.setText(blending.getDescription());
				}
				// The third expression row shows only for a blend with three curves. For example,
				// a transition with curvesNumber 3 still hides it.
				boolean threeCurves = !transition && blending.getCurvesNumber() == 3;
				Composite panel = expressions[0].getParent();
				// children 5..7: second move-down button and the third expression row
				for (int i = 5; i <= 7; i++) {
					excludeControl(panel.getChildren()[i], !threeCurves);
				}
				// Transitions hide the curve-count group, and blends hide the transition-method
				// group.
				excludeControl(interval2.getParent(), transition);
				excludeControl(methodBeta.getParent(), !transition);
				// Full relayout, because excluded controls change the grid's size.
				layout(true, true);
			} finally {
				updating = false;
			}

		}
	}

	@Override
	public boolean isCopyButtonEnabled() {
		return itemCopy.getEnabled();
	}

	@Override
	public boolean isPasteButtonEnabled() {
		return itemPaste.getEnabled();
	}

	/**
	 * True only when the active clipboard holds metadata with at least one blending.
	 */
	protected boolean isPasteEnabled() {
		SubtreeClipboard.PastingMetadata pastMetadata = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard()
				.getPastingMetadata();
		if (pastMetadata == null || pastMetadata.getBlendings().isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public void fireCopy() {
		// Stores the selected rows, with the document's active root node, in the shared subtree
		// clipboard. The buttons are then refreshed so paste can become enabled.
		List<Object> selected = Arrays.asList(tableViewer.getStructuredSelection().toArray());
		SubtreeClipboard.PastingMetadata metadata = new SubtreeClipboard.PastingMetadata(
				getTreeDocument().getActiveRootNode(), selected);
		EditDiagramGlobalActionHandler.getActiveSubtreeClipboard().setPastingMetadata(metadata);
		refreshButtons();
	}

	@Override
	public void firePaste() {
		// A missing clipboard entry makes paste do nothing. Otherwise the whole paste, including
		// the conflict dialog, runs in one transaction named "Paste command".
		SubtreeClipboard.PastingMetadata meta = EditDiagramGlobalActionHandler.getActiveSubtreeClipboard()
				.getPastingMetadata();
		if (meta == null) {
			return;
		}

		EMFUtil.doInTransaction(getTreeDocument(), "Paste command", true,
				() -> pasteElements(meta.getBlendings().values(), getTreeDocument().getBlendings()));
	}

	private boolean hasNameConflict(Blending blending) {
		// True when the name is already taken in the document, as judged by SemanticUtil.
		return !SemanticUtil.isUniqueNameVariableTrackerTableDist(getTreeDocument(), blending.getName(), null);
	}

	private boolean pasteElements(Collection<Blending> pastedCollection, List<Blending> list) {

		// Splits pasted blendings into conflicting and free names. Each side passes through a
		// TreeSet keyed on the lowercased name, so names that differ only in case collapse to the
		// first one seen, and each list comes out sorted. For example, pasting Alpha, alpha and
		// Beta, where Beta exists, gives free [Alpha] and conflicting [Beta].
		Map<Boolean, List<Blending>> separated = pastedCollection.stream().collect(Collectors.partitioningBy(
				this::hasNameConflict,
				Collectors.collectingAndThen(
						Collectors.toCollection(() -> new TreeSet<>(
								Comparator.comparing((Blending element) -> element.getName().toLowerCase()))),
						List::copyOf)));
		List<Blending> duplicates = separated.get(true);
		List<Blending> nonDuplicates = separated.get(false);

		if (!duplicates.isEmpty()) {
			List<String> pastingElemNames = duplicates.stream().map(Blending::getName).toList();
			List<String> nonDuplicatesElemNames = nonDuplicates.stream().map(Blending::getName).toList();
			List<String> existingElemNames = list.stream().map(Blending::getName).toList();
			List<TreeElementNameConflictDialog.TreeElementNameConflictAction> conflictsActions = TreeElementNameConflictDialog
					.showDialog(getPart().getSite().getShell(), "blending", pastingElemNames, nonDuplicatesElemNames,
							existingElemNames);
			// A null answer means the dialog was cancelled, and nothing is pasted, not even the
			// blendings without conflicts.
			if (conflictsActions == null) {
				return false;
			}

			// The dialog returns one action per conflicting name, in the same order. SKIP drops
			// the blending, RENAME adds a copy under the new name, and any other action replaces
			// the existing blending.
			for (int i = 0; i < duplicates.size(); ++i) {

				Blending element = duplicates.get(i);
				TreeElementNameConflictDialog.TreeElementNameConflictAction action = conflictsActions.get(i);
				if (action.type != AbstractTreeElementsEditor.TreeElementNameConflictActionType.SKIP) {
					pasteBlending(element,
							action.type == AbstractTreeElementsEditor.TreeElementNameConflictActionType.RENAME
									? action.newName
									: null,
							false);
				}
			}
		}

		// Blendings without conflicts are appended as copies, so the clipboard's objects never
		// become part of the document.
		getTreeDocument().getBlendings().addAll(EcoreUtil.copyAll(nonDuplicates));
		return true;
	}

	/**
	 * Always inserts a copy. With directlyAdd the copy is appended. With a null name it replaces,
	 * in place, the first blending whose name matches exactly (case-sensitive); if none matches,
	 * nothing is added. Otherwise the copy is renamed and appended.
	 */
	private void pasteBlending(Blending element, String name, boolean directlyAdd) {
		Blending element2 = EcoreUtil.copy(element);
		if (directlyAdd) {
			getTreeDocument().getBlendings().add(element2);
		} else if (name == null) {
			getTreeDocument().getBlendings().stream().filter(m -> m.getName().equals(element.getName())).findFirst()
					.ifPresent(m -> EcoreUtil.replace(m, element2));
		} else {
			element2.setName(name);
			getTreeDocument().getBlendings().add(element2);
		}

	}
}
