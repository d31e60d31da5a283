/*
 * A workbench view where the user types a formula and evaluates it in the context of the node
 * selected in a tree editor or the Explorer view. createPartControl builds a vertical sash and a
 * side composite. The sash holds the expression editor above and the context label and read-only
 * result below. The side composite holds a formula editor group that works on the same text
 * viewer. handleNodeSet reacts to a new node by enabling actions, showing or hiding the panes and
 * clearing the result, while handleNodeChange re-titles the context label. The toolbar actions
 * either reformat the text or evaluate it against the selected edit part's analysis node, showing
 * the result or the error details.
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
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.parser.util.ASTFormatter;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.FormulaEditorGroup;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Deque;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class Evaluator
	extends TreeNodeSelectionViewPart
{
	/**
	 * Shows either the no-node message or the context message built from the selected node's
	 * title.
	 */
	private Label nodeLabel;
	
	/**
	 * Read-only text that receives either the evaluation result or the error message followed by
	 * its details.
	 */
	private Text resultLabel;
	
	/**
	 * Hidden until a node is selected; its disposal state guards the widget updates in
	 * handleNodeSet.
	 */
	private SashForm sashForm;
	
	/**
	 * Shares txtExpression; its assist-session state decides whether a plain Enter evaluates or is
	 * left to content assist.
	 */
	private FormulaEditorGroup formulaEditor;

	private TextViewer txtExpression;
	
	/**
	 * Second column of the parent layout, holding the formula editor, and shown only while a node
	 * is selected.
	 */
	private Composite rightSide;


	@Override
	protected NotificationFilter createFilter()
	{
		// Limits the model notifications this view reacts to to tree element label changes, the
		// only node data the context label displays.
		return NotificationFilter.createFeatureFilter(TreePackage.Literals.TREE_ELEMENT__LABEL);
	}
	
	/**
	 * The three actions are created in makeContributions, so they are null until the toolbar is
	 * contributed.
	 */
	private Action formatAction;
	
	private Action evaluateAction;
	
	/**
	 * Evaluates the fixed formula "_node_action" instead of the user's text.
	 */
	private Action nodeActionAction;
	
	@Override
	public void selectionChanged(
		IWorkbenchPart part,
		ISelection selection)
	{
		// Only selections coming from editors or the Explorer view change the evaluation context;
		// selections in any other part leave it as it was.
		if (part instanceof IEditorPart || part instanceof Explorer)
		{
			handleSelectionChange(selection);
		}
	}
	
	
	@Override
	protected void makeContributions(IActionBars bars)
	{
		formatAction = new FormatAction();
		evaluateAction = new EvaluateAction();
		// Evaluate stays disabled until handleNodeSet receives a non-null node.
		evaluateAction.setEnabled(false);
		nodeActionAction = new NodeActionAction();

		bars.getToolBarManager().add(formatAction);
		bars.getToolBarManager().add(evaluateAction);
		bars.getToolBarManager().add(nodeActionAction);
	}
	

	@Override
	public void createPartControl(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
			parent, ViewsHelpContants.EVALUATOR);

		// Two columns put the sash and the formula editor side by side.
		parent.setLayout(
			new GridLayout(2, false));
		
		// Stack the two halves vertically when the view is narrow or taller than wide
		parent.addControlListener(ControlListener.controlResizedAdapter(e -> {
			// For example, a width of 400 gives one column, 800 by 600 gives two, and 800 by 900
			// gives one.
			if ((parent.getSize().x < 500) || (parent.getSize().x < parent.getSize().y))
			{
				((GridLayout) parent.getLayout()).numColumns = 1;
			}
			else
			{
				((GridLayout) parent.getLayout()).numColumns = 2;
			}
		}));
		parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		sashForm = new SashForm(
			parent,
			SWT.VERTICAL);

		sashForm.setLayout(
			new GridLayout(1, false));

		sashForm.setLayoutData(
			GridDataFactory.fillDefaults().hint(100, -1).grab(true, true).create());
		
		// Shown by handleNodeSet only once a node is selected.
		sashForm.setVisible(false);
		
		final Composite left = new Composite(sashForm, SWT.NONE);
		left.setLayout(new GridLayout(1, false));
		
		final Composite right = new Composite(sashForm, SWT.NONE);
		right.setLayout(new GridLayout(1, false));
	
		// The expression half gets two thirds of the sash height and the result half one third.
		sashForm.setWeights(new int[] { 2, 1});
	
	
		final Label expressionLabel = new Label(left, SWT.NONE);
		expressionLabel.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, false));
		expressionLabel.setText(
			Messages.dlg_Evaluator_expression);

		txtExpression = new TextViewer(
			left,
			SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);

		txtExpression.setDocument(
			new Document());

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		txtExpression.getTextWidget().setLayoutData(
			gd);
		
		txtExpression.getTextWidget().setTabs(
			4);
		txtExpression.getTextWidget().addVerifyKeyListener(event -> {
			// Shift+Space is consumed before it reaches the text, so it inserts nothing.
			if (event.keyCode == ' ' && (event.stateMask & SWT.SHIFT) != 0)
			{
				event.doit = false;
			}
		});
		
		KeyStroke formatKeyStroke = KeyStrokeUtil.getFormatKeyStroke();
		KeyStroke indentKeyStroke = KeyStrokeUtil.getIndentKeyStroke();
		txtExpression.getTextWidget().addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// A plain Enter with no modifier evaluates instead of inserting a line break,
				// unless a content assist session is open. Shift+Enter and other modified Enter
				// keys still insert a new line.
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && e.stateMask == SWT.NONE && !formulaEditor.isAssistSessionOn())
				{
					e.doit = false;
					evaluateAction.run();
				}
				else
				{
					// The event is converted with its unmodified character so it can be compared
					// with the configured format and indent key strokes.
					KeyStroke keyStroke = SWTKeySupport.convertAcceleratorToKeyStroke(SWTKeySupport.convertEventToUnmodifiedAccelerator(e));
					if (formatKeyStroke.equals(keyStroke))
					{
						formatAction.run();
					}
					else if (indentKeyStroke.equals(keyStroke))
					{
						// The tab is inserted at the caret and the caret is moved one past it.
						// Clearing doit stops the widget's own handling of the key.
						txtExpression.getTextWidget().insert("\t");
						txtExpression.getTextWidget().setCaretOffset(txtExpression.getTextWidget().getCaretOffset() + 1);
						e.doit = false;
					}
				}
			}
		});

		nodeLabel = new Label(right, SWT.NONE);
		nodeLabel.setLayoutData(
			new GridData(SWT.FILL, SWT.FILL, true, false));
		nodeLabel.setText(
			Messages.dlg_Evaluator_NoNodeIsSelected);

		resultLabel = new Text(
			right,
			SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);

		resultLabel.setBackground(
			Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		resultLabel.setTabs(
			10);

		resultLabel.setLayoutData(
			new GridData(GridData.FILL_BOTH));
		
		// Created directly in the parent, outside the sash, so it occupies the second grid column.
		this.rightSide = new Composite(parent, SWT.NONE);
		this.rightSide.setLayout(new GridLayout());
		this.rightSide.setLayoutData(GridDataFactory.fillDefaults().hint(100, -1).grab(true, true).create());
		// Built with whatever node is selected at creation time, possibly null, then bound to
		// txtExpression so its helpers edit the same text.
		this.formulaEditor = new FormulaEditorGroup(rightSide, this.getSelectedNode(), null, null, true, false, false);
		this.formulaEditor.setTextViewer(txtExpression, false);
	}
	
	
	@Override
	protected void handleNodeSet(TreeNode selectedNode)
	{
		// Evaluate is enabled exactly when a node is present.
		evaluateAction.setEnabled(selectedNode != null);
		
		//in case the parent is already disposed
		if (!sashForm.isDisposed())
		{
			// Clears the previous node's result so it is not shown against the new context.
			resultLabel.setText(
				"");
			
			sashForm.setVisible(selectedNode != null);
			// Reuses handleNodeChange to pass the node to the formula editor and update the
			// context label.
			handleNodeChange(selectedNode, null);
		}
		
		
		if (!rightSide.isDisposed())
		{
			this.rightSide.setVisible(selectedNode != null);
		}
		
		nodeActionAction.setEnabled(selectedNode != null);
	}

	
	@Override
	protected void handleNodeChange(
		TreeNode selectedNode,
		Notification notification)
	{
		// The node is passed even when it is null, so the editor also learns that there is no
		// selection.
		this.formulaEditor.setNode(selectedNode);
		if (selectedNode != null)
		{
			String title = StringUtil.nz(selectedNode.getLabelTrimmed());

			// A label that is empty after trimming falls back to the unnamed-node message.
			if (title.equals(""))
			{
				title = Messages.dlg_Evaluator_UnnamedNode;
			}

			nodeLabel.setText(
				NLS.bind(Messages.dlg_Evaluator_Context, title));
		}
		else
		{
			nodeLabel.setText(
				Messages.dlg_Evaluator_NoNodeIsSelected);
		}
	}
	

	@Override
	public void setFocus()
	{
		// The formula editor groups are refreshed on every focus.
		this.formulaEditor.updateGroups();
		// Focus goes to the expression only while the sash is visible, that is, while a node is
		// selected.
		if (sashForm != null && sashForm.isVisible())
		{
			if (txtExpression != null)
			{
				txtExpression.getTextWidget().setFocus();
			}
		}
	}


	/**
	 * Parses the expression with the selected node's numeric formatting and replaces the text with
	 * the formatted syntax tree.
	 */
	private final class FormatAction
		extends Action
	{
		FormatAction()
		{
			super("Format");
			// The tooltip shows the configured format key stroke.
			setToolTipText("Format (" + KeyStrokeUtil.getFormatKeyStroke().format() + ")");
		}


		@Override
		public void run()
		{
			String document = txtExpression.getDocument().get();
			if (document == null) {
				return;
			}
			
			TreeNodeEditPart nep = getSelectedNodeEditPart();
			// Without a selected edit part there is no node context, so the text is left
			// unchanged.
			if (nep == null)
			{
				return;
			}
			AnalysisNode node = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(nep.getSemanticNode(), TreeEditUtil.getTreePath(nep, true));
			// Clears the analysis node's CalcReq value, the same step showResult takes before
			// evaluating.
			node.setCalcReq(null);
			// NodeEvaluator has no parseToAST: the parser reads the text with the node's number formatting kept.
			ASTNode astNode = Parser.parseWithFormattingGuarded(document.trim(),
					TreeNodeProxyUtilities.newIdentifierTables(nep.getSemanticNode()).getNumericFormattingHelper());
			// When the guarded parse yields no tree, the text stays as typed.
			if (astNode != null)
			{
				txtExpression.getDocument().set(ASTFormatter.format(astNode));
			}
		}
	}


	/**
	 * Overwrites the expression with "_node_action" and then runs the normal evaluation, so the
	 * user's text is replaced.
	 */
	private final class NodeActionAction
		extends EvaluateAction
	{
		private NodeActionAction()
		{
			super(Messages.cmd_Evaluator_evaluateNodeAction);
			setImageDescriptor(Activator.getImageDescriptor("icons/etool16/nodeaction.png"));
			setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/nodeaction.png"));
		}
		
		
		@Override
		public void run()
		{
			txtExpression.getDocument().set("_node_action");
			super.run();
		}
	}


	/**
	 * The string constructor lets a subclass supply its own label and icons, while the private one
	 * sets up the default Evaluate action.
	 */
	private class EvaluateAction
		extends Action
	{
		public EvaluateAction(String string)
		{
			super(string);
		}


		private EvaluateAction()
		{
			super(Messages.dlg_Evaluator_Evaluate);
			setImageDescriptor(Activator.getImageDescriptor("icons/etool16/evaluator.png"));
			setDisabledImageDescriptor(Activator.getImageDescriptor("icons/dtool16/evaluator.png"));
		}


		@Override
		public void run()
		{
			String document = txtExpression.getDocument().get();
			
			if (document == null)
			{
				return;
			}

			// The trimmed formula is written back, so "  1+2 \n" becomes "1+2" in the editor
			// before it is evaluated.
			String formula = document.trim();

			txtExpression.getDocument().set(formula);

			// A blank formula leaves the previous result unchanged.
			if (formula.isEmpty())
			{
				return;
			}
			
			showResult(formula);
		}
		
		
		/**
		 * Finds the selected edit part's tree path and document proxy, resolves the analysis node
		 * and its proxy, and evaluates the formula through a NodeEvaluator.
		 */
		private void showResult(String formula)
		{
			TreeNodeEditPart nep = getSelectedNodeEditPart();

			// Stays null when no error data is produced.
			CalculationErrorData ced = null;
			
			try 
			{
				Deque<Integer> treePath = TreeEditUtil.getTreePath(nep, true);

				TreeDocumentProxy treeProxy = TreeDocumentProxy.getAdapter(nep.getSemanticNode().getDocument());

				AnalysisNode node = TreeNodeProxyUtilities.getAnalysisNodeByTreePath(treeProxy, treePath);
				// The node and its proxy are looked up with the same tree path, so they describe
				// the same position.
				IAnalysisNodeProxy proxy = TreeNodeProxyUtilities.getAnalysisNodeProxyByTreePath(treeProxy, treePath);
								
				node.setCalcReq(null);

				NodeEvaluator nodeEval = new NodeEvaluator(
					node, nep.getSemanticNode(), proxy);
				
								
				Object result = null;
				result = nodeEval.evaluate(formula);
				// The result is written first; error details found afterwards replace it.
				resultLabel.setText(EvaluationHelper.evaluationResultToString(result));
				ced = nodeEval.getErrorData();
			}
			catch (WrappedException.WrappedNodeException e)
			{
				// A node exception carries error data, which the block below reports in the same
				// way as evaluator errors.
				ced = e.getErrorData();
			}
			catch (Exception e)
			{
				// Any other failure is logged and shown only as the generic error message, without
				// details.
				LoggingUtil.getLog().error("", e);
				resultLabel.setText(Messages.dlg_Evaluator_ErrorWhileEvaluatingExpression);
				return;
			}
			
			// Details are shown only when the data is flagged as an error and its detail text is
			// not empty.
			if (ced != null && ced.isError() && ced.getErrorDetails().length() > 0)
			{
				resultLabel.setText(Messages.dlg_Evaluator_ErrorWhileEvaluatingExpression);
				resultLabel.append("\n");
				// Line terminators are normalised to "\n" before the details are appended.
				String error = StringUtil.replaceLineTerminators(ced.getErrorDetails(), "\n").replace("\r\n", "\n");

				resultLabel.append(error);
			}
			
		}
	}
}
