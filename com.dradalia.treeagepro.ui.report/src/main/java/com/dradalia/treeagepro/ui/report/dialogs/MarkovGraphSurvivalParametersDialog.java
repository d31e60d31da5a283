/*
 * Shows the states of every Markov model in one multi-select list, preselects one terminal state
 * per model, and on OK turns the selected rows into the set returned by getDeadStates. List
 * positions are tied to states only through indexToStateMap, which is filled in display order
 * while the list is built. So the running counter, the preselection offsets and the map all have
 * to stay in step.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon.MarkovStateProbRow;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Dialog box to select states for markov survival curve
 */
public final class MarkovGraphSurvivalParametersDialog extends MarkovBaseParametersDialog
{
	private static final String DEAD = "DEAD";

	/**
	 * Each model's row list must be non-empty, because its first row supplies the model name shown
	 * in the list.
	 */
	private final ImmutableMap<Integer, List<MarkovStateProbRow>> markovIndexToStatesMap;
	/**
	 * list item index to state
	 */
	private final Map<Integer, MarkovStateProbRow> indexToStateMap = new TreeMap<>();

	/**
	 * Stays null until OK is pressed, so getDeadStates returns null after any other way of
	 * closing.
	 */
	private ImmutableSet<MarkovStateTunnelIndex> deadStates;
	private org.eclipse.swt.widgets.List list;

	/**
	 * Constructor
	 *
	 * @param markovIndexToStatesMap map from markov index to its states
	 */
	public MarkovGraphSurvivalParametersDialog(ImmutableMap<Integer, List<MarkovStateProbRow>> markovIndexToStatesMap)
	{
		this.markovIndexToStatesMap = markovIndexToStatesMap;
	}

	@Override
	protected String getText() {
		return Messages.MarkovGraphSurvivalParametersDialog_text;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE)
		{
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed)
			{
				// Adds 10 pixels to the computed height, giving the dialog extra vertical room
				// when it is first sized.
				final Point p = super.computeSize(wHint, hHint, changed);
				p.y += 10;
				return p;
			}
		};
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(container, SWT.NONE).setText(Messages.MarkovGraphSurvivalParametersDialog_label);

		list = new org.eclipse.swt.widgets.List(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// k is the list position of the next row across all models; with model A holding 3 rows at
		// 0 to 2, model B's rows start at 3.
		int k = 0;
		IntStream.Builder b = IntStream.builder();
		for (Map.Entry<Integer, List<MarkovStateProbRow>> e : markovIndexToStatesMap.entrySet()) {
			List<MarkovStateProbRow> markovStateProbRows = e.getValue();
			String name = markovStateProbRows.get(0).markovName();
			List<MarkovStateProbRow> terminals = markovStateProbRows.stream().filter(r -> r.nodeType() == NodeType.TERMINAL_NODE).collect(Collectors.toList());
			// A model with no terminal rows gets nothing preselected.
			if (!terminals.isEmpty()) {
				// preselect the first terminal state named "dead...", otherwise the first terminal state
				MarkovStateProbRow t = terminals.stream().filter(s -> s.state().toUpperCase().startsWith(DEAD)).findFirst().orElse(terminals.get(0));
				int indexOf = markovStateProbRows.indexOf(t);
				// The list position is this model's start plus the row's offset within it; B's
				// second row, at offset 1, becomes position 4.
				b.add(k + indexOf);
			}
			for (MarkovStateProbRow markovStateProbRow : markovStateProbRows) {
				// The model name is prefixed only when there are several models, so states with
				// the same name in different models stay distinguishable.
				if (markovIndexToStatesMap.size() > 1) {
					list.add(name + ": " + markovStateProbRow.state());
				} else {
					list.add(markovStateProbRow.state());
				}
				// Filling the map in the same order as list.add keeps each map key equal to that
				// row's list position.
				indexToStateMap.put(k++, markovStateProbRow);
			}
		}
		IntStream preSelectedIndices = b.build();
		list.select(preSelectedIndices.toArray());
		return container;
	}

	/**
	 * Additionally store dead states indices
	 */
	@Override
	protected void okPressed()
	{
		// Selected positions are mapped back to rows and reduced to model, state and tunnel
		// indices; rows that share all three collapse into one set entry.
		deadStates = Arrays.stream(list.getSelectionIndices())
				.mapToObj(indexToStateMap::get)
				.map(s -> new MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex(s.markovIndex(), s.stateIndex(), s.tunnelIndex()))
				.collect(ImmutableSet.toImmutableSet());
		super.okPressed();
	}

	/**
	 * Is used to get selected dead states
	 * @return dead states
	 */
	public ImmutableSet<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex> getDeadStates()
	{
		return deadStates;
	}
}
