/*
 * Builds the expression-insertion area of the filter editor: a list of three groups (trackers,
 * distributions, payoffs) and a list of the selected group's elements. Double-clicking an element
 * splices its name into the parent dialog's expression text at the caret, replacing any selected
 * text and quoting names that are not plain identifiers. Payoffs are chosen from the dialog's
 * preferences and kept in three index-aligned lists: the visible labels in groups, the alias sets
 * in payoffAliases and the payoff numbers in payoffNumbers. The dialog reads these lists to fill
 * its payoff combos and to build the parser visitor that checks the expression.
 */
package com.dradalia.treeagepro.ui.report.dialogs.pages;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;

class ReportFilterEditorGroup {
	
	/**
	 * Each constant's msg is both the text shown in the group list and the key into groups, so the
	 * selected list item finds its elements directly.
	 */
	enum GroupList {
		trackers(Messages.ReportFilterEditorGroup_Trackers),
		dists(Messages.ReportFilterEditorGroup_Distributions),
		payoffs(Messages.ReportFilterEditorGroup_Payoffs);
		
		final String msg;

		private GroupList(String value){
			this.msg = value;
		}
	}
	
	private List groupList;
	private List elementList;
	/**
	 * Keyed by GroupList msg; the three lists are created in the constructor and filled by
	 * fillElementsArrays.
	 */
	final Map<String, java.util.List<String>> groups;
	/**
	 * Entry i is the set of names the parser accepts for the payoff shown at position i; its first
	 * element is the one inserted on double-click.
	 */
	private final java.util.List<Set<String>> payoffAliases;
	/**
	 * Parallel to the payoffs list: entry i holds the number of the payoff shown at position i.
	 */
	final java.util.List<Integer> payoffNumbers = Lists.newArrayList();
	private final ReportFilterEditorDialog parentDialog;
	
	public ReportFilterEditorGroup(Composite parentComposite, ReportFilterEditorDialog parentDialog) {
		this.parentDialog = parentDialog;
		// The three lists must exist before createDialogArea runs, because its call to
		// fillElementsArrays adds to them.
		groups = new HashMap<String, java.util.List<String>>();
		groups.put(GroupList.trackers.msg, new ArrayList<String>());
		groups.put(GroupList.dists.msg, new ArrayList<String>());
		groups.put(GroupList.payoffs.msg, new ArrayList<String>());
		payoffAliases = Lists.newArrayList();
		createDialogArea(parentComposite);
	}

