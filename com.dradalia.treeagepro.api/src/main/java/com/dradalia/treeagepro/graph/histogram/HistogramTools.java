/*
 * Builds a probability histogram from a distribution's items, each with a value and a probability.
 * The constructor sets both axes from the manager's preferences, then calls init. init titles the
 * chart, sizes the abscissa in doAxes, bins the items through doCalculations and
 * doProbCalculations, and scales the ordinate to the tallest bar. Bars live in theBars, which is
 * refilled in place. In cumulative mode each height becomes a running sum starting from
 * fellOffLeftEdge. The abscissa floor, ceiling and interval must be set before binning, because
 * the bar count and each bar index come from them.
 */
package com.dradalia.treeagepro.graph.histogram;

import com.dradalia.treeagepro.graph.GraphAxis;
import com.dradalia.treeagepro.graph.GraphTools;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class HistogramTools extends GraphTools {

	/**
	 * One bin, whose height adds up the probability of every item placed in it. barItems exists
	 * only when the bar was built with true, so addBarItem needs such a bar.
	 */
	public static class HistogramBar {
		protected ArrayList<ProbDistDataItem.ProbDistTreeDataItem> barItems;

		protected double height;

		public HistogramBar(boolean probDistTree) {
			super();
			height = 0;
			if (probDistTree) {
				barItems = new ArrayList<ProbDistDataItem.ProbDistTreeDataItem>();
			}
		}

		public void addBarItem(ProbDistDataItem.ProbDistTreeDataItem item) {
			barItems.add(item);
		}

		public ArrayList<ProbDistDataItem.ProbDistTreeDataItem> getBarItems() {
			return this.barItems;
		}

	}

	/**
	 * Upper limit on the bar count; doProbCalculations widens the abscissa interval to stay within
	 * it.
	 */
	static final int maxBars = 500;

	private static final String sh_mainTitle = (String) null;
	private static final String sh_probDistError = (String) null;
	private static final String sh_tooManyIntervals = (String) null;
	private static final String sh_xTitle = (String) null;
	private static final String sh_yTitle = (String) null;

	private final static boolean gAxesUseTreeNF = false;

	private ProbDistChartManager probDistManager;

	private ProbDistData probDistData;

	private boolean isError;

	/**
	 * When true, bar heights hold running totals instead of per-bin probabilities.
	 */
	boolean cumulative;

	/**
	 * Amount added before the first bar when accumulating and removed again when un-accumulating;
	 * this class never assigns it, so here it is 0.0.
	 */
	double fellOffLeftEdge;

	/**
	 * Final and refilled in place rather than replaced, so a reference to this list stays current
	 * after recalculation.
	 */
	final List<HistogramBar> theBars;

	long numNodes;
	boolean isUtil;

	private HistogramTools() {
		super();
		probDistManager = null;
		theBars = null;
	}

	/**
	 * Every field that init reads is assigned before init is called: both axes, the bar list,
	 * numNodes and isUtil.
	 */
	public HistogramTools(ProbDistChartManager manager, ProbDistData probDistData) {
		super();
		this.probDistManager = manager;
		this.probDistData = probDistData;
		
		abscissa = new GraphAxis.Abscissa(this, probDistManager.getPrefs().getNumericFormattingHelper());
		ordinate = new GraphAxis.Ordinate(this, probDistManager.getPrefs().getNumericFormattingHelper());
		
		this.cumulative = false;
		this.theBars = new ArrayList<HistogramBar>();
		this.numNodes = probDistData.getSize();
		this.isUtil = TreePreferencesUtils.getBoolean(manager.getPrefs(), "useRiskFunction");
		init();
	}

	@Override
	public boolean canCopyToText() {
		return true;
	}

	@Override
	public boolean canExportToExcel() {
		return true;
	}

	/**
	 * Uses the manager's given format, or else a new one built from the preferences with
	 * fixed-probability and dollar display turned off. A suggested interval count above 1 replaces
	 * initialBars() with suggested + 1, and the axis gets that count minus one. For example, 10
	 * suggested gives 11, so the axis gets 10. The same format object then becomes the probability
	 * format for a 0-to-1 ordinate with step 0.1.
	 */
	private NumericFormatPrefs doAxes() {
		NumericFormatPrefs nfXInitial = probDistManager.getGivenNF();
		if (nfXInitial == null) {
			nfXInitial = new NumericFormatPrefs(probDistManager.getPrefs());
			
			nfXInitial.setFixedProb(false);
			nfXInitial.Dollars(false);
		}

		nfXInitial.becomeAxis(false);
		

		int calculatedIntervals = initialBars();
		if (probDistManager.getSuggestedIntervals() > 1) {
			calculatedIntervals = probDistManager.getSuggestedIntervals() + 1;
		}
		abscissa.set(nfXInitial, probDistManager.getMinVal(), probDistManager.getMaxVal(), 
				sh_xTitle, true, calculatedIntervals - 1, (short) 1);
		makeProbNF(nfXInitial);
		ordinate.setBasic(nfXInitial, 0.0, 1.0, 0.1, sh_yTitle, true);
		return nfXInitial;
	}

	/**
	 * In non-cumulative mode, sets the ordinate's top to the tallest bar (heights 0.2, 0.5 and 0.3
	 * give 0.5). In cumulative mode it keeps the 0-to-1 range that doAxes set.
	 */
	private void redoOrdinateAxis(NumericFormatPrefs nfXInitial) {
		if (!cumulative) {
			int lastBar = theBars.size();
			double heightMax = 0.0; int theBar;
			for (theBar = 0; theBar < lastBar; theBar++) {
				if (theBars.get(theBar).height > heightMax) {
					heightMax = theBars.get(theBar).height;
				}
			}
			ordinate.set (nfXInitial, 0.0, heightMax, sh_yTitle, true, (short) -1, (short) 0);
			resetBarBorders();
		}
	}

	protected void init() {
		setTitleString(sh_mainTitle);
		setTitleString2(probDistData.getStrategy());

		NumericFormatPrefs nfXInitial = doAxes();
		// Passing 0.0 makes doCalculations use the interval doAxes just set.
		doCalculations(0.0);
		redoOrdinateAxis(nfXInitial);
	}

	private void redraw() {
	}


	private void resetBarBorders() {
	}


	/**
	 * Starts from max(log10 n, sqrt n), truncated and clamped to 5..50. For example, 400 nodes
	 * give 20, 10 nodes give 3 and then 5, and 10000 nodes give 100 and then 50. Zero nodes give
	 * 5.
	 */
	protected int initialBars() {
		double nodes = numNodes;
		long numBars = (long) Math.max (Math.log10(nodes), Math.sqrt(nodes));
		if (numBars >  max_init_bars) {
			numBars =  max_init_bars;
		}
		if (numBars < 5L) {
			numBars = 5L;
		}
		return (short) numBars;
	}

	static final int max_init_bars = 50;

	/**
	 * A tolerance of one ten-thousandth of a bar width; a width of 0.5 gives 0.00005.
	 */
	static double slushValue (double theBarWidth) {
		return theBarWidth / 10000;
	}


	/**
	 * The index is the truncated (value − floor) / width, clamped to the last bar. With floor 0,
	 * width 0.25 and 4 bars, a value of 1.0 gives 4, which is clamped to 3. A value below the
	 * floor yields bar 0 when assertions are disabled.
	 */
	private int getBarIndex(double anItemValue, double theBarWidth, int numBars, double slush) {
		int whichBar = 0;
		
		// Values are expected at or above the floor of the range
		assert(anItemValue >= abscissa.getFloor());
		
		if (anItemValue >= abscissa.getFloor()) {
			whichBar = (int) ((anItemValue - abscissa.getFloor())/ theBarWidth);
			if (whichBar >= numBars) {
				whichBar = numBars - 1; // for values at the top of the range
			}
		}
		return whichBar;
	}


	/**
	 * Running sum capped at 1.0. Heights 0.3, 0.5 and 0.4 with a zero offset become 0.3, 0.8 and
	 * 1.0.
	 */
	private static void makeCumulative(List<HistogramBar> theBars, double fellOffLeftEdge) {
		double areaSoFar =  fellOffLeftEdge;
		for (HistogramBar histogramBar : theBars) {
			areaSoFar +=  histogramBar.height;
			if (areaSoFar > 1.0) {
				areaSoFar = 1.0;
			}
			histogramBar.height = areaSoFar;
		}
	}


	/**
	 * Walks from the last bar down, so each subtraction uses a predecessor that is still
	 * cumulative. It needs at least one bar, or get(0) throws.
	 */
	private static void unMakeCumulative(List<HistogramBar> theBars, double fellOffLeftEdge) {
		int lastBar = theBars.size() - 1;
		for (int theBar = lastBar; theBar > 0; theBar--) {
			theBars.get(theBar).height -= theBars.get(theBar - 1).height;
		}
		theBars.get(0).height -= fellOffLeftEdge;
	}



	/**
	 * axisModOk(false) re-bins from the raw items and accumulates again if the new mode is
	 * cumulative. The final heights therefore come from fresh binning.
	 */
	protected void switchCumulative() {
		if (cumulative) {
			unMakeCumulative(theBars, fellOffLeftEdge);
		} else {
			makeCumulative(theBars, fellOffLeftEdge);
		}
		cumulative = !cumulative;
		axisModOk(false);
		redraw();
	}


	
	/**
	 * Update the histogram after changes to the axis
	 */
	boolean axisModOk(boolean isResetOnly) {
		// The reset-only path returns true without recalculating anything.
		if (isResetOnly) {
			resetBarBorders();
			return(true);
		}

		doCalculations(0.0);
		// Otherwise the ordinate top is 0.999 in cumulative mode, or the tallest re-binned bar in
		// non-cumulative mode. The return value is false if binning flagged an error.
		double heightMax = 0.999; // arbitrarily chosen if main graph is cumulative
		if (!cumulative) {
			int lastBar = theBars.size();
			heightMax = 0.0;
			for (int theBar = 0; theBar < lastBar; theBar++) {
				if (theBars.get(theBar).height > heightMax) {
					heightMax = theBars.get(theBar).height;
				}
			}
		}
		ordinate.set (ordinate.getNF(), 0.0, heightMax, vLabel.lText, true, (short) -1, (short) 1);
		resetBarBorders();
		return (!isError);
	}


	/**
	 * A bin size very close to zero means "use the current abscissa interval"; init relies on this
	 * by passing 0.0.
	 */
	protected void doCalculations(double binSize) {		
		doProbCalculations(MathUtils.veryCloseToZero(binSize) ? 
				abscissa.getInterval().doubleValue() : binSize);
		if (!isError) {
			if (cumulative) {
				makeCumulative(theBars, fellOffLeftEdge);
			}
			resetBarBorders();
		}
	}

	/**
	 * The bar count is floor((ceiling + slush − floor) / interval). The slush keeps an exactly
	 * dividing range from losing a bar to rounding: 0..1 with interval 0.1 gives 10.0001, which
	 * floors to 10. Above 500 bars the interval is widened to range/500, so 0..1 at 0.001 becomes
	 * 500 bars of width 0.002.
	 */
	protected void doProbCalculations(double binSize) {
		isError = false;
		double slush = slushValue(abscissa.getInterval());
		double numBarsDouble = (abscissa.getCeiling() + slush - abscissa.getFloor()) / abscissa.getInterval();
		int numBarsCalc = (int) Math.floor(numBarsDouble); // May be too many bars...

		if (numBarsCalc > maxBars) {
			numBarsCalc = maxBars;
			abscissa.setInterval( (abscissa.getCeiling() - abscissa.getFloor()) / (double) maxBars);
			binSize = abscissa.getInterval();
			slush = slushValue(abscissa.getInterval());
		}
		double actualKludge = (slush - abscissa.getFloor());

		//initialize the bars array
		List<HistogramBar> initBars = new ArrayList<HistogramBar>();
		
		ProbDistDataItem[] items = probDistData.getValues();
		
		// Only the first item decides whether bars keep item lists. An empty item array throws
		// here, and if the first item is a tree item, every later item is cast to one.
		boolean createItems = (items[0] instanceof ProbDistDataItem.ProbDistTreeDataItem);
		
		for (int i = 0; i < numBarsCalc; i++) {
			initBars.add(new HistogramBar(createItems));
		}
		
		if (MathUtils.veryCloseToZero(binSize)) {
			binSize = abscissa.getInterval();
		}
		int lastBarDone = 0;
		for (ProbDistDataItem item : items) {
			int whichBar = getBarIndex(item.getValue(), binSize, numBarsCalc, actualKludge);
			lastBarDone = whichBar;
			// An index outside 0..maxBars marks the error and aborts the run with a
			// RuntimeException.
			if ((lastBarDone < 0) || (lastBarDone > maxBars)) {
				isError = true;
				throw new RuntimeException(sh_probDistError + ": " + sh_tooManyIntervals);
			}
			HistogramBar bar = initBars.get(whichBar);
			bar.height += item.getProb();
			if (createItems) {
				bar.addBarItem((ProbDistDataItem.ProbDistTreeDataItem) item);
			}
		}

		if ((lastBarDone < numBarsCalc) && !isError) {
			// Recounts with ceil and the slush subtracted. For 0..1 at interval 0.1 this gives
			// ceil(9.9999) = 10. A count above maxBars throws.
			short actualNumBars = (short) Math.ceil((abscissa.getCeiling() - slush - abscissa.getFloor()) / abscissa.getInterval());
			if (actualNumBars > maxBars) {
				isError = true;
				throw new RuntimeException(sh_probDistError + ": " + sh_tooManyIntervals);
			}
		}
		
		// Bars are swapped in only after every item is placed, and the error paths throw before
		// this point, so a failed run leaves the previous bars in place.
		if (!isError) {
			theBars.clear();
			theBars.addAll(initBars);
		}
	}

	
	@Override
	public GraphType graphType() {
		return GraphType.prob_bar_graph_type;
	}

}
