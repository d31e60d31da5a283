/*
 * Builds and shows a dialog in which the user picks two dimensions of Monte Carlo output to plot
 * against each other, then turns the picks into the parameter map the custom scatter chart report
 * reads. getReportParameters asks getDimensions for the measures that can be chosen: payoff or
 * cost-effectiveness measures, extra payoffs, trackers and sampled distributions. With fewer than
 * two it stops; otherwise it opens the nested dialog on that list. Every axis combo is filled from
 * that one list in order, so a combo's selection index is also an index into it. On OK each axis
 * is validated and written under keys ending in X or Y, and the dialog keeps an immutable copy of
 * the map for the action to return.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class MonteCarloCustomScatterPlotReportAction extends ImmutableReportAction {

	/**
	 * One measure that can be plotted: its display name, the data column it reads when it is not a
	 * built-in measure, and its attribute kind. colName stays null for built-in measures, and
	 * setParams then writes no column-name key.
	 */
	private record MonteCarloCustomScatterPlotDimension(String name, String colName, PrefConst.Attributes attr) 
	{
		private MonteCarloCustomScatterPlotDimension(String name, PrefConst.Attributes attr) {
			this(name, null, attr);
		}
	}
	
	/**
	 * Modal dialog over the active workbench window's shell. xCombos and yCombos each hold the
	 * dimension combo first. When there is more than one strategy they also hold the strategy
	 * combo and then the baseline combo, and setParams reads them by that position.
	 */
	private final class MonteCarloCustomScatterPlotDialog extends Dialog
	{
		private final List<MonteCarloCustomScatterPlotDimension> dimensions;
		private List<Combo> xCombos, yCombos;
		/**
		 * Set only by an okPressed that passes validation; it stays null when the dialog is
		 * cancelled or an error is shown.
		 */
		private Map<String, Object> reportParameters;
		
		private MonteCarloCustomScatterPlotDialog(List<MonteCarloCustomScatterPlotDimension> dimensions)
		{
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			this.dimensions = dimensions;
		}
		
		@Override
		protected boolean isResizable() {
			return true;
		}

		@Override
		protected void configureShell(Shell newShell) 
		{
			super.configureShell(newShell);
			newShell.setText("Monte Carlo Custom Scatterplot");
		}
		
		@Override
		protected Control createDialogArea(Composite parent)
		{
			Composite comp = (Composite)super.createDialogArea(parent);
			
			Label lbl = new Label(comp, SWT.NONE);
			lbl.setText("Select dimensions for X and Y axes:");
			
			// X defaults to the first dimension and Y to the second, which is why
			// getReportParameters requires at least two; for a cost-effectiveness tree that puts
			// cost on X and effectiveness on Y.
			xCombos = createDimensionGroup(comp, "X:", output.getMonteLists().getOptionNames(), 0);
			yCombos = createDimensionGroup(comp, "Y:", output.getMonteLists().getOptionNames(), 1);
			
			return comp;
		}
		
		@Override
		protected void okPressed() 
		{
			// The dialog area may not have been created
			if(xCombos == null && yCombos == null)
			{
				super.okPressed();
			}
			
			HashMap<String, Object> params = new HashMap<String, Object>();
			
			// The invert flag is written only when cost-effectiveness data was supplied to the
			// action.
			if(ceParametersData != null)
			{
				params.put("invertIncrementalEff", ceParametersData.isInvertEff());
			}
			
			String err;
			// X is checked before Y; on the first error the message is shown, the dialog stays
			// open and reportParameters is not set.
			if( (err = setParams(params, xCombos, "X")) != null )
			{
				MessageDialog.openError(getShell(), "Error", err);
				
				return;
			}
			if( (err = setParams(params, yCombos, "Y")) != null )
			{
				MessageDialog.openError(getShell(), "Error", err);
				
				return;
			}
			
			
			
			// The same per-strategy flag that decides whether the strategy combo shows for a
			// distribution dimension is passed to the report.
			params.put("MonteCarloCustomScatterChartReportDistPerStrategy", output.isDistPerStrategy());
			
			// Map.copyOf gives an unmodifiable map and rejects null values, so every value put
			// above must be non-null.
			reportParameters = Map.copyOf(params);
			
			super.okPressed();
		}
		
		// Save the parameters in the format expected by the report generator.
		private String setParams(Map<String, Object>params, List<Combo> combos, String axis)
		{
			// Returns an error message, or null on success. The first combo is the dimension, and
			// its index maps straight into dimensions because its items were built from that list
			// in the same order.
			Combo dimension = combos.getFirst();
			MonteCarloCustomScatterPlotDimension selection = dimensions.get(dimension.getSelectionIndex());
			
			params.put("MonteCarloCustomScatterChartReportAttribute" + axis, selection.attr());
			params.put("MonteCarloCustomScatterChartReportName" + axis, selection.name());
			
			if(selection.colName() != null)
			{
				params.put("MonteCarloCustomScatterChartReportColumnName" + axis, selection.colName());
			}
			
			// More than one combo means there are strategies. The strategy index is stored as the
			// comparator even when its combo is hidden. The baseline is stored only for
			// incremental measures and must differ from the comparator: comparator 0 with baseline
			// 0 returns the error, while 0 with 1 stores both.
			if(combos.size() > 1)
			{
				int strategy = combos.get(1).getSelectionIndex();
				
				params.put("MonteCarloCustomScatterChartReportComparator" + axis, strategy);
				
				if(selection.attr().isIncremental())
				{
					int baseline = combos.get(2).getSelectionIndex();
					
					if(strategy == baseline)
						return "Comparator and Baseline must not be the same strategy";
					
					params.put("MonteCarloCustomScatterChartReportBaseline" + axis, baseline);
				}
			}
			
			return null;
		}
		
		/**
		 * Builds a titled two-column group for one axis and returns its combos in the order
		 * setParams expects.
		 */
		private List<Combo> createDimensionGroup(Composite comp, String title, List<String> strategies, int defaultSelection)
		{
			List<Combo> combos = new ArrayList<Combo>();
			
			Group gp = new Group(comp, SWT.NONE);
			gp.setText(title);
			gp.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			gp.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
			
			MonteCarloCustomScatterPlotDimension selection = dimensions.get(defaultSelection);
			
			Combo combo = new Combo(gp, SWT.READ_ONLY);
			combo.setItems(dimensions.stream().map(MonteCarloCustomScatterPlotDimension::name).toArray(String[]::new));
			combo.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
			combo.select(defaultSelection);
			combos.add(combo);
			
			// Hide and show the strategy/baseline combos depending on the selected dimension.
			if(strategies.size() > 1)
			{
				// Strategy defaults to the first strategy and baseline to the second, so the
				// defaults already pass the comparator and baseline check.
				Combo strat = createStrategiesCombo(gp, "Strategy:", strategies, 0);
				Combo bl = createStrategiesCombo(gp, "Baseline:", strategies, 1);
				
				combos.add(strat);
				combos.add(bl);
				
				// Initial visibility follows the default dimension without requesting layout; the
				// listener below repeats it with layout requests whenever the user changes the
				// dimension.
				setComboVisibility(strat, selection.attr(), false, false);
				setComboVisibility(bl, selection.attr(), true, false);
				
				combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(o -> {
					MonteCarloCustomScatterPlotDimension selected = dimensions.get(combo.getSelectionIndex());
						
					setComboVisibility(strat, selected.attr(), false, true);
					setComboVisibility(bl, selected.attr(), true, true);
					
					strat.requestLayout();
					bl.requestLayout();
				}));
			}
			
			return combos;
		}
		
		/**
		 * Adds a right-aligned label and then the combo to the same parent; setComboVisibility
		 * relies on the label being the child created directly before the combo.
		 */
		private static Combo createStrategiesCombo(Composite composite, String label, List<String> strategies, int defaultSelection)
		{
			Label lbl = new Label(composite, SWT.NONE);
			lbl.setText(label);
			lbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).create());
			Combo strat = new Combo(composite, SWT.READ_ONLY);
			strat.setItems(strategies.toArray(String[]::new));
			strat.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			strat.select(defaultSelection);
			
			return strat;
		}
		
		/**
		 * Finds the combo's label as the sibling just before it and relabels the strategy combo as
		 * Comparator for incremental measures. Both label and combo are hidden for a distribution
		 * dimension when distributions are not sampled per strategy. The baseline pair is also
		 * hidden for any non-incremental measure. Example: an incremental cost selection shows
		 * Comparator and Baseline, while plain cost shows only Strategy.
		 */
		private void setComboVisibility(Combo combo, PrefConst.Attributes attr, boolean baseline, boolean islastcall)
		{
			Composite parent = combo.getParent();
			Control[] items = parent.getChildren();

			Label lbl = (Label)items[Arrays.asList(items).indexOf(combo) - 1];
			boolean isIncremental = attr.isIncremental();
			
			if(!baseline) lbl.setText(isIncremental ? "Comparator:" : "Strategy:");
			
			boolean v = (attr == PrefConst.Attributes.DIST && !output.isDistPerStrategy()) || (baseline && !isIncremental) ? false : true;
			combo.setVisible(v);
			lbl.setVisible(v);
			
			// Layout is requested only when the call follows a user selection, not while the
			// dialog area is first built.
			if(islastcall)
			{
				lbl.requestLayout();
				combo.requestLayout();
			}
		}
	}
	
	private final ReportHelper helper;
	private final MonteCarloOutput output;
	private final MonteCEParametersData ceParametersData;
	
	/**
	 * The menu text and report id are fixed here. output supplies the strategies, trackers and
	 * distributions; a null data argument is tolerated, and okPressed then leaves out the invert
	 * flag.
	 */
	public MonteCarloCustomScatterPlotReportAction(ReportHelper helper, MonteCarloOutput output, MonteCEParametersData data)
	{
		super("Custom Scatterplot...", "montecarlo-custom-scatter-chart", helper);
		
		this.helper = helper;
		this.output = output;
		this.ceParametersData = data;
	}
	
	@Override
	protected Map<String, Object> getReportParameters() 
	{
		// Returns null instead of a map when there are too few dimensions or the dialog is not
		// closed with OK.
		List<MonteCarloCustomScatterPlotDimension> dims = getDimensions();
		
		if(dims.size() <= 1)
		{
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error", "There must be at least 2 dimenstions for a scatterplot");
			return null;
		}
		
		MonteCarloCustomScatterPlotDialog dlg = new MonteCarloCustomScatterPlotDialog(dims);
		
		if(dlg.open() == Dialog.OK)
			return dlg.reportParameters;

		return null;
	}
	
	/**
	 * Builds the dimensions in the order the combos show them: core measures, then extra payoffs,
	 * then trackers, then distribution variables.
	 */
	private List<MonteCarloCustomScatterPlotDimension> getDimensions()
	{
		TreePreferencesCache treePreferences = helper.getTreePreferences();
		List<String> strategies = output.getMonteLists().getOptionNames();

		// Set up dimensions
		List<MonteCarloCustomScatterPlotDimension> baseDimensions = new ArrayList<MonteCarloCustomScatterPlotDimension>();

		// Cost-effectiveness trees get cost, effectiveness and net monetary benefit; ICER and the
		// incremental measures are added only when there are at least two strategies to compare.
		if(helper.isCE()) 
		{
			String costName = treePreferences.getCostName(false);
			String effName = treePreferences.getEffName(false);
			String nmbName = treePreferences.getNMBName(false);
			
			baseDimensions.add(new MonteCarloCustomScatterPlotDimension(costName, PrefConst.Attributes.COST));
			baseDimensions.add(new MonteCarloCustomScatterPlotDimension(effName, PrefConst.Attributes.EFF));
			baseDimensions.add(new MonteCarloCustomScatterPlotDimension(nmbName, PrefConst.Attributes.NMB));
			
			if(strategies.size() > 1)
			{
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension("ICER", PrefConst.Attributes.ICE));
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension("Incremental " + costName, PrefConst.Attributes.INCRCOST));
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension("Incremental " + effName, PrefConst.Attributes.INCREFF));
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension("Incremental " + nmbName, PrefConst.Attributes.INMB));
			}
		} 
		else 
		{
			// Other trees get the main payoff, plus its incremental form when there are two or
			// more strategies.
			String mainPayoffName = treePreferences.getMainPayoffName("Value", false);

			baseDimensions.add(new MonteCarloCustomScatterPlotDimension(mainPayoffName, PrefConst.Attributes.EV));
			if (strategies.size() > 1) {
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension("Incremental " + mainPayoffName, PrefConst.Attributes.INCR));
			}
		}

		// Extra payoffs are numbered from 1. Each one whose number is not in the active-payoff
		// list becomes a dimension read from column ATTR_n, for example ATTR_2 for the second.
		for (int i = 0; i < output.getExtraPayoffsCt(); i++) 
		{
			List<Integer> activePayoffs = TreePreferencesUtils.getActivePayoffs(treePreferences);
			int payoffNumber = i + 1;

			if (!activePayoffs.contains(payoffNumber)) 
			{
				baseDimensions.add(new MonteCarloCustomScatterPlotDimension(
						treePreferences.getExtraPayoffName(payoffNumber, false),
						"ATTR_" + payoffNumber, PrefConst.Attributes.ATTRIBUTE));
			}
		}

		ArrayList<String> trackerNames = output.getMonteLists().getTrackerNamesDisplay();

		for (String name : trackerNames)
		{
			// Trackers use their display name as both label and column name.
			baseDimensions.add(new MonteCarloCustomScatterPlotDimension(name, name, PrefConst.Attributes.TRACKER));
		}

		int[] probsPopulated = output.getMonteLists().getSampleTheseDistIndexes();

		// With no sampled distribution indexes the list ends after the trackers.
		if(probsPopulated == null)
			return baseDimensions;


		List<MonteCarloCustomScatterPlotDimension> dist = new ArrayList<MonteCarloCustomScatterPlotDimension>();
		ArrayList<String> distNamesDisplay = output.getMonteLists().getDistNamesDisplay();

		// distNamesDisplay and getDistsMultiVariate are read by position i, in step with
		// probsPopulated. A multivariate distribution yields one dimension per variable: a
		// two-variable distribution named Age gives Age (1) and Age (2), with columns suffixed
		// _VAR_1 and _VAR_2, while a single-variable one keeps its plain name and column.
		for(int i = 0; i < probsPopulated.length; i++)
		{
			int numVariables = output.getMonteLists().getDistsMultiVariate()[i];

			for(int j = 0; j < numVariables; j++)
			{
				String disName = distNamesDisplay.get(i);
				String distColumnName = MonteCarloBaseDataManager.getDistColumnName(probsPopulated[i]);

				if(numVariables > 1)
				{
					disName = disName + " (" + (j + 1) + ")";
					distColumnName = distColumnName + "_VAR_" + (j + 1);
				}
				dist.add(new MonteCarloCustomScatterPlotDimension(disName, distColumnName, PrefConst.Attributes.DIST));
			}
		}

		// Add all distribution attributes to the dimension list
		baseDimensions.addAll(dist);
		
		return baseDimensions;
	}
}
