/*
 * Base dialog for editing one or more expression definitions of a tree element, each with its own
 * comment, on a given node. Callers supply the definitions, value types, element type and an
 * optional list through the setters before calling open(), because the title, the command label
 * and the dialog area all read those fields. open() runs the dialog inside a transactional command
 * on the node's editing domain, through the operation history. Pressing OK first scans the first
 * expression for new variables and then closes. Subclasses change the number of definitions and
 * the header, add a toolbar and adjust formula context through the protected hooks.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractDefinitionDialog extends PersistableDialog
{

	/**
	 * Text placed before the info word in the title of the description group at the bottom of the
	 * dialog area.
	 */
	protected String		elementType;

	private TextViewer[]		txtExpression;

	private Text[]				textInfo;

	protected final TreeNode		node;

	protected TreeElement	treeElement;

	/**
	 * One entry per index from 0 to getSize() - 1; an entry may be null and then shows as an empty
	 * expression and comment.
	 */
	protected Parseable[]	definition;

	protected final TreeDocument	treeDocument;

	/**
	 * Index 0 names the value in the shell title and the command label; index i labels definition
	 * i when the element is a node.
	 */
	private String[]				valueType;

	/**
	 * While null, each definition gets a plain label header; once set, doList builds the header
	 * instead.
	 */
	protected List<?> list = null;

	public Combo	combo;

	/**
	 * Passed to the formula editor when the area is built, so it must be set before open().
	 */
	private boolean isFormattingAvailable = true;

	public AbstractDefinitionDialog(final TreeNode node, final TreeElement treeElement)
	{
		this.node = node;
		this.treeDocument = node.getDocument();
		this.treeElement = treeElement;
		this.setShellStyle(this.getShellStyle() | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		// Sized by getSize(); createDialogArea rebuilds both arrays, so the controls and these
		// arrays always share indexes.
		this.txtExpression = new TextViewer[this.getSize()];
		this.textInfo = new Text[this.getSize()];
	}

	public AbstractDefinitionDialog(final TreeNode node)
	{
		this(node, null);
	}

	public Plugin getPlugin()
	{
		return Activator.getDefault();
	}

	/**
	 * Number of definitions shown side by side; the default of 1 gives the plain single-definition
	 * layout.
	 */
	protected int getSize()
	{
		return 1;
	}

	@Override
	protected void buttonPressed(final int buttonId)
	{
		// Without edit rights every button, OK included, cancels, so no new value is accepted.
		if (IDialogConstants.CANCEL_ID == buttonId || !LicenseModeUtil.canEdit())
		{
			this.cancelPressed();
		}

		else if (buttonId == IDialogConstants.OK_ID)
		{
			final String newValue = this.getNewValue();

			// Blank text is skipped; otherwise the expression is checked against the node for new
			// variables before the dialog closes.
			if (!StringUtil.isEmpty(newValue))
				AddChangeVariableDialog.evaluateForNewVariables(newValue, this.node);

			this.okPressed();
		}
	}

	protected String getNewComment()
	{
		// Only the first definition's comment is read; whitespace-only text such as "  " becomes
		// null, not an empty string.
		String comment = this.textInfo[0].getText().trim();
		if (comment.isEmpty())
			comment = null;
		return comment;
	}

	protected String getNewValue()
	{
		// remove any leading/trailing whitespace
		return this.txtExpression[0].getTextWidget().getText().trim();
	}

	@Override
	protected void configureShell(final Shell shell)
	{
		super.configureShell(shell);
		// A node element gives "<Define> <valueType[0]>"; any other element appends ": " and its
		// name ID, and a null element leaves only a trailing colon.
		if (this.treeElement instanceof TreeNode)
			shell.setText(Messages.dlg_AbstractDefinitionDialog_Define + " " + this.valueType[0]);
		else
			shell.setText(	Messages.dlg_AbstractDefinitionDialog_Define + " " + this.valueType[0]
											+ (this.treeElement == null ? ":" : ": " + this.treeElement.getNameID()));
	}

	public boolean isFormattingAvailable()
	{
		return isFormattingAvailable;
	}

	public void setFormattingAvailable(boolean isFormattingAvailable)
	{
		this.isFormattingAvailable = isFormattingAvailable;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Rebuilt here so each array holds exactly getSize() slots for the controls made below.
		txtExpression = new TextViewer[getSize()];
		textInfo = new Text[getSize()];

		Composite container = DialogUtilities.createComposite(parent, 3);
		container.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label lblNode = new Label(container, SWT.LEFT);
		lblNode.setText(Messages.dlg_AbstractDefinitionDialog_Node + ": ");
		lblNode = new Label(container, SWT.LEFT);
		lblNode.setText(StringUtil.nz(node.getLabel()));

		// create the toolbar if requested
		getToolBar(container);

		final Composite body = DialogUtilities.createComposite(parent, 2);

		// Each definition takes two columns, so with getSize() of 2 the body has four equal-width
		// columns.
		if (getSize() > 1)
		{
			body.setLayout(new GridLayout(getSize() * 2, true));
			body.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

		for (int i = 0; i < getSize(); i++)
		{
			// A single definition sits in a plain composite; several definitions each get their
			// own group.
			final Composite defDef = getSize() == 1 ? DialogUtilities.createComposite(body, 2) : DialogUtilities.createBigGroup(body, "");

			// create a list if a list is needed
			if (list == null)
			{
				// label for treeElement
				final Label label = new Label(defDef, SWT.NONE);
				// A node element is labelled by its value type with the old value as tooltip; any
				// other element uses its name ID, so this branch needs treeElement to be non-null.
				if (treeElement instanceof TreeNode)
				{
					label.setText(valueType[i] + " = ");
					label.setToolTipText(Messages.dlg_AbstractDefinitionDialog_oldValue + definition[i].getValue());
				}
				else
				{
					label.setText(treeElement.getNameID() + " = ");
					label.setToolTipText(treeElement.getLabel() + "\n\n" + treeElement.getComment());
				}

				GridData layoutData1 = new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1);
				label.setLayoutData(layoutData1);
			}
			else
			{
				// With a list set, the subclass builds the header for this definition instead of a
				// label.
				doList(defDef);
			}

			// The sash puts the expression viewer above the formula editor and the info group.
			SashForm sashForm = new SashForm(defDef, SWT.VERTICAL);
			GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
			sashData.horizontalSpan = 2;
			sashForm.setLayout(new GridLayout(2, false));
			sashForm.setLayoutData(sashData);

			// text box that is expressions
			txtExpression[i] = DialogUtilities.createTextViewer(sashForm, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			GridData gridTxtData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			gridTxtData.minimumHeight = 25;
			txtExpression[i].getTextWidget().setLayoutData(gridTxtData);

			// formula group
			Composite formulaComposite = DialogUtilities.createComposite(sashForm);
			FormulaEditorGroup formulaEditorGroup = new FormulaEditorGroup(	formulaComposite, node, treeDocument, null,
																																			doContextCalcs(), true, false);

			// Binds the formula editor to this index's viewer so edits made through the editor
			// land in that text.
			formulaEditorGroup.setTextViewer(	txtExpression[i], true, isFormattingAvailable());

			// info group
			Group infoGroup = DialogUtilities.createBigGroup(formulaComposite, "");
			GridData layoutData2 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
			layoutData2.minimumHeight = 50;
			infoGroup.setLayoutData(layoutData2);

			// table info
			textInfo[i] = DialogUtilities.createTextBoxAndLabel( 	infoGroup,
																														Messages.dlg_AbstractDefinitionDialog_DefinitionInfo
																																														+ ": ");
			((GridData) textInfo[i].getLayoutData()).grabExcessVerticalSpace = true;
			// The weights split the sash 20:80; in a 500-pixel-high sash the expression viewer
			// gets about 100 pixels and the lower pane about 400.
			sashForm.setWeights(new int[] { 20, 80 });
			sashForm.redraw();

			// set the text
			if (txtExpression != null)
			{
				// A null entry still sets an empty document so the viewer always has one to edit.
				if (definition[i] != null)
				{
					String expr = definition[i].getValue();
					txtExpression[i].setDocument(new Document(expr));
					String info = definition[i].getComment();
					textInfo[i].setText(StringUtil.nz(info));
				}
				else
				{
					String expr = "";
					txtExpression[i].setDocument(new Document(expr));
					String info = "";
					textInfo[i].setText(StringUtil.nz(info));
				}
			}
		}

		// Spans getSize() * 2 columns so the group runs under every definition; it shows
		// treeElement's label and comment, so treeElement must be set here too.
		final Group descriptionInfoGrp = DialogUtilities.createBigGroup(body, elementType + " " + Messages.dlg_AbstractDefinitionDialog_Info);
		GridData layoutData2 = new GridData(SWT.FILL, SWT.FILL, true, true, getSize() * 2, 1);
		layoutData2.minimumHeight = 50;
		descriptionInfoGrp.setLayoutData(layoutData2);

		Label lblDescription = DialogUtilities.createLabelAndLabel(	descriptionInfoGrp,
																																Messages.dlg_AbstractDefinitionDialog_Description
																																					+ ": ",
																																SWT.FILL);
		lblDescription.setText(StringUtil.nz(treeElement.getLabel()));
		Label lblComment = DialogUtilities.createLabelAndLabel(	descriptionInfoGrp,
																														Messages.dlg_AbstractDefinitionDialog_Comment + ": ",
																														SWT.FILL);
		lblComment.setText(StringUtil.nz(treeElement.getComment()));

		// apply the same dialog font to all controls otherwise it may look wierd
		applyDialogFont(parent);
		// Returns the body, not the header container built first.
		return body;
	}

	/**
	 * Hook that fills the header when a list is set; does nothing by default.
	 */
	protected void doList(final Composite parent)
	{
	}

	/**
	 * Hook for adding a toolbar to the three-column header row; does nothing by default.
	 */
	protected void getToolBar(final Composite parent)
	{
	}

	/**
	 * Passed to each formula editor group; subclasses return false to turn context calculations
	 * off.
	 */
	protected boolean doContextCalcs()
	{
		return true;
	}

	public void setDefinition(final Parseable[] definition)
	{
		this.definition = definition;
	}

	public void setElementType(final String elementType)
	{
		this.elementType = elementType;
	}

	public String getElementType()
	{
		return this.elementType;
	}

	public void setValueType(final String[] valueType)
	{
		this.valueType = valueType;
	}

	public TreeNode getNode()
	{
		return this.node;
	}

	public TreeElement getTreeElement()
	{
		return this.treeElement;
	}

	public void setTreeElement(final TreeElement treeElement)
	{
		this.treeElement = treeElement;
	}

	public TextViewer[] getTxtExpression()
	{
		return this.txtExpression;
	}

	public Text[] getTextInfo()
	{
		return this.textInfo;
	}

	public void setList(final List<?> list)
	{
		this.list = list;
	}

	@Override
	public int open()
	{
		// The command label uses the lower-cased first value type.
		final AbstractTransactionalCommand abstractTransactionalCommand = new AbstractTransactionalCommand(	TransactionUtil.getEditingDomain(node),
																																																				Messages.dlg_AbstractDefinitionDialog_Define
																																																												+ " "
																																																												+ valueType[0].toLowerCase(),	Collections.emptyList())
		{

			@Override
			protected CommandResult doExecuteWithResult(	final IProgressMonitor progressMonitor,
																										final IAdaptable info)
			{
				// The dialog itself is opened inside the command, and its return code decides
				// whether the command reports OK or cancelled.
				final int dialogCode = AbstractDefinitionDialog.super.open();

				if (dialogCode == Dialog.OK)
				{
					return CommandResult.newOKCommandResult();
				}
				return CommandResult.newCancelledCommandResult();
			}
		};
		try
		{
			OperationHistoryFactory.getOperationHistory().execute(abstractTransactionalCommand, null, null);

		}
		catch (final ExecutionException e)
		{
			// On failure the error is logged and shown, and CANCEL is returned whatever the dialog
			// did.
			LoggingUtil.getLog().error("", e);
			MessageDialog.openError(getShell(), Messages.dlg_AbstractDefinitionDialog_Error, e.getLocalizedMessage());
			return Dialog.CANCEL;
		}

		// OK or CANCEL as the dialog closed, so callers can stop on a cancel
		return getReturnCode();
	}

}
