/*
 * An EMF adapter for a tree preferences set: it loads the calculation, utility, display,
 * cost-effectiveness and memory preference readers from the document's preference cache and serves
 * their values to analysis code. Call read(doc) before using anything that touches the cache.
 * Until then the cache and preferences fields are null, and the readers hold only what their
 * constructors set. setTarget records the adapted preferences set, and notifyChanged forwards
 * change events to the owning document's proxy adapter. The optimization helpers decide from the
 * calculation method and payoff whether higher or lower values win, and reverse that choice at
 * nadir nodes.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.DebuggingState;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreeCalcPrefsReader;
import com.dradalia.treeagepro.preferences.TreeDisplayPrefsReader;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreeUtilPrefsReader;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;

public class TreePreferencesAnalyze extends AdapterImpl implements ITreeCalculationPreferences {

	/**
	 * The readers are created once with the adapter, and each read call fills them again from the
	 * current cache.
	 */
	public final TreeCalcPrefsReader calcPrefs = new TreeCalcPrefsReader();
	public final TreeUtilPrefsReader utilPrefs = new TreeUtilPrefsReader();
	public final TreeDisplayPrefsReader dispPrefs = new TreeDisplayPrefsReader();
	private final CEDecisionPrefs ceParams = new CEDecisionPrefs();
	public final TAnalysisParameterPrefs memory = new TAnalysisParameterPrefs();
	
	/**
	 * Set only by setTarget, separately from the three fields that read assigns.
	 */
	private TreePreferencesSet prefsSet;
	private TreePreferencesCache treePreferencesCache;
	private TreePreferences treePreferences;

	/**
	 * Order matters here: the cache comes from the registry's preferences object, and every reader
	 * then reads that same cache.
	 */
	public void read(TreeDocument doc) {
		treePreferences = TreePreferencesRegistry.getTreePreferences(doc);	
		treePreferencesCache = treePreferences.getPrefsCache();	
		calcPrefs.read(treePreferencesCache);
		utilPrefs.read(treePreferencesCache);
		dispPrefs.read(treePreferencesCache);	
		ceParams.read(treePreferencesCache);
		memory.read(treePreferencesCache);
	}

	@Override
	public void setTarget(final Notifier newTarget) {
		// A null target is not stored, so getPrefsSet keeps returning the last set after the
		// adapter is detached. A non-null target that is not a TreePreferencesSet throws
		// ClassCastException.
		super.setTarget(newTarget);
		if (newTarget != null) {
			prefsSet = (TreePreferencesSet) newTarget;
		}
	}
	
	@Override
	public TreePreferencesSet getPrefsSet() {
		return prefsSet;
	}
	
	@Override
	public void notifyChanged(final org.eclipse.emf.common.notify.Notification msg) {		
		super.notifyChanged(msg);	
		
		// Removal of an adapter is not forwarded, because nothing about the preferences changed.
		if (msg.getEventType() == org.eclipse.emf.common.notify.Notification.REMOVING_ADAPTER) return;

		// A preferences set with no document has nobody to forward to, so the event stops here.
		if (prefsSet.getDocument() != null)
			TreeDocumentProxy.getAdapter(prefsSet.getDocument()).notifyChanged(msg);
	}

	@Override
	public boolean isAdapterForType(final Object type) {
		if (type == TreePackage.Literals.TREE_PREFERENCES_SET)
			return true;
		else return false;
	}
	
	public static TreePreferencesAnalyze getAdapter(final TreePreferencesSet treePrefs) {		
		return (TreePreferencesAnalyze) TreeAnalysisAdapterFactory.INSTANCE.adapt(treePrefs, TreePackage.Literals.TREE_PREFERENCES_SET);	
		
	}
	
	public TreeUtilPrefsReader getUtilPrefs() {
		return utilPrefs;
	}
	
	public CEDecisionPrefs getCEDecisionParams() {
		return getCEParams();
	}
	
	TreeCalcPrefsReader getCalcPrefs() {
		return calcPrefs;
	}

	TreeDisplayPrefsReader getDispPrefs() {
		return dispPrefs;
	}
		
	public boolean UseUtility() {
		return calcPrefs.useUtility;
	}


	public boolean CheckUtil() {
		// Returns true whatever the preferences say.
		return true;
	}

	public PrefConst.CalcType calcType() {
		return calcPrefs.calculationMethod;
	}

	@Override
	public boolean isMultiAttr() {
		if (calcPrefs.calculationMethod == PrefConst.CalcType.ct_multiAttr) return true;
		else return false;
	}

	@Override
	public boolean isBenefitCost() {
		if (calcPrefs.calculationMethod == PrefConst.CalcType.ct_benCost) return true;
		else return false;

	}

	@Override
	public boolean isCE() {
		if (calcPrefs.calculationMethod == PrefConst.CalcType.ct_costEff) return true;
		else return false;
	}

	@Override
	public boolean isWCC() {
		return calcPrefs.isWCC;
	}

	public boolean allowNonCoherentProbs() {
		return calcPrefs.allowNonCoherentProbs;
	}

	public boolean allowPayoffsPriorToTerminalNodes() {
		return calcPrefs.allowPayoffsPriorToTerminalNodes;
	}

	/**
	 * The payoff index is narrowed with shortValue. The payoff accessors below work the same way.
	 */
	public short simplePayoff() {
		return calcPrefs.mainPayoff.shortValue();
	}

	public short effPayoff() {
		return calcPrefs.ceEffPayoff.shortValue();
	}

	public short bcCostPayoff() {
		return calcPrefs.bcCostPayoff.shortValue();
	}

	public short bcBenPayoff() {
		return calcPrefs.bcBenPayoff.shortValue();
	}
 
	public DebuggingState getDebuggingState() {
		return dispPrefs.getDebuggingState();
	}

	public boolean clearConsoleBeforeAnalysis() {
		return dispPrefs.clearConsoleBeforeAnalysis;
	}

	public boolean limitConsoleOutput() {
		return dispPrefs.limitConsoleOutput;
	}

	public int consoleBufferSize() {
		return dispPrefs.consoleBufferSize;
	}
	
	@Override
	public NumericFormatPrefs getBenefitNF() {
		return calcPrefs.bcNF;
	}

	@Override
	public NumericFormatPrefs getCostNF() {
		// Payoff indexes are 1-based and the format array is 0-based. A cost payoff of 2 selects
		// nf[1]. An index of 0, or one past the array length, throws
		// ArrayIndexOutOfBoundsException.
		return calcPrefs.nf[calcPrefs.ceCostPayoff.intValue() - 1];
	}

	@Override
	public NumericFormatPrefs getEffNF() {
		return calcPrefs.nf[calcPrefs.ceEffPayoff.intValue() - 1];
	}

	@Override
	public NumericFormatPrefs getNF() {
		// Only the upper bound is guarded. With 4 formats and mainPayoff 5, this falls back to
		// nf[0].
		if (calcPrefs.mainPayoff.intValue() > calcPrefs.nf.length) return calcPrefs.nf[0];
		return calcPrefs.nf[calcPrefs.mainPayoff.intValue() - 1];
	}

	@Override
	public NumericFormatPrefs getCENF() {
		return calcPrefs.ceNF;
	}

	/**
	 * Swaps in the new debugging state and returns the previous one, so a caller can restore it
	 * afterwards.
	 */
	public DebuggingState setShowParsingInDebugPane(DebuggingState value) {
		DebuggingState old = dispPrefs.getDebuggingState();
		dispPrefs.setDebuggingState(value);
		return old;
	}
	
	public boolean getShowErrorsInDebugPane() {
		return dispPrefs.showErrorsInDebugPane;
	}

	public boolean getShowResultsInDebugPane() {
		return dispPrefs.showResultsInDebugPane;
	}

	@Override
	public short MaxAttrToCalc() {
		return calcPrefs.maxAttrToCalc.shortValue();
	}

	@Override
	public int getReportExtraAttributes() {
		// With reportExtraAttr true and maxAttrToCalc 3 this returns 3. With reportExtraAttr false
		// it returns 0, whatever the maximum is.
		return (calcPrefs.reportExtraAttr ? calcPrefs.maxAttrToCalc.shortValue() : 0);
	}

	public boolean isCompressClones() {
		// Any positive setting counts as compressing clones.
		return (dispPrefs.compressClones > 0);
	}

	public PrefConst.RollbackCalculates RBCalculates() {
		return calcPrefs.rbCalc;
	}

	public boolean AllowTermNameNums() {
		return calcPrefs.allowTermNamePay;
	}

	public boolean UseWeightCost() {
		return calcPrefs.useMultiWeightCostInCE;
	}

	@Override
	public NumericFormatting getNumericFormatting() {	
		// Requires read to have run, because the cache field is null until then.
		return treePreferencesCache.getNumericFormattingHelper();
	}

	public boolean isRollBackOn() {
		// Returns false whatever the preferences say.
		return false;
	}

	public PrefConst.OptType optPath () {
		// In simple mode the direction comes from the 1-based mainPayoff's own setting.
		// Cost-effectiveness and benefit-cost always maximize. Multi-attribute uses its own
		// setting, and any other value falls through to high.
		switch (calcType()) {
		case ct_simple:
			return calcPrefs.optPath[calcPrefs.mainPayoff.intValue() - 1];
		case ct_costEff:
		case ct_benCost:
			 return PrefConst.OptType.opt_high;
		case ct_multiAttr:
			return calcPrefs.multiAttrOptPath;		
		}
		return PrefConst.OptType.opt_high;
	}

	@Override
	public boolean optPathHigh() {
		return optPath() == PrefConst.OptType.opt_high;
	}

	public double invertIncrementalEff (double incrEff) {
		return isInvertIncrementalEff() ? -incrEff : incrEff;
	}

	public boolean isInvertIncrementalEff () {
		return getCEDecisionParams().getInvertEff() == CEDecisionPrefs.InvertEffectiveness.eff_inv_incr;
	}
	
	/**
	 * A nadir node reverses the preferred direction. With a high path at a nadir node, a=2 and b=5
	 * gives min = 2.
	 */
	public double optOf (IAnalysisNodeProxy nodeProxy, double a, double b) {
		boolean pathHigh = optPathHigh();
		if (nodeProxy.getType() == NodeType.NADIR_NODE)
			pathHigh = !pathHigh;
		if (pathHigh)		
			return Math.max(a, b);
		else 
			return Math.min(a, b);
	}

	public boolean isOpt (IAnalysisNodeProxy nodeProxy, double a, double b) {
		// Ignores the node type, and ties count as optimal in both directions.
		return optPathHigh() ? a >= b : a <= b;
	}

	public boolean isOptDecisionNode (IAnalysisNodeProxy nodeProxy, double a, double b) {
		// The comparison here is the reverse of isOpt's. With a high path, a=3 and b=4 gives true;
		// at a nadir node the result flips to false.
		boolean pathHigh = optPathHigh() ? a <= b : a >= b;
		if (nodeProxy.getType() == NodeType.NADIR_NODE)
			pathHigh = !pathHigh;
		return pathHigh;
	}

	/**
	 * Benefit-cost uses its own cost payoff; every other method uses the cost-effectiveness cost
	 * payoff.
	 */
	public short costPayoff() {
		if (calcType() == PrefConst.CalcType.ct_benCost)
			return calcPrefs.bcCostPayoff.shortValue();
		else
			return calcPrefs.ceCostPayoff.shortValue();
	}

	public String getCustomPayoffName(int index) {
		// The index is used as given, with no 1-based adjustment; an out-of-range index throws.
		return calcPrefs.customPayoffNames[index]; 
	}
 
	@Override
	public boolean isSimpleCalcMethod() {
		if (calcPrefs.calculationMethod == PrefConst.CalcType.ct_simple) return true;
		else return false;
	}

	@Override
	public TreePreferencesCache getTreePreferencesCache() {
		return treePreferencesCache;
	}
	
	@Override
	public TreePreferences getTreePreferences() {
		return treePreferences;
	}
 
	@Override
	public CEDecisionPrefs getCEParams() {
		return ceParams;
	}
		
	public boolean isPythonEnabled() {
		// cache the value on first use
		if (calcPrefs.pythonEnabled == null)  {
			calcPrefs.pythonEnabled = !treePreferencesCache.getVolatileBoolean("python.disabled");
		}
		return calcPrefs.pythonEnabled;
	}

	@Override
	public boolean getInvertIncrementalEffectiveness() {		
		// Gives the same result as isInvertIncrementalEff, using equals instead of identity.
		return getCEDecisionParams().getInvertEff().equals(CEDecisionPrefs.InvertEffectiveness.eff_inv_incr);
	}

	@Override
	public boolean isShowRollbackNetBen() {		
		return getCEDecisionParams().isShowRollbackNetBen();		
	}

	@Override
	public boolean isShowRollbackColumns() {		
		// Any nonzero column setting turns the rollback columns on.
		return (dispPrefs.showColumns != 0);
	}

	
}
