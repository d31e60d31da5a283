/*
 * Lets the user pick a source payoff set and one or more destination sets, step through each tree
 * entry whose source value is neither empty nor "0", and type or copy a value for each
 * destination. payoffsChanged rebuilds the source combo, spinner and destination combos from the
 * preferences cache, then calls updateModificationsList. That method collects entries by
 * depth-first traversal and redraws the editor rows through updateOutputModifications. Edits are
 * held in newValues and reach the model only in updateModel. sourcePayoff and each destination
 * number are 1-based, one more than their combo index.
 */
package com.dradalia.treeagepro.ui.dialogs.bia;

import com.google.common.collect.Streams;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 *  A custom composite for Payoff Splitting composition.
 *  It includes a "Source" payoff combo, and a group where the user can
 *  select the number of destination payoffs, and set each destination payoff value.
 *
 */
public class SplitPayoffsComposite extends BIAOutputDialog.PayoffsSetup {
	/**
	 * Replaced on each payoffsChanged call; the spinner listener passes the current value back in.
	 */
	private TreePreferencesCache cache;
	private final TreeDocument document;
	private final Combo sourcePayoffCombo;
	private final Spinner numberSpinner;
	private final Combo modificationsList;
	private final Label activePayoffLabel;
	private final Text activeModification;
	private final Composite newModificationsComposite;
	private final Group destinationPayoffsGroup;
	/**
	 * Enabled or disabled in updateOutputModifications so that stepping never moves past either
	 * end of the entry list.
	 */
	private final Button prevMod, nextMod;

	/** Node reward types */
	private enum PayoffType {
		/** An initial reward of a Markov State */
		MARKOV_INIT,
		/** An incremental reward of a Markov State */
		MARKOV_INCR,
		/** A final reward of a Markov State */
		MARKOV_FINAL,
		/** A transition reward on a Markov Path */
		MARKOV_TRANS,
		/** An ordinary decision payoff */
		DECISION
	}

	/**
	 * Represents an entry in the Node/Payoff list.
	 * Can represent payoffs in Markov Structures or regular Nodes.
	 * Value can be edited
	 */
	private record PayoffEntry(TreeNode node, int payoff, PayoffType type) {
		/**
		 * Finds the entry whose set number equals this.payoff and returns its text, or "" when
		 * none matches. DECISION reads node payoffs directly. MARKOV_TRANS needs transition data
		 * and the other Markov types need state data, since the casts below assume them.
		 */
		String getValue() {
			if (type == PayoffType.DECISION) {
				for (final Payoff payoff : node.getPayoffs()) {
					if (payoff.getSet() != this.payoff) {
						continue;
					}
					return payoff.getValue();
				}
				return "";
			}

			if (type == PayoffType.MARKOV_TRANS) {
				final MarkovTransitionData data = (MarkovTransitionData) node.getMarkovData();
				// A null list means the path has no transition rewards, which reads the same as an
				// empty value.
				final EList<TransitionReward> rewardsOrNull = data.getRewardsOrNull();
				if (rewardsOrNull == null) {
					return "";
				}
				for (final TransitionReward transitionReward : rewardsOrNull) {
					if (transitionReward.getSet() != payoff) {
						continue;
					}
					return transitionReward.getValue();
				}
				return "";
			}

			// Reached only for the three state types, so the rewards of the matching set are read
			// through the init, incr or final getter picked by type.
			final MarkovStateData data = (MarkovStateData) node.getMarkovData();
			for (final StateRewards rewards : data.getRewards()) {
				if (rewards.getSet() != payoff) {
					continue;
				}
				if (type == PayoffType.MARKOV_INIT) {
					return rewards.getInit().getValue();
				} else if (type == PayoffType.MARKOV_INCR) {
					return rewards.getIncr().getValue();
				} else if (type == PayoffType.MARKOV_FINAL) {
					return rewards.getFinal().getValue();
				}
			}
			return "";
		}

