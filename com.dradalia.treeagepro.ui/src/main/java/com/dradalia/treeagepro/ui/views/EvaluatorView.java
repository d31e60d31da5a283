/*
 * A workbench view where the user types an expression, evaluates it against the selected tree
 * node, and reads the formatted result or error text. createPartControl builds a vertical sash
 * with the expression editor above the result area, and a formula-editor group in a second column.
 * The toolbar actions created in makeContributions do the formatting and evaluation. Evaluation
 * finds the analysis node for the selected edit part's tree path, runs a NodeEvaluator on it, and
 * keeps the raw value in the result field; the matrix button later hands that value to a non-modal
 * table dialog. Node changes toggle these controls and refresh the context label.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.parser.util.ASTFormatter;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FormulaEditorGroup;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public final class EvaluatorView extends TreeNodeSelectionViewPart {

	/**
	 * Raw value of the last evaluation, read by showResultAsMatrix. It is set to null when
	 * evaluation reports error details, and a node change does not reset it.
	 */
	private Object result;

    @Override
    protected NotificationFilter createFilter() {
        // Lets through only changes to a tree element's label, which is the node data
        // handleNodeChange shows in the context label.
        return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_ELEMENT__LABEL); 
    }

	private Label nodeLabel;
	private Button matrixButton;
	private Text resultLabel;
	private SashForm sashForm;
	private FormulaEditorGroup formulaEditor;
	private TextViewer txtExpression;
	private Composite rightSide;

	private Action formatAction;
	private Action evaluateAction;
	private Action nodeActionAction;

    /**
     * Non-modal dialog that shows an evaluation result as a grid with row and column headers
     * numbered from 1. It converts the result to strings once, in the constructor, and can copy
     * them as tab-separated text.
     */
    private static final class EvaluationResultAsMatrixDialog extends Dialog {

        /**
         * Each matrix row is one report item, and groupIndex returns 0 for every row index.
         */
        private record MatrixReportItem(List<String> row) implements ReportItem {
            @Override
            public int groupIndex(int rowIndex) {
                return 0;
            }
        }

        private final Point size;
        private final Point location;
        /**
         * Rows of display strings. After the constructor every row has the same length, and
         * getColumns relies on that when it sizes the columns from the first row.
         */
        private final List<List<String>> matrix;

        private EvaluationResultAsMatrixDialog(Text resultLabel, Object result, NumericFormatting nf) {
            super(resultLabel.getShell());
            // Clears the application-modal bit so the view stays usable while the dialog is open.
            // setBlockOnOpen(false) makes open() return at once.
            setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL);
            setBlockOnOpen(false);

            // An Object[] result gives one row per element: a nested Object[] element gives a row
            // of its items, and any other element gives a one-cell row. For example, a result
            // {{1,2},3} gives a two-cell row and a one-cell row.
            if (result instanceof Object[] array) {
                // Collected into an ArrayList because the padding loop below replaces rows in
                // place, and the list from toList() cannot be modified.
                matrix = Stream.of(array)
                    .map(a -> {
                        if (a instanceof Object[] a2) {
                            return Stream.of(a2)
                                    .map(o2 -> EvaluationHelper.evaluationResultToString(o2, nf))
                                    .toList();
                        } else {
                            return List.of(EvaluationHelper.evaluationResultToString(a, nf));
                        }})
                    .collect(Collectors.toCollection(ArrayList::new));
                
                // Legalize matrix
                int maxColumnCount = matrix.stream()
                    .mapToInt(List::size)
                    .max()
                    .getAsInt();
                
                // Pads each shorter row with empty strings up to the widest row; in the example
                // above the one-cell row becomes the formatted 3 followed by "". The max above
                // needs at least one row: an empty array result makes getAsInt throw
                // NoSuchElementException.
                for (int i = 0; i < matrix.size(); i++) {
                    if (matrix.get(i).size() < maxColumnCount) {
                        // Copies the row first, because rows built with Stream.toList() or List.of
                        // are unmodifiable.
                        ArrayList<String> row = new ArrayList<>(matrix.get(i));
                        row.addAll(Collections.nCopies(maxColumnCount - matrix.get(i).size(), ""));
                        matrix.set(i, row);
                    }
                }
            } else {
                // Any result that is not an array becomes a single 1x1 cell.
                matrix = List.of(List.of(EvaluationHelper.evaluationResultToString(result, nf)));
            }
            
            // The dialog matches the result box's width, with a fixed height of 300 pixels. Its
            // top-left corner is converted from the parent's coordinates to display coordinates,
            // which getInitialLocation returns as is.
            Rectangle bounds = resultLabel.getBounds();
            this.size = new Point(bounds.width, 300);
            this.location = resultLabel.getParent().toDisplay(bounds.x, bounds.y);
        }
        
        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Matrix Viewer");
        }
        
        @Override
        protected Point getInitialLocation(Point initialSize) {
            return location;
        }
        
        @Override
        protected Point getInitialSize() {
            return size;
        }
        
        @Override
        protected boolean isResizable() {
            return true;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // The copy button uses id -1, which Dialog.buttonPressed maps to neither OK nor
            // Cancel. Pressing it only runs copyToClipboard and leaves the dialog open.
            createButton(parent, -1, "Copy to Clipboard", false).addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> copyToClipboard()));
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            
            // The same column list feeds the column accessor, the data layer and the column-header
            // provider, so all three agree on the column count.
            List<ReportColumn<MatrixReportItem>> columns = getColumns();
            
            NatTableUtil.NatTableColumnAccessor columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
            
            DataLayer dataLayer = NatTableUtil.createDataLayer(
                    matrix.stream()
                        .map(MatrixReportItem::new)
                        .toList(),
                    columnAccessor,
                    columns);
            
            // The row-header provider numbers the rows from 1 up to the matrix size.
            NatTable natTable = NatTableUtil.createSimpleFlatTable(
                    area, 
                    new NatTableUtil.NatTableColumnHeaderDataProvider(columns), 
                    new MatrixRowHeaderDataProvider(matrix.size()), 
                    dataLayer, 
                    columnAccessor,
                    Optional.empty(), 
                    true);
            
            natTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
            natTable.setBackground(area.getBackground());
            
            return area;
        }

        /**
         * One column per cell of the first row, headed "1", "2" and so on. Column i reads cell i
         * of each row, which depends on the constructor having padded every row to the same
         * length.
         */
        private List<ReportColumn<MatrixReportItem>> getColumns() {
            return IntStream.range(0, matrix.getFirst().size())
                    .mapToObj(i -> new ReportColumn<MatrixReportItem>(Integer.toString(i + 1), 0, m -> m.row().get(i)))
                    .toList();
        }
        
        /**
         * Joins the cells with tabs and ends every row but the last with a newline. For example,
         * [["1","2"],["3",""]] gives "1\t2\n3\t".
         */
        private void copyToClipboard() {
            StringBuilder s = new StringBuilder();
            
            for (int i = 0; i < matrix.size(); i++) {
                List<String> row = matrix.get(i);
                
                String joined = row.stream()
                        .collect(Collectors.joining("\t", "", i < matrix.size() - 1 ? "\n" : ""));
                
                s.append(joined);
            }

            ClipboardUtil.copyTextData(s.toString());
        }

        /**
         * Single-column row header that labels row index i as i+1. Writes are ignored.
         */
        private static final class MatrixRowHeaderDataProvider implements IDataProvider {

            private final int rows;

            private MatrixRowHeaderDataProvider(int rows) {
                this.rows = rows;
            }
            
            @Override
            public Object getDataValue(int columnIndex, int rowIndex) {
                return Integer.toString(rowIndex + 1);
            }
            
            @Override
            public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
                // do nothing
            }
            
            @Override
            public int getColumnCount() {
                return 1;
            }
            
            @Override
            public int getRowCount() {
                return rows;
            }
        }
    }

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only selections coming from an editor or the Explorer view reach handleSelectionChange;
		// selections from other parts leave the current node as it is.
		if (!(part instanceof IEditorPart || part instanceof Explorer))
			return;

        handleSelectionChange(selection);
	}

	@Override
	protected void makeContributions(IActionBars actionBars) {		
    	formatAction = new FormatAction();    	
    	
    	// Evaluate starts disabled, and handleNodeSet enables it once a non-null node is set.
    	evaluateAction = new EvaluateAction();
    	evaluateAction.setEnabled(false);

    	nodeActionAction = new NodeActionAction();      	
    	
    	actionBars.getToolBarManager().add(formatAction);	
    	actionBars.getToolBarManager().add(evaluateAction);
    	actionBars.getToolBarManager().add(nodeActionAction);	
    	actionBars.getToolBarManager().add(new ViewHelpAction(ViewsHelpContants.EVALUATOR));
	}
	
	@Override
	public void createPartControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, ViewsHelpContants.EVALUATOR);

        // Two columns: the sash with the expression and result goes in the first, and the
        // formula-editor group (rightSide) in the second.
        GridLayout layout = new GridLayout(2, false);
		parent.setLayout(layout);
        // Runs on every resize. For example, 600x400 pixels gives two columns with the formula
        // group beside the sash, while 400x600 gives one column with it stacked below.
        parent.addControlListener(ControlListener.controlResizedAdapter(e -> {
            // two columns if the view is at least 500 pixels wide and not taller than wide, otherwise one column
            layout.numColumns = parent.getSize().x >= 500 && parent.getSize().x >= parent.getSize().y ? 2 : 1;
        }));
        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		sashForm = new SashForm(parent, SWT.VERTICAL | SWT.NULL);
		sashForm.setLayout(new GridLayout(1, false));
		sashForm.setLayoutData(GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).grab(true, true).create());
		// Hidden until handleNodeSet receives a non-null node.
		sashForm.setVisible(false);

        Composite upperComposite = new Composite(sashForm, SWT.NONE);
        upperComposite.setLayout(new GridLayout(1, false));

        Composite lowerComposite = new Composite(sashForm, SWT.NONE);
        lowerComposite.setLayout(new GridLayout(2, false));

        // The expression area gets two thirds of the height and the result area one third.
        sashForm.setWeights(new int [] {2, 1});

		Label expressionLabel = new Label(upperComposite, SWT.NONE);
        expressionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		expressionLabel.setText(Messages.dlg_Evaluator_expression);

        txtExpression = DialogUtilities.createTextViewer(upperComposite,
                SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        txtExpression.getTextWidget().setLayoutData(gd);

        txtExpression.getTextWidget().setTabs(4);
        // Shift+Space is swallowed, so it inserts nothing into the expression.
        txtExpression.getTextWidget().addVerifyKeyListener(event -> {
            if ((event.keyCode == SWT.SPACE) && ((event.stateMask & SWT.SHIFT) != 0))
                event.doit = false;
        });

        final KeyStroke formatKeyStroke = KeyStrokeUtil.getFormatKeyStroke();
        final KeyStroke indentKeyStroke = KeyStrokeUtil.getIndentKeyStroke();
        txtExpression.getTextWidget().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Plain Enter with no modifier evaluates instead of inserting a newline, unless a
                // content-assist session is open. Enter with a modifier falls through to the
                // key-binding checks below.
                if (((event.keyCode == SWT.CR) || (event.keyCode == SWT.KEYPAD_CR)) && (event.stateMask == SWT.NONE) && !formulaEditor.isAssistSessionOn()) {
                    event.doit = false;
                    evaluateAction.run();
                } else {
                    // Converts the key event to a KeyStroke so it can be compared with the
                    // configured format and indent bindings.
                    KeyStroke key = SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(event));
                    if (formatKeyStroke.equals(key)) {
                        formatAction.run();
                    } else if (indentKeyStroke.equals(key)) {
                        // The indent key inserts a literal tab at the caret and then moves the
                        // caret one place so it sits after the tab. doit=false stops the key from
                        // being handled again.
                        txtExpression.getTextWidget().insert("\t");
                        txtExpression.getTextWidget().setCaretOffset(txtExpression.getTextWidget().getCaretOffset() + 1);
                        event.doit = false;
                    }
                }
            }
        });
        // Each caret move re-highlights matching parentheses.
        txtExpression.getTextWidget().addCaretListener(event -> performHighlighting());
        
        nodeLabel = new Label(lowerComposite, SWT.NONE);
        nodeLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        nodeLabel.setText(Messages.dlg_Evaluator_NoNodeIsSelected);
        
        matrixButton = new Button(lowerComposite, SWT.PUSH);
        matrixButton.setText("Show as Matrix");
        matrixButton.setImage(Activator.getDefault().getImage("icons/etool16/matrix.png"));
        matrixButton.setEnabled(false);
        matrixButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showResultAsMatrix()));
        
        // A read-only Text rather than a Label, so long results and multi-line error details can
        // be scrolled and selected. It spans both columns, under the node label and the matrix
        // button.
        resultLabel = new Text(lowerComposite, SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY |  SWT.BORDER);
        resultLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        resultLabel.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
        resultLabel.setTabs(10);
        resultLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
        
        rightSide = new Composite(parent, SWT.NONE);
        rightSide.setLayout(new GridLayout());
        rightSide.setLayoutData(GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT).grab(true, true).create());

		// Built with the node selected at creation time; handleNodeChange passes it each later
		// node.
		formulaEditor = new FormulaEditorGroup(rightSide, getSelectedNode(), null, null, true, false, false);
        formulaEditor.setTextViewer(txtExpression, false);
	}

    /**
     * Passes the stored raw result rather than the displayed text, so an array result keeps its
     * row and column structure. The numbers are formatted with the selected node's document
     * settings.
     */
    private void showResultAsMatrix() {
        TreeDocumentProxy treeDocumentProxy =
                TreeDocumentProxy.getAdapter(getSelectedNodeEditPart().getSemanticNode().getDocument());
        
        EvaluationResultAsMatrixDialog dialog =
                new EvaluationResultAsMatrixDialog(resultLabel, result, treeDocumentProxy.getNumericFormatting());
        dialog.open();
    }

	private void performHighlighting() {
		// Deferred with asyncExec so restyling happens after the caret event. All style ranges are
		// cleared first, so only the parenthesis highlight remains.
		sashForm.getDisplay().asyncExec(() ->  {
			StyledText widget = txtExpression.getTextWidget();
			widget.setStyleRange(null);
			FormulaEditor.highlightParenthesis(widget);
		});
	}

    @Override
    protected void handleNodeSet(TreeNode node) {
        // The actions are toggled outside the disposal checks below.
        evaluateAction.setEnabled(node != null);
        
        // Skips widget updates once the view's controls have been disposed.
        if (!sashForm.isDisposed()) {
            // A new node clears the shown result and disables the matrix button, but the result
            // field keeps its old value until the next evaluation.
            matrixButton.setEnabled(false);
            resultLabel.setText("");
            
            sashForm.setVisible(node != null);
            
            // Reuses handleNodeChange to push the node into the formula editor and refresh the
            // context label.
            handleNodeChange(node, null);
        }
        
        if (!rightSide.isDisposed()) {
            rightSide.setVisible(node != null);
        }
        
        nodeActionAction.setEnabled(node != null);
    }

    @Override
    protected void handleNodeChange(TreeNode node, Notification msg) {
        formulaEditor.setNode(node);
        
        if (node != null) {
            // The nz result is compared with the empty string, and a blank label shows the
            // unnamed-node message.
            String label = StringUtil.nz(node.getLabelTrimmed());
            
            if (label.equals("")) {
                label = Messages.dlg_Evaluator_UnnamedNode;
            }
            
            nodeLabel.setText(NLS.bind(Messages.dlg_Evaluator_Context, label));
        } else {
            nodeLabel.setText(Messages.dlg_Evaluator_NoNodeIsSelected);
        }
    }

	@Override
	public void setFocus() {
		// Refreshes the formula groups on every focus. Keyboard focus moves to the expression only
		// while the sash is visible, that is, while a node is set.
		formulaEditor.updateGroups();
		if (sashForm != null && sashForm.isVisible() && txtExpression != null) {
			txtExpression.getTextWidget().setFocus();
		}
	}

    private final class FormatAction extends Action {
        FormatAction() {
            super("Format");
            setToolTipText("Format" + " (" + KeyStrokeUtil.getFormatKeyStroke().format() + ")");
        }

        @Override
        public void run() {
            // Parses the trimmed text with the document's numeric formatting and replaces it with
            // the formatted AST. When parsing yields null, the text is left unchanged.
            String source = txtExpression.getDocument().get();

            if (StringUtil.isEmpty(source)) {
                return;
            }

            TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(getSelectedNodeEditPart().getSemanticNode().getDocument());
            NumericFormatting nf = proxy.getNumericFormatting();
            
            ASTNode ast = Parser.parseWithFormattingGuarded(source.trim(), nf);
            
            if (ast != null) {
                txtExpression.getDocument().set(ASTFormatter.format(ast));
            }
        }
    }

    /**
     * Not final because NodeActionAction extends it; the constructor that takes a text lets that
     * subclass supply its own label.
     */
    private class EvaluateAction extends Action {
        public EvaluateAction(String text) {
            super(text);
        }

        private EvaluateAction() {
            super(Messages.dlg_Evaluator_Evaluate);
            setImageDescriptor(Activator.getImageDescriptor("icons/etool16/evaluator.png"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/evaluator.png"));
        }

        @Override
        public void run() {
            String expression = txtExpression.getDocument().get();

            if (StringUtil.isEmpty(expression)) {
                return;
            }

            // The selected edit part provides both the tree path and the document whose proxy
            // resolves the analysis node and its proxy.
            TreeNodeEditPart treeNodePart = getSelectedNodeEditPart();

            CalculationErrorData errorData = null;

            try {
                Deque nabl = TreeEditUtil.getTreePath(treeNodePart, true);

                TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(treeNodePart.getSemanticNode().getDocument());

				AnalysisNode parent = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(proxy, nabl);
				IAnalysisNodeProxy parentProxy = TreeNodeProxyUtilities.getAnalysisNodeProxyByTreePath(proxy, nabl);

                parent.setCalcReq(null);

                NodeEvaluator evaluator = new NodeEvaluator(parent, treeNodePart.getSemanticNode(), parentProxy);
                // Stored in the field so the matrix dialog can show the raw value later.
                result  = evaluator.evaluate(expression);
                
                String resultStr = EvaluationHelper.evaluationResultToString(result, proxy.getNumericFormatting());
                // The matrix button is enabled only when the result has a non-empty string form.
                matrixButton.setEnabled(!resultStr.isEmpty());
                resultLabel.setText(resultStr);

                // Evaluation errors can come back as error data on the evaluator, or thrown inside
                // a WrappedNodeException that carries the same kind of data.
                errorData = evaluator.getErrorData();
            } catch (WrappedException.WrappedNodeException e) {
                errorData = e.getErrorData();
    		} catch (Exception e) {
    			// Any other exception is only logged, and the method returns before the error
    			// display below.
    			LoggingUtil.getLog().error("", e);
    			return;
    		}

            // The error text replaces the result only when there are details. An error with empty
            // details leaves whatever was displayed; after a WrappedNodeException, that is the
            // previous result text.
            if ((errorData != null) && errorData.isError()) {
                if (errorData.getErrorDetails().length() > 0) {
                    result = null;
                    matrixButton.setEnabled(false);
                    resultLabel.setText(Messages.dlg_Evaluator_ErrorWhileEvaluatingExpression);
                    resultLabel.append("\n");
                    
                    // Line terminators are normalized to "\n" before the details are appended.
                    String text = StringUtil.replaceLineTerminators(errorData.getErrorDetails(), "\n");
                    text = text.replace("\r\n", "\n");
                    resultLabel.append(text);
                }
            }

        }
    }

    /**
     * Evaluates the fixed expression "_node_action" by overwriting the editor text and running the
     * inherited evaluation, so the user's typed expression is replaced.
     */
    private final class NodeActionAction extends EvaluateAction {
        private NodeActionAction() {
            super(Messages.cmd_Evaluator_evaluateNodeAction);
            setImageDescriptor(Activator.getImageDescriptor("icons/etool16/nodeaction.png"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/nodeaction.png"));
        }

        @Override
        public void run() {
            txtExpression.getDocument().set("_node_action");
            super.run();
        }
    }
}
