/*
 * Builds a JFace dialog for Monte Carlo cost-effectiveness report settings, showing only the input
 * groups whose Params appear in the list passed to the constructor. createDialogArea seeds each
 * text box from the shared MonteCEParametersData object, validateInput sets or clears the dialog's
 * error message from the typed values, and okPressed writes the shown values back into that same
 * object and records the chosen strategy indices. getReportParameters then reads the data object
 * and those indices into a map of report design parameters, so edited values reach the report only
 * after okPressed has run.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import static com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog.Params.*;

import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MonteCarloRichParametersDialog extends ReportParametersDialog {

	/**
	 * Each constant switches on one group of controls; the dialog only ever tests membership with
	 * contains, so a constant's position in a list has no effect.
	 */
	public enum Params {
		WTP,			// a single or default WTP
		WTP_RANGE,		// an acceptability curve: low, high, intervals
		NMB_THRESHOLD,
		CE_THRESHOLDS,
		ITERATIONS,
		RADIO_MONETARY, // "Net Monetary Benefits" vs. "Net Health Benefits" 
		STRATEGIES,		// a selection from multiple choices
		STRATEGIES_INCR, // for incremental strategy comparison
		DIFFERENT_COLORS
	};
	
	/**
	 * Ready-made Params combinations for the different Monte Carlo reports; any of them can be
	 * passed as the constructor's paramsList.
	 */
	public static final List<Params>
		INCR_STRATEGIES		= List.of(STRATEGIES_INCR),
		WTP_ITERATIONS		= List.of(WTP, ITERATIONS),
		NMB_VS_WTP_PARAMS	= List.of(WTP_RANGE, STRATEGIES_INCR),
		WTP_RANGE_ITERATIONS= List.of(WTP_RANGE, ITERATIONS),
		WTP_STRATEGY		= List.of(WTP, STRATEGIES),
		INMB_PARAMS			= List.of(WTP, STRATEGIES_INCR),
		WTP_ITERATIONS_STRATEGY=List.of(WTP, ITERATIONS, STRATEGIES),
		ICER_PARAMS			= List.of(WTP, ITERATIONS, STRATEGIES_INCR, DIFFERENT_COLORS),
		ACCEPT_AT_WTP_PARAMS= List.of(WTP, NMB_THRESHOLD, ITERATIONS),
		ICE_PARAMS			= List.of(WTP, CE_THRESHOLDS, ITERATIONS);
	
	/**
	 * Each text field stays null unless its Params constant was requested, and okPressed relies on
	 * those null checks to decide which values to save.
	 */
	private     Text    textWill, textWillLow, textWillHigh, textWillIntervals, textStart, 
					textEnd, textNMBThresh, textICThresh, textIEThresh;
	private Button differentColorButton;
	private Button radioMonetary;
	private Button radioHealth;
	private StrategiesSelectionComposite stratSelector;
	private StrategiesSelectionComposite baseComparatorSelector;
	/**
	 * Serves both as the source of the initial field values and as the target that okPressed
	 * writes into, so changes persist for the caller after OK.
	 */
	private final MonteCEParametersData	monteNetBenParamsData;
	private final boolean showNetBen;
	private final List<Params> paramsList;
	/**
	 * Strategy names; the zero-based indices held in outStrategies point into this array.
	 */
	private final Optional<String[]> strategies;
	/**
	 * Left is the comparator index and right the baseline index, both zero-based; while null,
	 * getReportParameters adds no comparator, baseline or chart title entries.
	 */
	private Pair<Integer, Integer> outStrategies;
	private boolean differentColor;
	private final String title;
	
	public MonteCarloRichParametersDialog(List<Params> paramsList, MonteCEParametersData monteNetBenParamsData,
			Optional<String[]> strategies, String title) {
		super();
		this.title = title;
		this.paramsList = paramsList;
		this.monteNetBenParamsData = monteNetBenParamsData;
		this.strategies = strategies;
		// Computed once here, so the radio group and the calculation-type save depend on whether
		// RADIO_MONETARY was in the list at construction.
		this.showNetBen = paramsList.contains(RADIO_MONETARY);
	}
	public MonteCarloRichParametersDialog(List<Params> paramsList, MonteCEParametersData monteNetBenParamsData,
			Optional<String[]> strategies) {
		// A null title makes configureShell fall back to the localized net-benefit dialog title.
		this(paramsList, monteNetBenParamsData, strategies, null);
	}
	
	@Override protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void configureShell (Shell newShell) {
		super.configureShell (newShell);
		newShell.setText(Objects.requireNonNullElse(title, 
				Messages.dlg_MonteCarloNetBenefitParametersDialog_MonteCarloCENetBenefitParameters
				));
		// Keeps the resizable dialog from shrinking below 350 by 300 pixels.
		newShell.setMinimumSize(350,300);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		
		// This GridData belongs to willGroup, and the final step casts it back to set exclude when
		// the group turns out to be empty.
		GridData grabVisibleHorizontal = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		Group willGroup = new Group(result, SWT.NONE);
		willGroup.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTP);
		willGroup.setLayoutData(grabVisibleHorizontal);
		willGroup.setLayout(new GridLayout());
		
		// Only textWill uses this instance directly; every other field gets its own copy through
		// GridDataFactory.copyData, because SWT layout data should not be shared between controls.
		GridData grabVisibleHorizontalReducedMargin = new GridData(SWT.FILL, SWT.FILL, true, false);

		// single wtp?
		if(paramsList.contains(WTP)) {
			textWill = new Text (willGroup, SWT.BORDER);
			textWill.setLayoutData(grabVisibleHorizontalReducedMargin);
			textWill.setText(monteNetBenParamsData.getWillingnessToPay().toString());
			addValidatingControls(textWill);
		}
		
		// CE thresholds
		if(paramsList.contains(CE_THRESHOLDS)) {
			// The threshold fields go straight into the dialog area, not into the WTP group.
			textICThresh = DialogUtilities.createTextBoxAndLabel(result, Messages.dlg_MonteCarloICEReportParametersDialog_CostIndifferenceThreshold, false);
			textICThresh.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			textICThresh.setText(monteNetBenParamsData.getCostIndifferenceThreshold().toString());
			
			textIEThresh = DialogUtilities.createTextBoxAndLabel(result, Messages.dlg_MonteCarloICEReportParametersDialog_EffIndifferenceThreshold, false);
			textIEThresh.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			textIEThresh.setText(monteNetBenParamsData.getEffIndifferenceThreshold().toString());
			
			addValidatingControls(textICThresh, textIEThresh);
		}
		
		// low/high/intervals
		if(paramsList.contains(WTP_RANGE)) {
			textWillLow = DialogUtilities.createTextBoxAndLabel(
					willGroup, Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_Low);
			textWillLow.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			// The low bound always starts at 0, whatever low value the data object holds.
			textWillLow.setText("0"); //$NON-NLS-1$
			
			textWillHigh = DialogUtilities.createTextBoxAndLabel(
					willGroup, Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_High);
			textWillHigh.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			// if a willingness-to-pay has been specified, use it to create a default high WTP
			if (monteNetBenParamsData.getWillingnessToPay() > 0) {
				textWillHigh.setText(Double.toString(2 * monteNetBenParamsData.getWillingnessToPay()));
			} else
				textWillHigh.setText("100000"); //$NON-NLS-1$
			
			textWillIntervals = DialogUtilities.createTextBoxAndLabel(
					willGroup, Messages.dlg_MonteCarloWTPParametersDialog_Intervals);
			textWillIntervals.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			// default 20 unless user previously changed this:
			if (monteNetBenParamsData.getWtpIntervals() > 0) {
				textWillIntervals.setText(monteNetBenParamsData.getWtpIntervals().toString());
			} else
				textWillIntervals.setText("20"); //$NON-NLS-1$
			
			addValidatingControls(textWillLow, textWillHigh, textWillIntervals);
		}

		if(paramsList.contains(NMB_THRESHOLD)) {
			// Indifference threshold
			textNMBThresh = DialogUtilities.createTextBoxAndLabel(result, Messages.dlg_MonteCarloICEReportParametersDialog_NMBIndifferenceThreshold, false);
			textNMBThresh.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			// The threshold comes back as a number here and is shown with Double.toString, for
			// example 0 shows as "0.0".
			textNMBThresh.setText(Double.toString(monteNetBenParamsData.getNmbIndifferenceThreshold()));
			addValidatingControls(textNMBThresh);
		}
		
		// Net Monetary or Net Health benefits
		if(showNetBen) {
			GridData grabVisibleHorizontalSpan = new GridData(SWT.FILL, SWT.FILL, true, false);
			// Spans two grid columns.
			grabVisibleHorizontalSpan.horizontalSpan = 2;
			Group monetaryHealthcareParentGroup = new Group(result, SWT.NONE);
			monetaryHealthcareParentGroup.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_CalculationType);
			monetaryHealthcareParentGroup.setLayoutData(grabVisibleHorizontalSpan);
			monetaryHealthcareParentGroup.setLayout(new GridLayout());
			radioMonetary = new Button(monetaryHealthcareParentGroup, SWT.RADIO);
			radioMonetary.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_NetMonetaryBenefits);
			radioHealth = new Button(monetaryHealthcareParentGroup, SWT.RADIO);
			radioHealth.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_NetHelthBenefits);
	
			// Monetary is the default, and okPressed maps this selection to CalcTypeCE.nmb,
			// otherwise nhb.
			radioMonetary.setSelection(true); // select monetary calculation type by default
			radioHealth.setSelection(false);
		}
		
		/* iteration/"simulations loop" parameters */
		if(paramsList.contains(ITERATIONS)) {
			// Start and end iterations sit in their own group and are saved together in okPressed.
			Group iterationsGroup = new Group(result, SWT.NONE);
			iterationsGroup.setText(Messages.dlg_MonteCarloNetBenefitParametersDialog_IterationRange);
			iterationsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			iterationsGroup.setLayout(new GridLayout());

			textStart = DialogUtilities.createTextBoxAndLabel(
					iterationsGroup, Messages.dlg_MonteCarloNetBenefitParametersDialog_Start, false);
			textStart.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			textStart.setText(monteNetBenParamsData.getStartIteration().toString());
			
			textEnd = DialogUtilities.createTextBoxAndLabel(
					iterationsGroup, Messages.dlg_MonteCarloNetBenefitParametersDialog_End, false);
			textEnd.setLayoutData(GridDataFactory.copyData(grabVisibleHorizontalReducedMargin));
			textEnd.setText(monteNetBenParamsData.getEndIteration().toString());
			
			addValidatingControls(textStart, textEnd);
		}
		
		/* strategy selector (if strategies specified) */
		if(strategies.isPresent()) {
			// STRATEGIES_INCR takes precedence over STRATEGIES; the ordered-pair mode lets the
			// user pick a comparator and a baseline.
			if (paramsList.contains(STRATEGIES_INCR)) {
				var selectionMode = StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR;
				baseComparatorSelector = new StrategiesSelectionComposite(result, Stream.of(strategies.get()).toList(), selectionMode);
			} else if (paramsList.contains(STRATEGIES)) {
				// With a single strategy no selector is built and outStrategies is fixed at (0,
				// 0), so the report receives comparator 1 and baseline 1.
				if (strategies.get().length > 1) {
					var selectionMode = StrategiesSelectionComposite.StrategySelectionMode.SINGLE;
					stratSelector = new StrategiesSelectionComposite(
							result, Stream.of(strategies.get()).toList(), selectionMode);
					stratSelector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				}
				else {
					outStrategies = new Pair<>(0, 0);
				}
			}
		}

		// The checkbox state is copied into differentColor only in okPressed.
		if (paramsList.contains(DIFFERENT_COLORS)) {
			Group colorsParentGroup = new Group(result, SWT.NONE);
			colorsParentGroup.setText("Preferred strategy options");
			colorsParentGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			colorsParentGroup.setLayout(new GridLayout());

			differentColorButton = DialogUtilities.createCheckBox(colorsParentGroup, "Use different color", true, 2);
		}

		// hide the WTP group if it is empty so its margins don't show
		if (willGroup.getChildren().length == 0)  {
			// Hiding alone would still leave space; exclude also makes GridLayout skip the group.
			willGroup.setVisible(false);
			((GridData)willGroup.getLayoutData()).exclude = true;			
		}
		
		return result;
	}
	
	@Override
	protected void okPressed() {
		// Save current values for OK key
		
		if(textWill != null)
			monteNetBenParamsData.setWillingnessToPay(Double.parseDouble(textWill.getText()));
		// textEnd is always created alongside textStart, so one null check covers both.
		if(textStart != null) {
			monteNetBenParamsData.setStartIteration(Integer.parseInt(textStart.getText()));
			monteNetBenParamsData.setEndIteration(Integer.parseInt(textEnd.getText()));
		}
		if(showNetBen)
			monteNetBenParamsData.setCalculationType((radioMonetary.getSelection()) ? PrefConst.CalcTypeCE.nmb :
				PrefConst.CalcTypeCE.nhb);
		// The high and interval fields are created together with textWillLow, so this single check
		// guards all three.
		if(textWillLow != null) {
			monteNetBenParamsData.setWillingnessToPayLow(Double.parseDouble(textWillLow.getText()));
			monteNetBenParamsData.setWillingnessToPayHigh(Double.parseDouble(textWillHigh.getText()));
			monteNetBenParamsData.setWtpIntervals(Integer.parseInt(textWillIntervals.getText()));
		}
		if (textNMBThresh != null)
		{
			monteNetBenParamsData.setNMBIndifferenceThreshold(Double.parseDouble(textNMBThresh.getText()));
		}
		if(textICThresh != null) {
			monteNetBenParamsData.setCostIndifferenceThreshold(Double.parseDouble(textICThresh.getText()));
			monteNetBenParamsData.setEffIndifferenceThreshold(Double.parseDouble(textIEThresh.getText()));
		}
		if (baseComparatorSelector != null) {
			// The right side of the selection result holds the two chosen indices, with the
			// comparator first and the baseline second.
			var twoStrategies = baseComparatorSelector.getSelectedStrategies().right().get();
			outStrategies = new Pair<>(twoStrategies[0], twoStrategies[1]);
		} else if (stratSelector != null) {
			var selectedStrategies = stratSelector.getSelectedStrategies();
			// A left value carries a message, which becomes the RuntimeException text.
			var selectedIndex = selectedStrategies.getOrThrow(
					() -> new RuntimeException(selectedStrategies.left().get())
					);
			// A single selection gives only the comparator; the baseline index is set to 0.
			outStrategies = new Pair<>(selectedIndex[0], 0);
		}

		if (differentColorButton != null) {
			differentColor = differentColorButton.getSelection();
		}


		// Runs last so every widget is read before the base class closes the dialog.
		super.okPressed();

	}

	protected void validateInput() {
		// Range failures are thrown as plain Exceptions and land in the outer catch, which shows
		// their message, while each NumberFormatException is caught next to its field and shows a
		// localized message; the first failing check wins and returns.
		try {
			if(paramsList.contains(WTP)) {
				monteNetBenParamsData.getWillingnessToPay(); //ensure non-null
				// Ensure non-negative
				try {
					// Only a negative value fails here; text that cannot be parsed is reported
					// through the localized message below.
					if (Double.parseDouble(textWill.getText()) < 0)
						throw new Exception("Invalid WTP; must be non-negative.");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_WTPShouldBeNonNegative);
					return;
				}
			}
			
			if(paramsList.contains(WTP_RANGE)) {
				monteNetBenParamsData.getWillingnessToPayLow(); //ensure non-null
				monteNetBenParamsData.getWillingnessToPayHigh();
				double wtpIntervals = monteNetBenParamsData.getWtpIntervals();
				
				double valWTPLow;
				// Ensure non-negative
				try {
					// The parsed low value is kept so the high bound can be compared with it.
					valWTPLow = Double.parseDouble(textWillLow.getText());				
					if(valWTPLow < 0)
						throw new Exception ("Invalid low WTP; must be non-negative.");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
					return;
				}
				
				// Ensure high WTP is > low
				try {
					// High must be strictly greater than low, so low 100 with high 100 fails.
					if (Double.parseDouble(textWillHigh.getText()) <= valWTPLow)
						throw new Exception("Invalid high WTP; must be > low.");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_WillingnessToPayNumber);
					return;
				}
				
				double val = 1;
				// ensure interval count is >0 and <=500
				try {
					// Integer parsing rejects decimals such as "20.5"; values from 1 to 500 pass,
					// so 0 or 501 fail.
					val = Integer.parseInt(textWillIntervals.getText());
					if (val < 1 || val > 500)
						throw new Exception("Invalid number of intervals; must be >= 1 and <= 500");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloWTPParametersDialog_IntervalsWrong);
					return;
				}
			}
			
			if(paramsList.contains(NMB_THRESHOLD)) {
				// Ensure NMB threshold is non-negative
				try {
					if (Double.parseDouble(textNMBThresh.getText()) < 0)
						throw new Exception("Invalid NMB threshold; must be non-negative.");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_NMBThresholdShouldBeNonNegative);
					return;
				}
			}
			
			if(paramsList.contains(CE_THRESHOLDS)) {
				// Ensure cost & effect thresholds are non-negative
				try {
					if (Double.parseDouble(textICThresh.getText()) < 0)
						throw new Exception("Invalid cost threshold; must be non-negative.");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_CostThresholdShouldBeNonNegative);
					return;
				}
				
				try {
					if (Double.parseDouble(textIEThresh.getText()) < 0)
						throw new Exception("Invalid effect threshold; must be non-negative..");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloICEReportParametersDialog_EffectThresholdShouldBeNonNegative);
					return;
				}
			}
			
			if(paramsList.contains(ITERATIONS)) {
				monteNetBenParamsData.getStartIteration(); //ensure non-null
				monteNetBenParamsData.getEndIteration();
				int startIter, endIter;
				
				// ensure start iteration is >0
				try {
					startIter = Integer.parseInt(textStart.getText());
					// Only the lower bound of 1 is checked here; the maximum is checked on the end
					// iteration.
					if (startIter < 1)
						throw new Exception(String.format("Invalid start iteration (must be between %d and %d)"
								, monteNetBenParamsData.getMinIteration(), monteNetBenParamsData.getMaxIteration()));
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBePositive);
					return;
				}
				
				// ensure ending iteration is >= start && <= max
				try {
					endIter = Integer.parseInt(textEnd.getText());
					// The end may not exceed the data object's maximum iteration or fall below the
					// start, so start 10 with end 5 fails.
					if (endIter > monteNetBenParamsData.getMaxIteration())
						throw new Exception(String.format("Invalid end iteration (must be between %d and %d)"
								, monteNetBenParamsData.getMinIteration(), monteNetBenParamsData.getMaxIteration()));
					if (endIter < startIter)
						throw new Exception("End iteration must be >= start iteration");
				} catch (NumberFormatException e) {
					setErrorMessage(Messages.dlg_MonteCarloNetBenefitParametersDialog_StartIterationShouldBeValid);
					return;
				}				
			}
		} catch (Exception e) {
			setErrorMessage(e.getMessage());
			return;
		}
		// Reached only when every requested check passes, which clears any earlier error.
		setErrorMessage(null);
    }
	
	/** 
	 * Return report parameters 
	 */
	@Override
	public ReportParameters getReportParameters() {
		// The keys are the parameter names handed to the report design, so renaming one
		// disconnects it from the report.
		HashMap<String,Object> parameters = new HashMap<>();
		if(paramsList.contains(WTP))
			parameters.put("willingnessToPay",monteNetBenParamsData.getWillingnessToPay());
		if(paramsList.contains(ITERATIONS)) {
			parameters.put("startIteration",monteNetBenParamsData.getStartIteration());
			parameters.put("endIteration",monteNetBenParamsData.getEndIteration());
		}
		if(paramsList.contains(WTP_RANGE)) {
			parameters.put("willingnessToPayLow",monteNetBenParamsData.getWillingnessToPayLow());
			parameters.put("willingnessToPayHigh",monteNetBenParamsData.getWillingnessToPayHigh());
			parameters.put("willingnessToPayIntervals",monteNetBenParamsData.getWtpIntervals());
		}
		if(paramsList.contains(CE_THRESHOLDS)) {
			parameters.put("costThreshold", monteNetBenParamsData.getCostIndifferenceThreshold());
			parameters.put("effThreshold", monteNetBenParamsData.getEffIndifferenceThreshold());
		}
		
		// Values always added from net-benefit parameters:
		if (monteNetBenParamsData != null) {
			// always put the calculation type:
			parameters.put("netBenCalcType", monteNetBenParamsData.getCalculationType());

			// Number formatting follows the regional settings from the data object's preference
			// set.
			RegionalSettings regionalSettings = monteNetBenParamsData.getPrefSetCache().getRegionalSettings();
			NumericFormatting numericFormatting = new NumericFormatting(regionalSettings);
			parameters.put("NUMERIC_FORMATTING", numericFormatting);

			parameters.put("PREF_SET", monteNetBenParamsData.getPrefSetCache());
		}

	    // Indices become one-based here, so comparator index 2 and baseline index 0 are passed as
	    // 3 and 1.
	    if (outStrategies != null){
           parameters.put("comparator", outStrategies.left()+1);
           parameters.put("baseline", outStrategies.right()+1);
           // Builds "comparator vs. baseline" from the strategy names, for example "B vs. A" for
           // indices 1 and 0.
           String chartSubTitle = strategies.get()[outStrategies.left()] + " vs. " +
                   strategies.get()[outStrategies.right()];
           parameters.put("ChartSubTitle", chartSubTitle);
           // A nested map keyed by the chart section name carries the scatterplot's title.
           HashMap<String, String> chartSection = new HashMap<>();
           chartSection.put("ChartTitle", "ICE Scatterplot, " + chartSubTitle);
           parameters.put("montecarlo-ICE-scatter-chart", chartSection);
	    }
		if (paramsList.contains(DIFFERENT_COLORS)) {
			// Stays false unless OK was pressed with the checkbox selected.
			parameters.put("colorFavorableStrategy", differentColor);
		}
		ReportParameters reportParameters = new ReportParameters();
		reportParameters.setReportDesignParameters(parameters);
		return reportParameters;
	}
}
