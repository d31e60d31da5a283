/*
 * Runs a four-page wizard that gathers an ordered list of case issues and a yes/no next step for
 * each, then hands them to LegalModelWizardModelGenerator to build a decision tree, copy one to
 * the clipboard, or build an influence diagram. The states list is the one shared model. Page 2
 * edits its count, names and order. Page 3 points each issue's yes and no results at a later issue
 * or at an ending. Page 4 passes the list to the generator. Pages after the first are built the
 * first time nextPage reaches them, and prevPage only shows them again.
 */
package com.dradalia.treeagepro.ui.legal;

import com.google.common.graph.Traverser;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.ui.wizards.ModelWizardDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps the current page in the inherited page field, 0 to 3, and lets isNextButtonEnabled decide
 * for each page whether the user may go on.
 */
final class LegalModelWizardDialog extends ModelWizardDialog
{
	private static final String PAGE1_TITLE = "Notes on the wizard";
	private static final String PAGE2_TITLE = "Step 1: Define the major issues in the case";
	private static final String PAGE3_TITLE = "Step 2: Define the next step for each issue";
	private static final String PAGE4_TITLE = "Step 3: Create your model";

	/**
	 * Starts with two issues named by their position, so page 2 opens with a list the user can
	 * rename straight away.
	 */
	private final List<LegalModelWizardState> states = new ArrayList<>(List.of(new LegalModelWizardState("Issue 1"), new LegalModelWizardState("Issue 2")));
	
	private Composite page1;
	private Composite page2;
	private TableViewer statesTableViewer;
	private ToolItem stateMoveDownItem;
	private ToolItem stateMoveUpItem;
	private Composite page3;
	private Combo statesCombo;
	private Button nextStateButton;
	private Combo yesCombo;
	private Combo noCombo;
	private Composite page4;
	private Label copiedLabel;

