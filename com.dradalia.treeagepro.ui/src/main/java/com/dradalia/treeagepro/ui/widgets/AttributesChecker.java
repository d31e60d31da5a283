package com.dradalia.treeagepro.ui.widgets;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.List;
import java.util.OptionalInt;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This is a composite that contains a list of DradaLia attributes - payoffs, distributions, and trackers. They are
 * arranged in a tree with three branches. Payoffs have a field to specify which payoff corresponds.
 * The actual list of attributed from available is supplied to the constructor of the components in the
 * {@link TreePreferencesCache}, {@link TreeDocument}, and {@code List<OptionalInt> payoffsToShow}.
 */
public class AttributesChecker extends AdvancedCheckboxTreeViewer {

	/**
	 * The elements rows are indexed 0 payoffs, 1 distributions and 2 trackers, and stay null until
	 * refreshAttributes fills them.
	 */
	private final TreePreferencesCache prefs;
	public final TreeNode[][] elements;
	private final List<String> distrs, trackers;
	private List<OptionalInt> payoffsToShow;
	private boolean checkActivePayoffsTogether = true;

	public AttributesChecker(final Composite parent, final TreeDocument document, final TreePreferencesCache mdlPr) {
		super(parent);
		this.elements = new TreeNode[3][];
		this.prefs = mdlPr;
		// Lists.transform returns a live view, so names are read from the document's lists each
		// time they are iterated.
		this.distrs = Lists.transform(document.getDistributions(), TreeElement::getNameID);
		this.trackers = Lists.transform(document.getTrackers(), TreeElement::getNameID);
		getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	/**
	 * Constructs an AttributesChecker with an explicit distribution and tracker list
	 */
	public AttributesChecker(final Composite parent, final TreePreferencesCache sessionPrefs, List<OptionalInt> ps,
			final List<String> selectedDistrs, final List<String> selectedTrackers) {
		super(parent);
		this.elements = new TreeNode[3][];
		this.prefs = sessionPrefs;
		this.distrs = selectedDistrs;
		this.trackers = selectedTrackers;
		this.payoffsToShow = ps;
		// With an explicit payoff list, checking one active payoff does not check the other active
		// payoffs.
		this.checkActivePayoffsTogether = false;
		this.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
	}

	public void refreshAttributes() {

		final TreeNode[] attributes = { new TreeNode("Payoffs"), new TreeNode("Distributions"),
				new TreeNode("Trackers") };
		final List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(prefs);

		final List<OptionalInt> syncedPayoffsToShow;
		// With no explicit list, payoffs 1..N are shown, where N is the number of enabled payoffs;
		// for example, 3 enabled payoffs gives 1, 2, 3.
		if (this.payoffsToShow != null) {
			syncedPayoffsToShow = payoffsToShow;
		} else {
			syncedPayoffsToShow = IntStream.range(1, TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs) + 1)
					.mapToObj(OptionalInt::of).collect(Collectors.toList());
		}
		
		final TreeNode[] payoffs = new TreeNode[syncedPayoffsToShow.size()];
		for (int i = 0; i < syncedPayoffsToShow.size(); i++) {
			// each payoff node holds 1) the {@code OptionalInt}, and 2) the string displayed in the node for that payoff
			// the string representation varies depending on whether or not we have an OptionalInt
			final OptionalInt optPayoffNum = syncedPayoffsToShow.get(i);
			// For example, payoff 2 named "Cost" displays "Payoff 2 (Cost)", with the number
			// passed as the fallback name; an empty OptionalInt displays "Value".
			final String name = optPayoffNum.isPresent()
					? "Payoff " + optPayoffNum.getAsInt() + " (" + prefs.getPayoffName(optPayoffNum.getAsInt(), Integer.toString(optPayoffNum.getAsInt())) + ")"
					: "Value";
			payoffs[i] = new TreeNode(new PayoffNode(optPayoffNum, name));
		}
		attributes[0].setChildren(payoffs);
		elements[0] = payoffs;

		final TreeNode[] distributions = new TreeNode[distrs.size()];
		int i = 0;
		for (final String d : distrs) {
			distributions[i++] = new TreeNode(d);
		}
		attributes[1].setChildren(distributions);
		elements[1] = distributions;

		final TreeNode[] trackers = new TreeNode[this.trackers.size()];
		i = 0;
		for (final String t : this.trackers) {
			trackers[i++] = new TreeNode(t);
		}
		attributes[2].setChildren(trackers);
		elements[2] = trackers;

		addCheckStateListener(e -> {
			final Object element = ((TreeNode) e.getElement()).getValue();
			if (element instanceof PayoffNode) {
				final PayoffNode payoffNode = (PayoffNode) element;
				// In the document constructor, checking or unchecking one active payoff applies
				// the same state to every other active payoff.
				if (checkActivePayoffsTogether && activePayoffs.contains(payoffNode.payoff.getAsInt())) {
					for (TreeNode payoff : attributes[0].getChildren()) {
						final Object payoffElement = payoff.getValue();
						// The clicked node is skipped because the viewer has already set its
						// state.
						if (payoff != e.getElement() && activePayoffs.contains(((PayoffNode)payoffElement).payoff.getAsInt())) {
							setChecked(payoff, e.getChecked());
						}
					}
				}
			}
		});
		// The input is set only after all three groups have children, so expandAll opens the full
		// tree.
		this.setInput(attributes);
		expandAll();
		refresh();
	}

	// a class to hold the OptionalInt payoff # and a string for display
	private static final class PayoffNode {

		private final OptionalInt payoff;
		private final String text;

		private PayoffNode(final OptionalInt anOptInt, final String s) {
			this.payoff = anOptInt;
			this.text = s;
		}

		@Override
		public String toString() {
			return text;
		}
	}

}
