/*
 * Builds the options form for a full Markov cohort report and, on OK, turns its widgets into named
 * report parameters. createDialogArea lays out groups for probability format, rewards, event
 * subtrees and stage range, plus a tunnels group only when the analysis node has tunnels.
 * updateControls ties the cohort-size field and the reward multiply box to the probability choice.
 * okPressed reads radio groups by position through getGroupSelection, writes string values into
 * the design map, then copies that map into the data provider map.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovFullReportSettings;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MarkovCohortFullParametersDialog extends MarkovBaseParametersDialog {

	
	private Text  cohortSize;
	private Text from;
	private Text to;
	private Button rewardsMultByCohort;
	private Button collapseTemps;
	/**
	 * Consulted only for its tunnel count, which decides whether the tunnels group and
	 * collapseTemps box are created.
	 */
	private final MarkovAnalysisNode markovAnalysisNode;

	private Control format;

	private  Control perState;

	private  Group probabilities;
	private  Button probability;
	private  Button cohort;
	
	private  Group reward;
	
	private  Group eventSubtrees;
	private  Group tunnels;
	
	public MarkovCohortFullParametersDialog(Shell shell, MarkovAnalysisNode markovAnalysisNode) {
		this.markovAnalysisNode = markovAnalysisNode;
	}
	
	@Override
	protected String getText() {
		return Messages.MarkovCohortFullParametersDialog_text;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(dialogArea, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		probabilities = MarkovDialogControlsUtil.createGroup(container, Messages.dlg_MarkovCohortFullParametersDialog_ReportPropabilitiesAs);

		probability = MarkovDialogControlsUtil.createRadioButton(probabilities, Messages.dlg_MarkovCohortFullParametersDialog_DecimalPropability, true);	
		cohort = MarkovDialogControlsUtil.createRadioButton(probabilities, Messages.cmd_MarkovCohortFullParametersDialog_Cohort, false);	
		// The 1000 default is visible at once but stays disabled until the cohort radio is chosen.
		cohortSize = MarkovDialogControlsUtil.createText(probabilities, Messages.dlg_MarkovCohortFullParametersDialog_CohortSize, "1000"); //$NON-NLS-1$
		
		// SWT sends selection to both the newly selected and the deselected radio, so listening on
		// both buttons re-runs updateControls on either change.
		cohort.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControls();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		probability.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateControls();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		createRewardsGroup(container);
		eventSubtrees = MarkovDialogControlsUtil.createGroup(container,  Messages.dlg_MarkovCohortFullParametersDialog_EventSubtrees);

		MarkovDialogControlsUtil.createRadioButton(eventSubtrees, Messages.dlg_MarkovCohortFullParametersDialog_DontCollapseSubtrees, true);
		MarkovDialogControlsUtil.createRadioButton(eventSubtrees, Messages.dlg_MarkovCohortFullParametersDialog_HideNoEventColumns, false);

		Group group = MarkovDialogControlsUtil.createGroup(container, Messages.dlg_MarkovCohortFullParametersDialog_StageToInclude, 4);
		from = MarkovDialogControlsUtil.createText(group, Messages.cmd_MarkovCohortFullParametersDialog_from, "0", 35); //$NON-NLS-1$
		to = MarkovDialogControlsUtil.createText(group, Messages.cmd_MarkovCohortFullParametersDialog_to, "", 35); //$NON-NLS-1$
		
		// With no tunnels, collapseTemps stays null and later reaches addParameter as null.
		if (markovAnalysisNode.getTotalTunnels() > 0) {
			tunnels = MarkovDialogControlsUtil.createGroup(container, Messages.dlg_MarkovCohortFullParametersDialog_Tunnels);
			collapseTemps = DialogUtilities.createCheckBox(tunnels, Messages.dlg_MarkovCohortFullParametersDialog_CollapseTemporaryStates, SWT.NONE, false);
			
		}
		// Must follow createRewardsGroup because updateControls uses rewardsMultByCohort; with
		// probability selected by default, cohortSize and the multiply box start disabled and the
		// box unchecked.
		updateControls();
		return dialogArea;
	}

	/**
	 * Choosing decimal probability also clears the multiply-by-cohort box before disabling it, so
	 * an earlier check cannot be submitted; choosing cohort re-enables it, still unchecked.
	 */
	private void updateControls() {
		cohortSize.setEnabled(!probability.getSelection()); 
		if (probability.getSelection()) {
			rewardsMultByCohort.setSelection(false);			
		}
		rewardsMultByCohort.setEnabled(!probability.getSelection()); 		
	}

	/**
	 * The three radios are created before the two check boxes because okPressed maps radio
	 * positions 0, 1 and 2 to STAGE_ONLY, CUMULATIVE_ONLY and BOTH.
	 */
	private void createRewardsGroup(Composite container) {
		reward = MarkovDialogControlsUtil.createGroup(container, Messages.dlg_MarkovCohortFullParametersDialog_Rewards);
		Button stats = MarkovDialogControlsUtil.createRadioButton(reward, Messages.dlg_MarkovCohortFullParametersDialog_ShowStageRewardsOnly, true);
		Button cumulative = MarkovDialogControlsUtil.createRadioButton(reward, Messages.dlg_MarkovCohortFullParametersDialog_ShowCumulativeRewardsOnly, false);
		Button both = MarkovDialogControlsUtil.createRadioButton(reward, Messages.dlg_MarkovCohortFullParametersDialog_ShowBothStageAndCumulativeRevards, false);
		
		perState = MarkovDialogControlsUtil.createCheckBox(reward,  Messages.dlg_MarkovCohortFullParametersDialog_IncludePerStateRewardsColumn, true);
		rewardsMultByCohort = MarkovDialogControlsUtil.createCheckBox(reward, Messages.dlg_MarkovCohortFullParametersDialog_MultiplyRewardsColumn, false);
		
		// the per-state column is only available when stage rewards are shown
		List<Control> perStateEnableList = Collections.singletonList(perState);
		// The listener built with true is shared by the two radios that show stage rewards; the
		// one built with false goes on cumulative.
		MarkovDialogParametersListener enableListener = new MarkovDialogParametersListener(perStateEnableList, true);
		MarkovDialogParametersListener disableListener = new MarkovDialogParametersListener(perStateEnableList, false);
	
		stats.addSelectionListener(enableListener);
		cumulative.addSelectionListener(disableListener);
		both.addSelectionListener(enableListener);
		
	}

	/**
	 * Every design parameter is put before putAll copies the map, and super.okPressed runs last
	 * because JFace then closes the dialog and disposes the widgets read here.
	 */
	@Override
	protected void okPressed() {
		Map<String, Object> designParameters = getReportParameters().getReportDesignParameters();
		Map<String, Object> dataProviderParameters = getReportParameters().getDataProviderParameters();
		
		addRewardParameter();
		addEventSubtreesParameter();
		
		// Position 0 is the decimal probability radio, so the value is the string true for
		// probabilities and false for cohort or for a -1 result.
		designParameters.put(Messages.MarkovFullReport_probabilities, Boolean.toString(getGroupSelection(probabilities) == 0));
		addParameter(Messages.MarkovFullReport_stageTo, to);
		addParameter(Messages.MarkovFullReport_stageFrom, from);
		addParameter(Messages.MarkovFullReport_perState, perState);
		addParameter(Messages.MarkovFullReport_rewardsMultiply, rewardsMultByCohort);
		addParameter(Messages.MarkovFullReport_collapseTemps, collapseTemps);
		addParameter(Messages.MarkovFullReport_cohortSize, cohortSize);

		addParameter("format", format);
		
		// Keys put into the design map after this copy would not reach the data provider
		// parameters.
		dataProviderParameters.putAll(designParameters);
		
		
		super.okPressed();
	}

	/**
	 * Returns the index of the first selected child, or -1 if none is; children after that index
	 * are never cast. Example: cumulative selected in the reward group gives 1, so the check boxes
	 * after the radios are not read, and the probabilities group's text field is not reached while
	 * one of its radios is selected.
	 */
	private int getGroupSelection(Group group) {
		Control[] children = group.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (((Button)children[i]).getSelection()) {
				return i;
			}
		}
		
		return -1;
		
	}

	private void addRewardParameter() {
		Map<String, Object> designParameters = getReportParameters().getReportDesignParameters();
		// Results other than 0, 1 or 2, such as -1, leave the rewards key untouched.
		switch (getGroupSelection(reward)) {
			case 0:
				designParameters.put(Messages.MarkovFullReport_rewards,MarkovFullReportSettings.Rewards.STAGE_ONLY.toString());
				break;
			case 1: 
				designParameters.put(Messages.MarkovFullReport_rewards,MarkovFullReportSettings.Rewards.CUMULATIVE_ONLY.toString());
				break;
			case 2: 
				designParameters.put(Messages.MarkovFullReport_rewards,MarkovFullReportSettings.Rewards.BOTH.toString());
				break;
			default:
				break;
		}
		
	}

	private  void addEventSubtreesParameter() {
		Map<String, Object> designParameters = getReportParameters().getReportDesignParameters();
		
		// Position 0 is the don't-collapse radio and 1 the hide-no-event-columns radio, in the
		// order createDialogArea made them.
		switch (getGroupSelection(eventSubtrees)) {
			case 0:
				designParameters.put(Messages.MarkovFullReport_eventSubtrees, String.valueOf(MarkovFullReportSettings.EventSubtrees.DONT_COLLAPSE));
				break;
			case 1:
				designParameters.put(Messages.MarkovFullReport_eventSubtrees, String.valueOf(MarkovFullReportSettings.EventSubtrees.HIDE));
				break;

			default:
				break;
		}
	}		
}