	LegalModelWizardDialog()
	{
		setNumberOfStates(states.size());
		// Help is offered only for the BUSINESS product type, and configureShell reads the same
		// flag before it registers the help context.
		setHelpAvailable(ProductType.get() == ProductType.BUSINESS);
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText("New Legal Model Wizard");
		if (isHelpAvailable())
			PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "LegalModelWizard");
	}
	
	public Plugin getPlugin()
	{
		return Activator.getDefault();
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// The superclass call must come first because it creates titleLabel and pageParent, which
		// this method then uses; only page 1 is built here.
		super.createDialogArea(parent);
		
		titleLabel.setText(PAGE1_TITLE);
		createPage1();
		
		return pageParent;
	}

	@SuppressWarnings("nls")
	private void createPage1()
	{
		page1 = createPageComposite();
		createLabel(page1, "This wizard will generate a model structure for your case.", 0, 0);
		createLabel(page1, "You will need to add the following to the model:", 0, 5);
		createLabel(page1, "\u2022 Probabilities for issue results.", 10, 0);
		createLabel(page1, "\u2022 Values for each model endpoint.", 10, 0);
		createLabel(page1, "Note that more complex cases may require you to do the following:", 0, 5);
		createLabel(page1, "\u2022 Add and/or rename branches for issues with results other than yes/no.", 10, 0);
		createLabel(page1, "\u2022 Add structure and values to capture multiple elements of damages.", 10, 0);
		
		showPage(page1);
	}
	
	/**
	 * Each label gets its own grid cell, and the indents give bullet lines a left offset of 10 and
	 * paragraph breaks a top offset of 5.
	 */
	private static void createLabel(Composite parent, String text, int indentX, int indentY)
	{
		var label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(GridDataFactory.swtDefaults().indent(indentX, indentY).create());
	}

	@SuppressWarnings("nls")
	private void createPage2()
	{
		page2 = createPageComposite();
		
		var setNumberOfStatesComposite = new Composite(page2, SWT.NONE);
		setNumberOfStatesComposite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(3).create());
		setNumberOfStatesComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		
		new Label(setNumberOfStatesComposite, SWT.NONE).setText("Number of issues:");
		var setNumberOfStatesSpinner = new Spinner(setNumberOfStatesComposite, SWT.BORDER);
		// The spinner bounds keep at least one issue, so states.get(0) on later pages always has
		// an element.
		setNumberOfStatesSpinner.setMinimum(1);
		setNumberOfStatesSpinner.setMaximum(1000);
		setNumberOfStatesSpinner.setSelection(states.size());
		setNumberOfStatesSpinner.addSelectionListener((SimpleSelectionListener) () -> {
			// Growing or shrinking the list here goes through setNumberOfStates, so shrinking also
			// wipes every transition before the table and the arrow buttons refresh.
			setNumberOfStates(setNumberOfStatesSpinner.getSelection());
			statesTableViewer.refresh();
			updateMoveUpDownButtons();
		});

		// With right-to-left layout the down item, added first, sits at the right edge and the up
		// item sits to its left.
		var stateReorderToolBar = new ToolBar(setNumberOfStatesComposite, SWT.RIGHT_TO_LEFT);
		stateReorderToolBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		stateMoveDownItem = new ToolItem(stateReorderToolBar, SWT.NONE);
		stateMoveDownItem.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
		stateMoveDownItem.setToolTipText("Move down");
		stateMoveUpItem = new ToolItem(stateReorderToolBar, SWT.NONE);
		stateMoveUpItem.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
		stateMoveUpItem.setToolTipText("Move up");
		stateMoveUpItem.addSelectionListener((SimpleSelectionListener) () -> {
			int selectedIndex = statesTableViewer.getTable().getSelectionIndex();
			// The check also rules out -1, which means no row is selected.
			if (selectedIndex > 0)
			{
				// swapStates clears every transition, because a link to a later issue may no
				// longer point forward once the order changes.
				swapStates(selectedIndex, selectedIndex - 1);
				statesTableViewer.refresh();
				updateMoveUpDownButtons();
			}
		});
		stateMoveDownItem.addSelectionListener((SimpleSelectionListener) () -> {
			int selectedIndex = statesTableViewer.getTable().getSelectionIndex();
			if (selectedIndex < states.size() - 1)
			{
				swapStates(selectedIndex, selectedIndex + 1);
				statesTableViewer.refresh();
				updateMoveUpDownButtons();
			}
		});

		var statesTableParent = new Composite(page2, SWT.NONE);
		var statesTablelayout = new TableColumnLayout();
		statesTableParent.setLayout(statesTablelayout);
		statesTableParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		// Together with the TableColumnLayout and the weight of 100 below, the single column
		// stretches to the full width of the table.
		statesTableViewer = new TableViewer(statesTableParent, SWT.NO_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		statesTableViewer.getTable().setLinesVisible(true);
		statesTableViewer.getTable().setHeaderVisible(true);
		statesTableViewer.getTable().setHeaderBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		statesTableViewer.setContentProvider(ArrayContentProvider.getInstance());

		var stateViewerColumn = new TableViewerColumn(statesTableViewer, SWT.NONE);
		stateViewerColumn.getColumn().setText("Issue Name (click to edit)");
		stateViewerColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(element -> ((LegalModelWizardState)element).name));
		stateViewerColumn.setEditingSupport(new EditingSupport(statesTableViewer)
			{
				// One text editor is shared by every row, since only one cell is edited at a time.
				private final CellEditor textCellEditor = new TextCellEditor(statesTableViewer.getTable());

				@Override
				protected CellEditor getCellEditor(Object element)
				{
					return textCellEditor;
				}

				@Override
				protected boolean canEdit(Object element)
				{
					return true;
				}

				@Override
				protected Object getValue(Object element)
				{
					return ((LegalModelWizardState)element).name;
				}

				@Override
				protected void setValue(Object element, Object value)
				{
					((LegalModelWizardState)element).name = (String) value;
					statesTableViewer.refresh();
					// A blank name disables Next on this page, so the buttons are checked again
					// after each edit.
					updateButtons();
				}
			});
		statesTablelayout.setColumnData(stateViewerColumn.getColumn(), new ColumnWeightData(100));
		
		statesTableViewer.setInput(states);

		statesTableViewer.addSelectionChangedListener(event -> updateMoveUpDownButtons());

		new Label(page2, SWT.NONE).setText("Sort the issues in the order they will be decided in the case.");

		updateMoveUpDownButtons();
	}

	/**
	 * Shrinking drops issues from the end and then clears every transition, since a removed issue
	 * may have been a target. Growing appends issues named by position, so going from 2 to 4 adds
	 * "Issue 3" and "Issue 4" and leaves existing transitions as they are.
	 */
	private void setNumberOfStates(int newCount)
	{
		int oldCount = states.size();
		if (newCount < oldCount)
		{
			states.subList(newCount, oldCount).clear();
			clearAllTransitions();
		}
		for (int i = oldCount; i < newCount; i++)
			states.add(new LegalModelWizardState("Issue " + (i+1))); //$NON-NLS-1$
	}

	private void swapStates(int index1, int index2)
	{
		Collections.swap(states, index1, index2);
		clearAllTransitions();
	}

	/**
	 * Puts both results of every issue back to the unset state, which verifyPage3 rejects, so page
	 * 3 has to be filled in again.
	 */
	private void clearAllTransitions()
	{
		for (var state : states)
		{
			state.yesTransition.toState = null;
			state.yesTransition.endPathwayWith1Value = false;
			state.yesTransition.endPathwayWith3Values = false;
			state.noTransition.toState = null;
			state.noTransition.endPathwayWith1Value = false;
			state.noTransition.endPathwayWith3Values = false;
		}
	}

	/**
	 * Up needs a selected row below the first. Down needs a selected row above the last, so with 3
	 * issues and row 2 selected only Up is enabled.
	 */
	private void updateMoveUpDownButtons()
	{
		int selectedIndex = statesTableViewer.getTable().getSelectionIndex();
		stateMoveUpItem.setEnabled(selectedIndex > 0);
		stateMoveDownItem.setEnabled(selectedIndex >= 0 && selectedIndex < states.size() - 1);
	}

	private void createPage3()
	{
		page3 = createPageComposite();
		// In the three-column grid the issue selector sits under "From Issue", the Yes and No
		// labels sit under "Issue Result", and their combos sit under "Next Step", with the Next
		// Issue button below the selector.
		page3.setLayout(GridLayoutFactory.fillDefaults().spacing(15, LayoutConstants.getSpacing().y).numColumns(3).create());

		new Label(page3, SWT.NONE).setText("From Issue");
		new Label(page3, SWT.NONE).setText("Issue Result");
		new Label(page3, SWT.NONE).setText("Next Step");

		statesCombo = new Combo(page3, SWT.NONE);
		statesCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Choosing another issue reloads both result combos with that issue's forward choices and
		// saved selections.
		statesCombo.addSelectionListener((SimpleSelectionListener) () -> {
			updateYesNoCombos();
			updateNextStateButton();
		});

		var yesLabel = new Label(page3, SWT.NONE);
		yesLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		yesLabel.setText("Yes:");
		
		yesCombo = new Combo(page3, SWT.NONE);
		yesCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		yesCombo.addSelectionListener((SimpleSelectionListener) () -> {
			setTransition(yesCombo, true);
		});

		nextStateButton = new Button(page3, SWT.PUSH);
		nextStateButton.setText("Next Issue");
		nextStateButton.addSelectionListener((SimpleSelectionListener) () -> {
			// Moves to the following issue unless the last one is already selected, then refreshes
			// the combos for it.
			int index = statesCombo.getSelectionIndex();
			if (index < statesCombo.getItemCount() - 1)
				statesCombo.select(index + 1);
			updateYesNoCombos();
			updateNextStateButton();
		});
		
		var noLabel = new Label(page3, SWT.NONE);
		noLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		noLabel.setText("No:");
		
		noCombo = new Combo(page3, SWT.NONE);
		noCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		noCombo.addSelectionListener((SimpleSelectionListener) () -> {
			setTransition(noCombo, false);
		});
	}

	private void updateYesNoCombos()
	{
		updateYesNoCombo(yesCombo, true);
		updateYesNoCombo(noCombo, false);
	}

	@SuppressWarnings("nls")
	private void updateYesNoCombo(Combo combo, boolean isYes)
	{
		// The choices are only the issues after the selected one, numbered by their place in the
		// whole list, followed by the two endings. With 4 issues and index 1 selected, the items
		// are "3. …", "4. …", "End scenario with 1 value" and "End scenario with 3 value
		// estimates", so the two endings sit at combo indexes 2 and 3, that is toStates.size() and
		// toStates.size() + 1.
		int fromStateIndex = statesCombo.getSelectionIndex();
		var fromState = states.get(fromStateIndex);
		var toStates = states.subList(fromStateIndex + 1, states.size());
		var choices = new ArrayList<String>(IntStream.range(fromStateIndex + 1, states.size()).mapToObj(i -> (i+1) + ". " + states.get(i).name).toList());
		choices.add("End scenario with 1 value");
		choices.add("End scenario with 3 value estimates");
		combo.setItems(choices.toArray(String[]::new));
		// Brings back the saved choice using the same index layout, or shows no selection when the
		// result is still unset.
		var transition = isYes ? fromState.yesTransition : fromState.noTransition;
		if (transition.toState != null)
			combo.select(toStates.indexOf(transition.toState));
		else if (transition.endPathwayWith1Value)
			combo.select(toStates.size());
		else if (transition.endPathwayWith3Values)
			combo.select(toStates.size() + 1);
		else
			combo.clearSelection();
	}

	/**
	 * Turns the combo index back into a transition with the same layout updateYesNoCombo builds.
	 * An index below toStates.size() picks the later issue at that offset, and the next two pick
	 * an ending. Exactly one of toState, endPathwayWith1Value and endPathwayWith3Values is left
	 * set.
	 */
	private void setTransition(Combo combo, boolean isYes)
	{
		int fromStateIndex = statesCombo.getSelectionIndex();
		var fromState = states.get(fromStateIndex);
		var toStates = states.subList(fromStateIndex + 1, states.size());
		int toIndex = combo.getSelectionIndex();
		var transition = isYes ? fromState.yesTransition : fromState.noTransition;
		if (toIndex < toStates.size())
		{
			transition.toState = toStates.get(toIndex);
			transition.endPathwayWith1Value = false;
			transition.endPathwayWith3Values = false;
		}
		else if (toIndex == toStates.size())
		{
			transition.toState = null;
			transition.endPathwayWith1Value = true;
			transition.endPathwayWith3Values = false;
		}
		else if (toIndex == toStates.size() + 1)
		{
			transition.toState = null;
			transition.endPathwayWith1Value = false;
			transition.endPathwayWith3Values = true;
		}

		// The Next button on page 3 depends on verifyPage3, so it is checked again after each
		// change.
		updateButtons();
	}
	
	/**
	 * True only when both the yes and the no result of every issue lead to a later issue or to one
	 * of the endings.
	 */
	private boolean verifyPage3()
	{
		return states.stream()
		.allMatch(state ->
			(state.yesTransition.toState != null || state.yesTransition.endPathwayWith1Value || state.yesTransition.endPathwayWith3Values) &&
			(state.noTransition.toState != null || state.noTransition.endPathwayWith1Value || state.noTransition.endPathwayWith3Values));
	}

	/**
	 * Walks breadth-first from the first issue along the yes and no targets and strikes off each
	 * issue it visits. Whatever is left cannot be reached. For example, with 3 issues where both
	 * results of issue 1 go to issue 3, issue 2 is reported and the wizard stays on page 3.
	 */
	@SuppressWarnings("nls")
	private boolean checkPage3()
	{
		var unusedStates = new ArrayList<>(states);
		
		// Remove all states reachable from initial state:
		Traverser.forGraph((LegalModelWizardState node) -> {
			// An ending has a null toState, so it adds no child and closes off that path.
			List<LegalModelWizardState> nodeChildren = new ArrayList<>(2);
			if (node.yesTransition.toState != null)
				nodeChildren.add(node.yesTransition.toState);
			if (node.noTransition.toState != null)
				nodeChildren.add(node.noTransition.toState);
			return nodeChildren;
		}).breadthFirst(states.get(0)).forEach(unusedStates::remove);
		
		if (unusedStates.isEmpty())
			return true;

		MessageDialog.openError(getShell(), "Error",
				"Some issues are not reachable. Every issue must be present in the final model.\n" +
				"Please fix the error and try again.\n\n" +
				"Unreachable issues:\n" +
				unusedStates.stream().map(state -> state.name).collect(Collectors.joining("\n")));
		return false;
	}

	@SuppressWarnings("nls")
	private void createPage4()
	{
		page4 = createPageComposite();
		
		// Each row of the two-column grid holds an action button and a label cell, and only the
		// copy row's label is ever shown.
		new Label(page4, SWT.NONE).setText("Choose what you want to do with your Legal model:");
		
		var buttonsComposite = new Composite(page4, SWT.NONE);
		buttonsComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(2).create());

		var createTreeButton = new Button(buttonsComposite, SWT.PUSH);
		createTreeButton.setLayoutData(GridDataFactory.fillDefaults().create());
		createTreeButton.setText("Create a new Decision Tree");
		createTreeButton.setAlignment(SWT.LEFT);
		createTreeButton.setImage(Activator.getDefault().getImage("icons/etool16/create.png"));

		new Label(buttonsComposite, SWT.NONE);

		var copyButton = new Button(buttonsComposite, SWT.PUSH);
		copyButton.setLayoutData(GridDataFactory.fillDefaults().create());
		copyButton.setText("Copy Decision Tree to Clipboard");
		copyButton.setAlignment(SWT.LEFT);
		copyButton.setImage(Activator.getDefault().getImage("icons/full/elcl16/copy.png"));

		copiedLabel = new Label(buttonsComposite, SWT.NONE);
		copiedLabel.setText("Copied!");
		// Stays hidden until a copy succeeds, and nextPage hides it again each time page 4 is
		// shown.
		copiedLabel.setVisible(false);

		var createInfluenceDiagramButton = new Button(buttonsComposite, SWT.PUSH);
		createInfluenceDiagramButton.setLayoutData(GridDataFactory.fillDefaults().create());
		createInfluenceDiagramButton.setText("Create a new Influence Diagram");
		createInfluenceDiagramButton.setAlignment(SWT.LEFT);
		createInfluenceDiagramButton.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.indx.editor", "icons/obj16/editor.png"));

		new Label(buttonsComposite, SWT.NONE);
		
		createTreeButton.addSelectionListener((SimpleSelectionListener)() -> {
			// Only a successful generation sets allActionsDone, which enables Next on the last
			// page and lets the wizard close.
			if (LegalModelWizardModelGenerator.generateLegalTree(states))
			{
				allActionsDone = true;
				updateButtons();
			}
		});
		copyButton.addSelectionListener((SimpleSelectionListener)() -> {
			if (LegalModelWizardModelGenerator.copyLegalModelToClipboard(states))
			{
				copiedLabel.setVisible(true);
				allActionsDone = true;
				updateButtons();
			}
		});
		createInfluenceDiagramButton.addSelectionListener((SimpleSelectionListener)() -> {
			if (LegalModelWizardModelGenerator.generateInfluenceDiagram(states))
			{
				allActionsDone = true;
				updateButtons();
			}			
		});
	}

	/**
	 * Disabled once the last issue is selected, because there is no following issue to move to.
	 */
	private void updateNextStateButton()
	{
		int index = statesCombo.getSelectionIndex();
		nextStateButton.setEnabled(index < statesCombo.getItemCount() - 1);
	}

	@Override
	protected void nextPage()
	{
		// Each case shows the page after the current one, and the break falls through to the
		// shared page++ and relayout steps below.
		switch (page)
		{
		case 0:
			if (page2 == null)
				createPage2();
			showPage(page2);
			titleLabel.setText(PAGE2_TITLE);
			break;

		case 1:
			if (page3 == null)
				createPage3();
			// Before the first visit nothing is selected and this is -1, so the fallback below
			// picks the first issue.
			int selection = statesCombo.getSelectionIndex();
			// The issue list is rebuilt on every arrival because page 2 may have changed the
			// count, names or order. The earlier selection is kept only while it is still in
			// range.
			String[] items = IntStream.range(0, states.size()).mapToObj(i -> (i+1) + ". " + states.get(i).name).toArray(String[]::new);
			statesCombo.setItems(items);
			statesCombo.select(selection >= 0 && selection < items.length ? selection : 0);
			updateYesNoCombos();
			updateNextStateButton();
			showPage(page3);
			titleLabel.setText(PAGE3_TITLE);
			break;

		case 2:
			// Returning here leaves the page counter unchanged, so the user stays on page 3 after
			// the error dialog.
			if (!checkPage3())
				return;
			if (page4 == null)
				createPage4();
			showPage(page4);
			copiedLabel.setVisible(false);
			titleLabel.setText(PAGE4_TITLE);
			break;

		case 3:
			// Next on the last page closes the dialog, and it is enabled only after an action has
			// succeeded.
			close();
			return;

		default:
			return;
		}

		// The counter moves only after a case has switched pages, which keeps page in step with
		// the page on screen.
		page++;
		titleLabel.requestLayout();
		pageParent.requestLayout();
		updateButtons();
	}
	
	@Override
	protected void prevPage()
	{
		switch (page)
		{
		case 1:
			showPage(page1);
			titleLabel.setText(PAGE1_TITLE);
			break;

		case 2:
			showPage(page2);
			titleLabel.setText(PAGE2_TITLE);
			break;

		case 3:
			// Going back from the last page resets allActionsDone, so coming back requires a fresh
			// action before the dialog can be closed.
			allActionsDone = false;
			showPage(page3);
			titleLabel.setText(PAGE3_TITLE);
			break;

		default:
			return;
		}

		page--;
		titleLabel.requestLayout();
		pageParent.requestLayout();
		updateButtons();
	}
	
	@Override
	protected int getLastPage()
	{
		// Four pages, numbered 0 to 3, match the cases handled in nextPage and prevPage.
		return 3;
	}
	
	@Override
	protected boolean isNextButtonEnabled()
	{
		return	switch (page)
				{
				case 0 -> true;
				// Page 1 needs at least one issue, and every name must contain a non-blank
				// character.
				case 1 -> !states.isEmpty() && states.stream().allMatch(state -> !state.name.isBlank());
				case 2 -> verifyPage3();
				case 3 -> allActionsDone;
				default -> false;
				};
	}
}