		/**
		 * Writes through SemanticUtil helpers chosen by type; the Markov branches need the same
		 * kind of Markov data that getValue casts to.
		 */
		void setValue(final String value) {
			final MarkovAnalysisData analysisData = node.getMarkovData();
			if (type == PayoffType.MARKOV_INIT) {
				SemanticUtil.getStateRewards(node, payoff, (MarkovStateData) analysisData).getInit().setValue(value);
			} else if (type == PayoffType.MARKOV_INCR) {
				SemanticUtil.getStateRewards(node, payoff, (MarkovStateData) analysisData).getIncr().setValue(value);
			} else if (type == PayoffType.MARKOV_FINAL) {
				SemanticUtil.getStateRewards(node, payoff, (MarkovStateData) analysisData).getFinal().setValue(value);
			} else if (type == PayoffType.MARKOV_TRANS) {
				SemanticUtil.getTransitionReward(payoff, (MarkovTransitionData) analysisData).setValue(value);
			} else if (type == PayoffType.DECISION) {
				SemanticUtil.setPayoff(node, payoff, value);
			}
		}

		@Override
		public String toString() {
			// Caps the label at 50 characters so combo items stay short.
			final String nodeLabel = StringUtil.truncateString(node.getLabelTrimmed(), 50);

			final String typeName = switch (type) {
				case MARKOV_INIT -> ", Initial Reward";
				case MARKOV_INCR -> ", Incremental Reward";
				case MARKOV_FINAL -> ", Final Reward";
				case MARKOV_TRANS -> ", Transition Reward";
				default -> "";
			};

			// Gives, for example, ID - "label", Initial Reward; DECISION entries get no suffix.
			return node.getNameID() + " - \"" + nodeLabel + "\"" + typeName;
		}
	}

	/** The destination combos containing the custom payoff names */
	private final List<Combo> destinationCombos = new ArrayList<>();

	/**
	 * Item i of modificationsList is entry i here; when this list is empty, the combo holds one
	 * placeholder item instead.
	 */
	private final List<PayoffEntry> payoffModifications = new ArrayList<>();
	/**
	 * Edits buffered per destination entry. Because PayoffEntry is a record, an entry rebuilt
	 * later with the same node, payoff and type finds the stored text, so edits survive moving
	 * between entries.
	 */
	private final Map<PayoffEntry, String> newValues = new HashMap<>();
	private int sourcePayoff;

	/**
	 *  Constructor
	 * @param controller a {@link BIAOutputDialog} to get data from
	 * @param parent a parent {@link Composite}
	 * @param document the tree document whose payoffs are split
	 */
	public SplitPayoffsComposite(final BIAOutputDialog controller, final Composite parent, final TreeDocument document) {
		super(controller, parent);
		this.document = document;
		cache = new TreePreferencesCache(document.getActivePreferencesSet());

		final Composite wrapper = new Composite(control, SWT.NONE);
		wrapper.setLayout(new GridLayout(2, false));
		final Label sourcePayoffLabel = new Label(wrapper, SWT.NONE);
		sourcePayoffLabel.setText("Existing Payoff:");
		sourcePayoffCombo = new Combo(wrapper, SWT.NONE);
		// Turns the 0-based combo index into the 1-based payoff number, then rebuilds the entry
		// list for the new source.
		sourcePayoffCombo.addSelectionListener((SimpleSelectionListener) () -> {
			sourcePayoff = sourcePayoffCombo.getSelectionIndex() + 1;
			updateModificationsList();
		});
		// Default source until payoffsChanged clamps it against the enabled payoff count.
		sourcePayoff = 1;

		destinationPayoffsGroup = new Group(control, SWT.NONE);
		destinationPayoffsGroup.setLayout(new GridLayout(2, false));
		destinationPayoffsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		destinationPayoffsGroup.setText("New Payoff(s)");

		numberSpinner = DialogUtilities.createSpinnerAndLabel(destinationPayoffsGroup, "Number of new payoffs: ");
		// Changing the count rebuilds the destination combos from the current cache.
		numberSpinner.addSelectionListener((SimpleSelectionListener) () -> payoffsChanged(cache));
		numberSpinner.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());

