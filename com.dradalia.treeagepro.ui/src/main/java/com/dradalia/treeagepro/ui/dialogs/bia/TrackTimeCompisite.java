/*
 * Builds a panel of the BIA output dialog that switches Markov state rewards on for a chosen time
 * frame and payoff. The constructor lays out a payoff combo, three radio-selected time frames with
 * their stage fields, and one check box per child state of each Markov node found breadth-first
 * under the active root. Widget events set the shared type field and call update, which enables
 * only the fields of the chosen frame and asks the dialog to refresh. validate checks those
 * fields, updateModel writes a stage expression into the rewards of every checked state, and
 * payoffsChanged swaps in a new preferences cache and reloads the combo.
 */
package com.dradalia.treeagepro.ui.dialogs.bia;

import com.google.common.collect.Streams;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TrackTimeCompisite extends BIAOutputDialog.PayoffsSetup
{

	/**
	 * Preferences of the document's active set; payoffsChanged replaces it, and updateModel reads
	 * it to choose between rate and init/incr.
	 */
	private TreePreferencesCache cache;
	/**
	 * Time frame code: 0 all cycles, 1 single cycle, 2 stage range. It starts at 0 to match the
	 * All Cycles radio, which is selected at construction.
	 */
	private int type;
	private final Text singleText, first, last;
	/**
	 * One check box per Markov child state, each carrying its TreeNode as widget data; the list is
	 * empty when the tree has no Markov node, which validate reports as an error.
	 */
	private final List<Button> states;
	private final Combo payoffCombo;

	public TrackTimeCompisite(BIAOutputDialog dialog, Composite parent, final TreeDocument document)
	{
		super(dialog, parent);
		cache = new TreePreferencesCache(document.getActivePreferencesSet());

		{
			var payoffComposite = new org.eclipse.swt.widgets.Composite(control, SWT.NONE);
			payoffComposite.setLayout(new GridLayout(2, false));
			payoffComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			new Label(payoffComposite, SWT.NULL).setText("Target Payoff:");
			payoffCombo = new Combo(payoffComposite, SWT.NONE);
			payoffCombo.setItems(BIAOutputDialog.getCustomNames(cache));
		}

		var selectCycleGroup = new Group(control, SWT.NULL);
		selectCycleGroup.setLayout(new GridLayout(1, false));
		selectCycleGroup.setText("Time frame");
		selectCycleGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		var allCyclesButton = new Button(selectCycleGroup, SWT.RADIO);
		allCyclesButton.setText("All Cycles");
		allCyclesButton.setSelection(true);

		var selectSingleCycleButton = new Button(selectCycleGroup, SWT.RADIO);
		selectSingleCycleButton.setText("Single Cycle");

		var cycleSelector = WidgetFactory.composite(SWT.NONE)//
				.layout(new GridLayout(2, false))//
				.layoutData(GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).create())//
				.create(selectCycleGroup);
		singleText = DialogUtilities.createTextBoxAndLabel(cycleSelector, "At start of stage");
		singleText.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).create());
		singleText.setText("0");
		singleText.addModifyListener(e -> update());

		var selectedCyclesButton = new Button(selectCycleGroup, SWT.RADIO);
		selectedCyclesButton.setText("Selected Cycles");

		var rangeComposite = new Composite(selectCycleGroup, SWT.NONE);
		rangeComposite.setLayout(new GridLayout(2, false));
		rangeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).create());
		//From
		first = DialogUtilities.createTextBoxAndLabel(rangeComposite, "First stage");
		first.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(false, false).create());
		// The range fields start disabled because All Cycles is selected, and update enables them
		// only when type is 2; the defaults 0 and 100 already pass validate.
		first.setEnabled(false);
		first.setText("0");
		//To
		last = DialogUtilities.createTextBoxAndLabel(rangeComposite, "Last stage");
		last.setLayoutData(GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(false, false).create());
		last.setEnabled(false);
		last.setText("100");

		SimpleSelectionListener selectionListener = () -> {
			// Reads all the radios rather than the button that fired: All Cycles wins, then Single
			// Cycle, otherwise the range.
			type = allCyclesButton.getSelection() ? 0 : selectSingleCycleButton.getSelection() ? 1 : 2;
			update();
		};
		allCyclesButton.addSelectionListener(selectionListener);
		selectedCyclesButton.addSelectionListener(selectionListener);
		first.addModifyListener(e -> update());
		last.addModifyListener(e -> update());

		var markovGroup = new Label(control, SWT.NULL);
		markovGroup.setText("Select Markov States");
		markovGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).create());

		// Only nodes without a clone master are kept, so cloned copies of a Markov node get no
		// group of their own.
		var markovStates = Streams.stream(SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(document.getActiveRootNode()))//
				.filter(MarkovStructuralUtil::isMarkovNode)//
				.filter(n -> n.getCloneMaster() == null);
		Stream.Builder<Button> buttons = Stream.builder();
		markovStates.forEach(m -> {
			var markovStateGroup = new Group(control, SWT.NULL);
			markovStateGroup.setLayout(new GridLayout(1, false));
			markovStateGroup.setText("Markov: " + m.getLabelTrimmed());
			markovStateGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			for (TreeNode n : m.getChildren())
			{
				var stateButton = new Button(markovStateGroup, SWT.CHECK);
				stateButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(20, 0).create());
				stateButton.setText("State: " + n.getLabelTrimmed());
				stateButton.setData(n);
				// Only the first child state of each Markov node starts checked.
				stateButton.setSelection(m.getChildren().get(0) == n);
				buttons.add(stateButton);
			}
		});
		// The builder is read only after forEach has consumed the stream, so the list holds every
		// button created above, in traversal order.
		states = buttons.build().toList();

		payoffCombo.addSelectionListener((SimpleSelectionListener) this::update);
		payoffCombo.select(0);
	}

	void update()
	{
		// Enables only the fields that belong to the current type, then has the dialog refresh.
		singleText.setEnabled(type == 1);

		first.setEnabled(type == 2);
		last.setEnabled(type == 2);

		dialog.refresh();
	}

	@Override
	BIAOutputDialog.Status validate()
	{
		// Checks run in order and return the first failure; stage text is checked only for the
		// type that uses it.
		if (states.isEmpty())
			return BIAOutputDialog.Status.error("The model doesn't contain Markov states");
		if (type == 1)
		{
			var test = MathUtils.tryParseInt(singleText.getText());
			if (!test.isPresent())
				return BIAOutputDialog.Status.error("Cycle value is not an integer");
			if (test.get() < 0)
				return BIAOutputDialog.Status.error("Cycle value must be non-negative");
		}
		if (type == 2)
		{
			var from = MathUtils.tryParseInt(first.getText());
			var to = MathUtils.tryParseInt(last.getText());
			if (!from.isPresent())
				return BIAOutputDialog.Status.error("First iteration is not an integer");
			if (!to.isPresent())
				return BIAOutputDialog.Status.error("Last iteration is not an integer");
			if (from.get() < 0 || to.get() < 0)
				return BIAOutputDialog.Status.error("Range bounds must be non-negative");
			// The range must strictly increase: first 5 with last 5 is rejected, first 5 with last
			// 6 passes.
			if (from.get() >= to.get())
				return BIAOutputDialog.Status.error("Last iteration number must be greater then the first");
		}
		// An empty message with code 0 marks success.
		return new BIAOutputDialog.Status("", 0);
	}

	@Override
	public void updateModel()
	{
		boolean cachedWCC = cache.isWCCMethod();
		// Combo positions are zero-based while the rewards lookup takes one-based payoff numbers,
		// so the first entry gives payoffIndex 1.
		int payoffIndex = this.payoffCombo.getSelectionIndex() + 1;
		for (var button : states)
		{
			// Unchecked states are skipped, so any reward expressions already on them stay as they
			// are.
			if (!button.getSelection())
				continue;
			TreeNode node = (TreeNode) button.getData();

			String expression;
			// The parseInt calls below depend on validate having accepted the text, because
			// unparseable text throws NumberFormatException here. For first 2 and last 5, the
			// range case yields if(_stage >= 2 & _stage <= 5; 1; 0).
			if (type == 0) //All cycles - state rewards active for every stage
				expression = "1";
			else if (type == 1) //Single cycle - active just for one stage
				expression = "_stage = " + Integer.parseInt(singleText.getText());
			else //Multiple stages
				expression = "if(_stage >= " + Integer.parseInt(first.getText()) + " & _stage <= " + Integer.parseInt(last.getText()) + "; 1; 0)";

			StateRewards stateRewards = SemanticUtil.getStateRewards(node, payoffIndex, (MarkovStateData)node.getMarkovData());
			// With the WCC method only the rate expression is set; otherwise init and incr both
			// get the same expression.
			if (cachedWCC)
				stateRewards.getRate().setValue(expression);
			else
			{
				stateRewards.getInit().setValue(expression);
				stateRewards.getIncr().setValue(expression);
			}
		}
	}

	@Override
	void payoffsChanged(TreePreferencesCache cache)
	{
		this.cache = cache;
		//Update payoff list
		int oldTarget = payoffCombo.getSelectionIndex();
		payoffCombo.setItems(BIAOutputDialog.getCustomNames(cache));
		payoffCombo.select(Math.min(oldTarget, TreePreferencesUtils.getNumberOfEnabledPayoffs(cache) - 1));
		update();
	}
}