	private void createDialogArea(Composite parentComposite) {
		Group group = new Group(parentComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData.minimumWidth = 300;
		gridData.minimumHeight = 200;
		gridData.horizontalSpan = 2;
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(gridData);
		group.setText(Messages.ReportFilterEditorGroup_InsertExpressions);

		Label l;
		l = new Label(group, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText(Messages.ReportFilterEditorGroup_Group);

		l = new Label(group, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText(Messages.ReportFilterEditorGroup_Element);

		groupList = new List(group, SWT.BORDER | SWT.V_SCROLL);
		groupList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) groupList.getLayoutData()).minimumWidth = 100;
		((GridData) groupList.getLayoutData()).minimumHeight = 100;

		elementList = new List(group, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		elementList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) elementList.getLayoutData()).minimumWidth = 175;
		((GridData) elementList.getLayoutData()).minimumHeight = 100;

		// Called only after both lists exist, because it adds the group names to groupList.
		fillElementsArrays();

		groupList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cleared first so that a deselection leaves the element list empty instead of
				// still showing the previous group.
				elementList.removeAll();
				if(groupList.getSelection().length == 0)
					return;
				final String selectedGroup = groupList.getSelection()[0];
				final Collection<String> elements = groups.get(selectedGroup);
				if(elements != null){
					for (String el : elements) {
						elementList.add(el);
					}
				}
			}
		});

		elementList.addListener(SWT.MouseDoubleClick, new Listener() {
		
			@Override
			public void handleEvent(Event event) {
				if (elementList.getSelectionIndex() < 0)
					return;
				String expression = parentDialog.expressionViewer.getTextWidget().getText();
				String insert = elementList.getItem(elementList.getSelectionIndex());
				// Payoffs insert an alias instead of the label; the first alias is the custom name
				// when custom names are on, otherwise the default name, because the linked set
				// keeps insertion order.
				if (groupList.getSelection()[0].equals(GroupList.payoffs.msg)) {
					insert = payoffAliases.get(elementList.getSelectionIndex()).iterator().next();
				}
				// Names that start with a letter or underscore and continue with word characters
				// go in bare; anything else, e.g. "Cost 2", is trimmed and wrapped as "\"Cost
				// 2\"".
				if (! Pattern.matches("[a-zA-Z_][\\w_]*", insert)) {
					insert = dressInQuotes(insert);
				}
				// x and y are the start and end offsets of the selection, and they are equal when
				// only a caret is shown.
				Point selection = parentDialog.expressionViewer.getTextWidget().getSelection();
				Point newSelection = new Point(selection.x + insert.length(), 0);
				// Example: text "a > " with the caret at 4 and insert "T1" gives "a > T1", and the
				// caret is then set at 6 with a zero-length range.
				String newExpression = expression.substring(0, selection.x) + insert 
					+ expression.substring(selection.y);
				parentDialog.expressionViewer.getTextWidget().setText(newExpression);
				parentDialog.expressionViewer.getTextWidget().setSelectionRange(newSelection.x, newSelection.y);
				parentDialog.expressionViewer.getTextWidget().setFocus();
			}
		});
	}

	/**
	 * This method allows support for custom payoff names
	 * @param payoffs payoffs that are in the group
	 * @param index index of payoff
	 */
	private void addPayoff(Collection<String> payoffs, int index) {
		String defaultName = PrefConst.defaultPayoffName(index);
		String customName = TreePreferencesUtils.getPref(parentDialog.selectedPrefs, "customPayoffName" + index);
		// The custom name counts only when it is non-empty and the useCustomPayoffNames preference
		// is true; e.g. custom name "Effect" for payoff 2 gives the default name followed by "
		// (Effect)" as the label and aliases {Effect, default name}.
		boolean customNamesEnabled = !StringUtil.isEmpty(customName) &&
				TreePreferencesUtils.getBoolean(parentDialog.selectedPrefs, "useCustomPayoffNames");
		String mainVisibleName = defaultName;
		Set<String> aliases = Sets.newLinkedHashSet();
		// Set custom name according to the prefs
		if (customNamesEnabled) {
			mainVisibleName += " (" + customName + ")";
			aliases.add(customName);
		}
		payoffs.add(mainVisibleName);
		// The default name is always kept as an alias
		aliases.add(defaultName);
		// The alias set and the number are added in the same call as the label, which keeps the
		// lists index-aligned.
		payoffAliases.add(aliases);
		payoffNumbers.add(index);
	}

	private int getPayoffIndex(String payoff) {
		// Reads the integer preference under the given key, such as "mainPayoff", whose value is a
		// payoff number.
		return TreePreferencesUtils.getInt(parentDialog.selectedPrefs, payoff);
	}

	private void fillElementsArrays() {
		groups.get(GroupList.trackers.msg).addAll(parentDialog.elementsInfo.trackers);
		groups.get(GroupList.dists.msg).addAll(parentDialog.elementsInfo.distributions);
		// With extra payoffs calculated, every enabled payoff from 1 to this count is listed;
		// otherwise only the payoffs the calculation type uses are listed, in the same order as
		// the dialog's combos, and none for any other type.
		final int payoffsSize = TreePreferencesUtils.getNumberOfEnabledPayoffs(parentDialog.selectedPrefs);
		final boolean calcPays = TreePreferencesUtils.calculateExtraPayoffs(parentDialog.selectedPrefs);
		Collection<String> payoffs = groups.get(GroupList.payoffs.msg);
		payoffs.clear();
		if(calcPays) {
			for(int i = 1; i <= payoffsSize; i++){
				addPayoff(payoffs, i);
			}
		} else {
			String calcType = TreePreferencesUtils.getPref(parentDialog.selectedPrefs, "calcType");
			if (calcType.equals(PrefConst.V_SIMPLE)) {
				int startPayoff = getPayoffIndex("mainPayoff");
				addPayoff(payoffs, startPayoff);
			} else {
			if (calcType.equals(PrefConst.V_COST_EFFECTIVENESS)) {
					addPayoff(payoffs, getPayoffIndex("ceCostPayoff"));
					addPayoff(payoffs, getPayoffIndex("ceEffPayoff"));
				} else if (calcType.equals(PrefConst.V_BENEFIT_COST)) {
					addPayoff(payoffs, getPayoffIndex("bcBenPayoff"));
					addPayoff(payoffs, getPayoffIndex("bcCostPayoff"));
				}
			}
		}

		// Added in enum order, so the group list shows trackers, then distributions, then payoffs.
		groupList.add(GroupList.trackers.msg);
		groupList.add(GroupList.dists.msg);
		groupList.add(GroupList.payoffs.msg);
	}
	
	private String dressInQuotes(String string) {
		return String.format("\"%s\"", string.trim()); //$NON-NLS-1$
	}

	/**
	 * Returns the group's own alias list rather than a copy; the dialog passes it to MCVisitor to
	 * resolve payoff names.
	 */
	public java.util.List<Set<String>> getPayoffs() {
		return payoffAliases;
	}
	
	public java.util.List<String> getTrackers() {
		return groups.get(GroupList.trackers.msg);
	}
	
	public java.util.List<String> getDistributions() {
		return groups.get(GroupList.dists.msg);
	}

}