		final Group modificationsGroup = new Group(control, SWT.NONE);
		modificationsGroup.setText("Copy/Edit Payoff Entries");
		modificationsGroup.setLayout(new GridLayout());
		modificationsGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		final Composite node = WidgetFactory.composite(SWT.NONE).layout(new GridLayout(2, false))
				.layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(modificationsGroup);

		new Label(node, SWT.NONE).setText("Node/Entry");
		modificationsList = new Combo(node, SWT.NONE);
		modificationsList.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		modificationsList.addSelectionListener((SimpleSelectionListener) this::updateOutputModifications);

		final Composite oldEntry = WidgetFactory.composite(SWT.NONE).layout(new GridLayout(2, false))
				.layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(modificationsGroup);
		activePayoffLabel = new Label(oldEntry, SWT.NONE);

		activeModification = WidgetFactory.text(SWT.BORDER)
				.layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(oldEntry);
		// Read-only because it only shows the source value, which the Copy buttons take as their
		// text.
		activeModification.setEditable(false);

		final Composite oldEntryButtons = WidgetFactory.composite(SWT.NONE)
				.layout(DialogUtilities.createNoMarginLayout(2, false)).create(modificationsGroup);
		prevMod = WidgetFactory.button(SWT.NONE).text("Previous")
				.layoutData(GridDataFactory.swtDefaults().hint(100, -1).create()).onSelect((e) -> {
					// The button is disabled at index 0, so the new index stays at 0 or above.
					modificationsList.select(modificationsList.getSelectionIndex() - 1);
					updateOutputModifications();
				}).create(oldEntryButtons);
		nextMod = WidgetFactory.button(SWT.NONE).text("next")
				.layoutData(GridDataFactory.swtDefaults().hint(100, -1).create()).onSelect((e) -> {
					modificationsList.select(modificationsList.getSelectionIndex() + 1);
					updateOutputModifications();
				}).create(oldEntryButtons);

		// Three columns per destination row: label, Copy button, formula editor; the rows are
		// rebuilt on every update.
		newModificationsComposite = WidgetFactory.composite(SWT.NONE).layout(new GridLayout(3, false))
				.layoutData(GridDataFactory.fillDefaults().create()).create(modificationsGroup);
	}

	/**
	 * Non-Markov nodes yield one DECISION entry for each Payoff of the given set with a value
	 * other than empty or "0". Markov nodes yield, in this order, a transition entry for
	 * transition data and init, incremental and final entries for states, each kept only when
	 * non-empty and not "0".
	 */
	private static List<PayoffEntry> getModifications(final TreeNode node, final int set) {
		final List<PayoffEntry> modifications = new ArrayList<>();
		if (!MarkovStructuralUtil.isOnMarkovSubtree(node)) {
			for (final Payoff payoff : node.getPayoffs()) {
				if (payoff.getSet() != set || payoff.getValue().isEmpty() || payoff.getValue().equals("0")) {
					continue;
				}
				modifications.add(new PayoffEntry(node, set, PayoffType.DECISION));
			}
			return modifications;
		}

		final PayoffEntry transPayoff = new PayoffEntry(node, set, PayoffType.MARKOV_TRANS);
		final PayoffEntry initPayoff = new PayoffEntry(node, set, PayoffType.MARKOV_INIT);
		final PayoffEntry incPayoff = new PayoffEntry(node, set, PayoffType.MARKOV_INCR);
		final PayoffEntry finalPayoff = new PayoffEntry(node, set, PayoffType.MARKOV_FINAL);

		// The instanceof test keeps getValue's cast to transition data from failing on other
		// Markov nodes.
		if (node.getMarkovData() instanceof MarkovTransitionData && !transPayoff.getValue().isEmpty() && !transPayoff.getValue().equals("0")) {
			modifications.add(transPayoff);
		}

		if (MarkovStructuralUtil.isMarkovState(node)) {
			if (!initPayoff.getValue().isEmpty() && !initPayoff.getValue().equals("0")) {
				modifications.add(initPayoff);
			}
			if (!incPayoff.getValue().isEmpty() && !incPayoff.getValue().equals("0")) {
				modifications.add(incPayoff);
			}
			if (!finalPayoff.getValue().isEmpty() && !finalPayoff.getValue().equals("0")) {
				modifications.add(finalPayoff);
			}
		}
		return modifications;
	}

	private Stream<PayoffEntry> getModifications(final int set) {
		// Pre-order from the active root, so entries follow tree order. The stream is lazy, so
		// validate's findAny stops at the first hit.
		return Streams.stream(SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.depthFirstPreOrder(document.getActiveRootNode()))
				.flatMap((e) -> getModifications(e, set).stream());
	}

	private void updateModificationsList() {
		payoffModifications.clear();
		// Collects entries for the current source set.
		getModifications(sourcePayoff).forEach(payoffModifications::add);
		if (!payoffModifications.isEmpty()) {
			modificationsList.setItems(payoffModifications.stream().map(PayoffEntry::toString).toArray(String[]::new));
			// Selecting item 0 gives updateOutputModifications a valid index to read.
			modificationsList.select(0);
		} else {
			modificationsList.setItems("No available modifications");
			activeModification.setText("No available modifications");
		}
		updateOutputModifications();
	}

	private void updateOutputModifications() {
		// Redraw stays off while rows are disposed and rebuilt, and comes back on only after
		// layout.
		control.setRedraw(false);
		// Disposing the old rows also drops their listeners, which still point at the previous
		// entry.
		Arrays.stream(newModificationsComposite.getChildren()).forEach(Widget::dispose);
		activePayoffLabel.setText("Existing Payoff " + sourcePayoff);

		if (!payoffModifications.isEmpty()) {
			final int selectionIndex = modificationsList.getSelectionIndex();
			// Depends on the selection index matching payoffModifications, which
			// updateModificationsList and the step buttons maintain.
			final PayoffEntry activeEntry = payoffModifications.get(selectionIndex);
			activeModification.setText(activeEntry.getValue());

			for (final Combo destCombo : destinationCombos) {
				final int payoff = destCombo.getSelectionIndex() + 1;
				new Label(newModificationsComposite, SWT.NONE).setText("New Payoff " + payoff);
				final Button button = new Button(newModificationsComposite, SWT.NONE);
				button.setText("Copy >>>");

				final TextButtonControl textButton = new TextButtonControl(newModificationsComposite, SWT.BORDER,
						SWT.NONE, FormulaEditor.FormulaEditorContext.PAYOFF);

				textButton.setProcessor(new ParseableContentAssistProcessor(document));
				textButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				// Same node and type as the shown entry but keyed to the destination set, matching
				// how newValues and updateModel look entries up.
				final PayoffEntry destEntry = new PayoffEntry(activeEntry.node, payoff, activeEntry.type);
				// Shows the buffered edit if one exists, else the model's current value for that
				// destination.
				textButton.getTextControl().setText(newValues.containsKey(destEntry) ? newValues.get(destEntry) : destEntry.getValue());

				// Setting the text fires the modify listener below, so a copy is buffered like a
				// typed edit.
				button.addSelectionListener((SimpleSelectionListener) () -> textButton.getTextControl().setText(activeModification.getText()));
				// Added after the initial setText, so merely showing the current value does not
				// put it in newValues.
				textButton.getTextControl().addModifyListener((e) -> newValues.put(destEntry, textButton.getTextControl().getText()));
			}

			// Example: with 3 entries and index 2 selected, Previous is enabled and Next is not.
			prevMod.setEnabled(selectionIndex > 0);
			nextMod.setEnabled(selectionIndex < payoffModifications.size() - 1);

		} else {
			prevMod.setEnabled(false);
			nextMod.setEnabled(false);
		}
		control.layout(true, true);
		control.setRedraw(true);
		// Lets the dialog react to the rebuilt rows.
		dialog.refresh();
	}

	@Override
	BIAOutputDialog.Status validate() {
		final Set<Integer> destinationPayoffs = new HashSet<>();
		for (final Combo destinationCombo : destinationCombos) {
			final int payoff = destinationCombo.getSelectionIndex() + 1;
			if (payoff == sourcePayoff) {
				return BIAOutputDialog.Status.error("One of destination payoffs matches the source payoff");
			}
			if (destinationPayoffs.contains(payoff)) {
				return BIAOutputDialog.Status.error("Destination payoffs must be differrent");
			}
			destinationPayoffs.add(payoff);
		}

		for (final Combo destinationCombo : destinationCombos) {
			final int payoff = destinationCombo.getSelectionIndex() + 1;
			// Uses the same empty/"0" filter as the entry list, so zero-valued entries raise no
			// warning.
			if (getModifications(payoff).findAny().isEmpty()) {
				continue;
			}
			return new BIAOutputDialog.Status("The model already contains reward entries for Payoff " + payoff + ". \nThey can be overwritten", IStatus.WARNING);
		}

		return new BIAOutputDialog.Status("", IStatus.OK);
	}

	@Override
	public void updateModel() {
		for (final Combo combo : destinationCombos) {
			final int payoff = combo.getSelectionIndex() + 1;
			for (final Map.Entry<PayoffEntry, String> entry : newValues.entrySet()) {
				if (entry.getKey().payoff == payoff) {
					entry.getKey().setValue(entry.getValue());
				}
			}
		}
	}

	@Override
	void payoffsChanged(final TreePreferencesCache cache) {
		this.cache = cache;
		final int numberPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(cache);
		final String[] payoffNames = BIAOutputDialog.getCustomNames(cache);

		// Resets the spinner only when the enabled count differs from the source combo's item
		// count, which covers the first call when that combo is empty. Example: 4 payoffs give
		// selection 2, minimum 1, maximum 3. 2 payoffs give selection 1 and maximum 1.
		if (numberPayoffs != sourcePayoffCombo.getItemCount()) {
			numberSpinner.setValues(Math.min(2, numberPayoffs - 1), 1,
					Math.max(1, numberPayoffs - 1), 0, 1, 1);
		}
		sourcePayoffCombo.setItems(payoffNames);
		// Clamps the source payoff when the payoff count has shrunk. A source of payoff 5 with 3 enabled
		// payoffs becomes payoff 3 and selects index 2.
		sourcePayoff = Math.max(1, Math.min(sourcePayoff, numberPayoffs));
		sourcePayoffCombo.select(sourcePayoff - 1);

		// Disposes only the Combo children, so the spinner and its label stay.
		Arrays.stream(destinationPayoffsGroup.getChildren()).filter(Combo.class::isInstance).forEach(Widget::dispose);
		destinationCombos.clear();
		// Caps the count at one less than the enabled payoffs, leaving room for the source.
		final int numberNew = Math.min(Integer.parseInt(numberSpinner.getText()), numberPayoffs - 1);
		for (int i = 0; i < numberNew; i++) {
			final Combo payoffCombo = new Combo(destinationPayoffsGroup, SWT.NONE);
			payoffCombo.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).indent(20, 0).create());
			destinationCombos.add(payoffCombo);
			// Defaults to the last numberNew payoffs. Example: 5 payoffs and 2 new give indexes 3
			// and 4, which are payoffs 4 and 5.
			final int newDefaultIndex = numberPayoffs - numberNew + i;
			payoffCombo.setItems(payoffNames);
			payoffCombo.select(newDefaultIndex);
			// Changing a destination rebuilds the editor rows so they use the new set number.
			payoffCombo.addSelectionListener((SimpleSelectionListener) this::updateOutputModifications);
		}
		// Runs last so the rows are built from the new destination combos and the clamped source.
		updateModificationsList();
	}
}
