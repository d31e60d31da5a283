/*
 * Keeps runtime analysis state for one tree document as an EMF adapter. It holds the cached root
 * analysis node, lazily built globals and preferences, the last stored analysis parameters, freeze
 * ownership and rollback state. Change notifications arrive through notifyChanged and through
 * onChange from the document event broker; both drop these caches, so the next getter rebuilds
 * them from the current model. toggleRollback runs a full rollback over the analysis tree. A lock
 * and condition hand a rollback Job from one thread to another. A static registry of open
 * documents lets findOpenedDoc map a file back to its proxy.
 */
package com.dradalia.treeagepro.analysis.tree.proxy;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.event.IChangeListener;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.iface.IStoredAnalysisParams;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CostEffCalcParams;
import com.dradalia.treeagepro.analysis.tree.internal.GlobalMatrixData;
import com.dradalia.treeagepro.analysis.tree.internal.TAnalysisParameterPrefs;
import com.dradalia.treeagepro.analysis.tree.internal.TreeAnalysisAdapterFactory;
import com.dradalia.treeagepro.analysis.tree.internal.TreePreferencesAnalyze;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;

/** Stores analysis info associated with a TreeDocument for runtime, never saved/loaded.
 */
public class TreeDocumentProxy extends AdapterImpl implements IChangeListener{
	/**
	 * Set only through setTarget; it is null until the adapter is attached.
	 */
	private TreeDocument treeDocument;
	
	//Analysis Node cache
	private AnalysisNodeImpl rootAnalysisNode;
	
	//Aggregates
	private TreeGlobals treeGlobals;
	/**
	 * Adapted and read lazily by getPreferences. It is reset on every notifyChanged, on
	 * preference-set changes in onChange, and at the start of toggleRollback.
	 */
	private TreePreferencesAnalyze preferences;
	
	private IStoredAnalysisParams lastAbstract;
	private TreePreferencesSet abstractPreferencesCopy;
	/**
	 * Set by freeze and cleared by forceUnfreeze. isFrozen looks only at owner, but unfreeze also
	 * reads this flag.
	 */
	private boolean frozen;
	private boolean rollbackOn;
	private AnalysisBase owner;
	/**
	 * Written only by toggleRollback when the preferences are cost-effectiveness; if evaluation
	 * fails, the previous value remains.
	 */
	private double willingnessToPay;
	private TreeDocumentProxy visibleParentDoc;
	
	// fields for asynchronous rollback
	private final Lock lock = new ReentrantLock();
	/**
	 * Signalled by setRollbackJob and awaited in waitForRollbackJob, always under lock.
	 */
	private final Condition rollbackJobIsPresent = lock.newCondition();
	private Job rollbackJob;
	private IProgressMonitor rollbackMonitor;
	
	private boolean circleLink;
	private GlobalMatrixData globalMatrixData;
	/**
	 * Static registry shared by all proxies, filled by register/unregister and scanned by
	 * findOpenedDoc.
	 */
	private static final Set<TreeDocument> treeSet = new HashSet<TreeDocument>();
	
	public static TreeDocumentProxy getAdapter(EObject o){
		if (o==null) return null;
		// Returns null for null input; otherwise the factory returns the proxy adapter attached to
		// the document.
		return (TreeDocumentProxy)TreeAnalysisAdapterFactory.INSTANCE.adapt(o, TreePackage.Literals.TREE_DOCUMENT);
	}
	
	@Override
	public void setTarget(final Notifier newTarget) {		
		// Detaches from the old document's broker first, so that broker no longer calls onChange
		// on this proxy after retargeting.
		if(treeDocument != null)
			treeDocument.getDocumentEventBroker().setTreeDocumentProxy(null);				

		super.setTarget(newTarget);
	
		treeDocument = (TreeDocument)newTarget;
		
		// Registers with the new document's broker, which is how onChange receives later changes.
		if(treeDocument != null)
			treeDocument.getDocumentEventBroker().setTreeDocumentProxy(TreeDocumentProxy.this);
	}
	
	public TreeDocumentProxy() {		
	}
	
	/**
	 * Discards the analysis tree unless the change only concerns preferences,
	 * and always resets the cached globals and preferences.
	 */
	public void notifyChanged(Notification msg) {
		super.notifyChanged( msg);

		boolean needsPrep = true;
		// Looks at both the new value and the notifier. Editing inside a preference set, or
		// setting a new preference set as a value, both count as preference-only changes and keep
		// the analysis tree.
		needsPrep = needsPrep && !(msg.getNewValue() instanceof Preference);
		needsPrep = needsPrep && !(msg.getNotifier() instanceof TreePreferencesSet);
		needsPrep = needsPrep && !(msg.getNewValue() instanceof TreePreferencesSet);
		
		if (needsPrep){
			prepareGC();
		}
		
		treeGlobals = null;
		preferences = null;
	}

	@Override
	public void onChange() {
		// A null pending notification means the change is unknown, so the whole analysis tree is
		// dropped.
		Notification msg = treeDocument.getDocumentEventBroker().getOnChangeNotification();
		if(msg == null){
			prepareGC();
			return;
		}

        EObject notifier = (EObject) msg.getNotifier();
        // Removing an adapter or setting a TreeNode value drops the tree. Preference-set changes
        // also reset preferences. Listed model elements, and anything contained in a Table, drop
        // the tree. Other notifiers leave it intact.
        if( msg.getEventType() == Notification.REMOVING_ADAPTER || msg.getNewValue() instanceof TreeNode){
        	prepareGC();
        }else if(notifier instanceof TreePreferencesSet){
        	preferences = null;
			prepareGC();	
        }else if(notifier instanceof TreeNode
        		|| notifier instanceof TreeDocument
        		|| notifier instanceof Variable
        		|| notifier instanceof Tracker
        		|| notifier instanceof MarkovAnalysisData
        		|| notifier instanceof StateRewards
        		|| notifier instanceof DistributionSampler
        		|| notifier instanceof Parseable
        		|| notifier.eContainer() != null && (notifier.eContainer() instanceof Table) ){
		
			prepareGC();
        }
        
		// Globals are discarded only when no analysis node remains, whether it was cleared here or
		// earlier.
		if(rootAnalysisNode == null){
			treeGlobals = null;
		}
	}
	
	public void prepareGC() {
		// Does nothing when no analysis tree is cached. Otherwise it clears owner but not frozen,
		// so isFrozen then reports false for any requester.
		if (rootAnalysisNode!=null) {
			rootAnalysisNode.prepareGC();
			rootAnalysisNode = null;

			if (lastAbstract!=null)
				lastAbstract.getToStoredAnalysis().setTreeDocument(null);
			owner = null;
		}		
	}

	public boolean isAdapterForType(Object type) {
		if (type == TreePackage.Literals.TREE_DOCUMENT) return true;
		return false;
	}
	
	public synchronized AnalysisNode getRootAnalysisNode(){
		if (rootAnalysisNode==null)
			rootAnalysisNode = AnalysisNodeImpl.createAnalysisNode(treeDocument.getActiveRootNode(), null);
		return rootAnalysisNode;
	}
	
	public void setRootAnalysisNode(AnalysisNodeImpl rootNode){
		if (rootAnalysisNode != rootNode)
			rootAnalysisNode = rootNode;
	}
	
	
	public TreeDocument getTreeDocument() {
		return treeDocument;
	}

	public TreeGlobals getGlobals() {
		if (treeGlobals==null)
			treeGlobals = new TreeGlobals(this);
		return treeGlobals;
	}
	
	/** Stores the last analysis parameters, with a copy of the active preference set it ran with;
	 *  this is not persisted. Its tree document is cleared in {@link #prepareGC()}.
	 *  */
	public void setLastAbstract(IStoredAnalysisParams lastAbstract) {
		this.lastAbstract = lastAbstract;
		abstractPreferencesCopy = null;
		// The copy is made only when parameters and a document are present and the active set is a
		// TreePreferencesSet; otherwise the getter returns null.
		if (lastAbstract != null && treeDocument != null && treeDocument.getActivePreferencesSet() instanceof TreePreferencesSet active) {
			abstractPreferencesCopy = TreeFactory.eINSTANCE.createTreePreferencesSet();
			TreePreferencesUtils.copyPreferencesFull(active, abstractPreferencesCopy);
		}
	}

	/** The copy of the preference set the last analysis ran with; null without one. */
	public TreePreferencesSet getAbstractPreferencesCopy() {
		return abstractPreferencesCopy;
	}

	public IStoredAnalysisParams getLastAbstract() {
		return lastAbstract;
	}
	
	public void invertEffectiveness(EVStore store, AnalysisBase.CalcRequirements requirements){
		CostEffCalcParams params = requirements.getTreePrefsData().costEffDecParams;
		// Only the eff_inv_avg setting inverts effectiveness. For example, a maximum of 10 and a
		// stored effectiveness of 3 give 7.
		if (params.ceParams.getInvertEff()== CEDecisionPrefs.InvertEffectiveness.eff_inv_avg) {
			ParserBag bag = ParserBagFactory.getParserBag(getRootAnalysisNode(), requirements, "Error evaluating maximum effectiveness expression.");
			double maxEff = bag.parseDouble(params.maxEff.getValue());
			// A parse failure is reported through the bag. The store is changed only when the
			// requirements carry no error.
			if (bag.isError())
				bag.showError(params.maxEff.getValue());
			if (!requirements.isError())
				store.setEff( maxEff - store.getEff() );
		}
	}
	
	public TreeDocumentProxy getVisibleParentDoc() {
		return visibleParentDoc;
	}
	
	public void setVisibleParentDoc(TreeDocumentProxy visibleParentDoc) {
		this.visibleParentDoc = visibleParentDoc;
	}
	
	public boolean hasTrackers(){
		// A null trackers list and an empty one both count as having no trackers.
		if( treeDocument.getTrackers() == null || treeDocument.getTrackers().isEmpty() )
			return false;
		else
			return true;
	}

	
	public NumericFormatPrefs getNF(PrefConst.CEType ceType) {
		NumericFormatPrefs nf = null;
		// Cost and effectiveness have their own formats; every other CE type falls back to the
		// general format.
		switch (ceType) {
		case CETYPE_COST:
			nf = getPreferences().getCostNF();
			break;
		case CETYPE_EFF:
			nf = getPreferences().getEffNF();
			break;
		default:
			nf = getPreferences().getNF(); 
			break;
		}
		return nf;
	}
	
	public NumericFormatting getNumericFormatting() {
		return getPreferences().getNumericFormatting();
	}

	public void setUsesCircleLink( boolean usesCircleLink ) {
		this.circleLink = usesCircleLink;
	}
	
	public boolean usesCircleLink(){
		return circleLink;
	}

	/** Temporary treedocumentproxy specific info during analysis.
	 * 
	 */
	public TAnalysisParameterPrefs getMemory() {
		// Stored on the preferences object, so this memory is lost whenever preferences are reset.
		return getPreferences().memory;
	}

	public void freeze(AnalysisBase owner) {
		synchronized (this) {
			// Rejects a null owner. Freezing again with the same owner is allowed, but a different
			// current owner throws.
			if (owner==null)
				throw new RuntimeException("Need to re-run analysis.");
			if (this.owner!=null && this.owner != owner)
				throw new RuntimeException("Before starting another analysis, make sure other analyses are finished (or cancel them).\n\nAlternatively, close and re-open the tree to stop analyses.");
			frozen = true;
			this.owner = owner;
		}
	}
	
	public void forceUnfreeze(AnalysisBase owner) {
		// Clears the freeze regardless of which owner is passed.
		frozen = false;
		this.owner = null;
	}
	
	public AnalysisBase getFreezeMaster() {
		return owner;
	}

	public boolean isFrozen(AnalysisBase requester) {
		// Never returns true: it returns false for no owner or the same owner, and throws when
		// another analysis holds the tree.
		if (getFreezeMaster()==null)
			return false;
		if (getFreezeMaster() == requester)
			return false;
		throw new WrappedException("Tree is locked by prior analysis.\n\nTo cancel analysis/unlock the model, simply close and reopen the tree.", null);
	}
	
	public boolean unfreeze(AnalysisBase requester) {
		// Example: frozen by A, then unfreeze(B) returns false and leaves A's freeze in place,
		// while unfreeze(A) clears it. When the tree is not frozen, the result is true.
		if (frozen && getFreezeMaster() == requester) {
			forceUnfreeze(requester);
			return true;
		}
		if (!frozen)
		{
			return true;
		}
		return false;
	}
	
	/** Rollback re-calculation. Returns the calculation requirements, which carry any error.
	 * 
	 */
	public AnalysisBase.CalcRequirements toggleRollback(IProgressMonitor monitor) {
		
		AnalysisNode rootNode = getRootAnalysisNode();
		setRollbackMonitor(monitor);

		// Preferences are re-read so the CE check, WTP expression and cohort size reflect the
		// current settings.
		preferences = null;

		String wtpError = null;
		if (getPreferences().isCE()) {
			final String marginal = getPreferences().getCEParams().margThresh; //wtp path.
			try{
				// An evaluation failure is logged and kept as a message instead of thrown. It is
				// put into the requirements once they exist and stops the later steps.
				willingnessToPay = rootNode.evaluateNumeric(marginal, true);
			}
			catch(RuntimeException e){ 
				LoggingUtil.getLog().error("", e);
				wtpError = "Unable to calculate WTP: "+e.getMessage();
			}		
		}
					
		// Cached child nodes are cleared before fresh requirements are created from the root.
		TreeNodeProxyUtilities.clearKids( getRootAnalysisNode() );
		
		AnalysisBase.CalcRequirements req =  rootNode.setCalcReq(null); 
		req.resetEVType(TreePreferencesCalcReqData.ExpValType.ev_rollback);
		if (wtpError!=null) req.setError(wtpError);
			
		// Each stage runs only while the requirements carry no error, so the first error skips
		// everything after it.
		if (!req.isError())
			PostAnalysis.preAnalysis(req);
		
		//calculate rollback
		if (!req.isError()) {
			EVStore store = rootNode.calculateParentsStore(req, false);
			if (!req.isError()) {
				rootNode.localExpVal(store, req);
			}
			
			double cohort = TreePreferencesUtils.getCohortSize( getPreferences().getTreePreferencesCache() );
			// A cohort of 1 skips scaling. With a cohort of 1000, every expected value is
			// multiplied by 1000.
			if (!req.isError() && cohort!=1) {
				multiplyByCohortSize(rootNode, cohort);
			}
		}

		if (!req.isError())
			PostAnalysis.postAnalysis(req);

		// The error is recorded on the root only when the root does not already carry a node
		// calculation error, so an earlier node error is not overwritten.
		if (req.isError() && !rootNode.getAnalysisData().isNodeCalcError())
			rootNode.getAnalysisData().setCalcReq(req);
		
		// Rollback is marked on only when the root ends without a node calculation error.
		if (!rootNode.getAnalysisData().isNodeCalcError())
			setRollbackOn(true);
		
		return req;
	}
		
	/** Recursively multiplies expected values by the factor; below chance and logic nodes
	 *  the children's probabilities are scaled instead of recursing.
	 */
	private static void multiplyByCohortSize(AnalysisNode node, double multFactor) {
		NodeType type = node.getType();
		// Example: a chance node with child probabilities 0.3 and 0.7 and factor 100 has its
		// expected values scaled and its children set to 30 and 70, without recursion. Other node
		// types recurse into children that are AnalysisNodeImpl.
		boolean ignoreKids = type==NodeType.CHANCE_NODE || type==NodeType.LOGIC_NODE;
		
		node.getNodeCache().getEVStore().multBy(multFactor);
		for (IAnalysisNodeProxy ik :node.getKids()) {
			if (ik instanceof AnalysisNodeImpl) {
				if (ignoreKids)
					((AnalysisNodeImpl)ik).getNodeCache().setProbNow( ((AnalysisNodeImpl)ik).getNodeCache().getProbNow() * multFactor );
				else
					multiplyByCohortSize((AnalysisNodeImpl) ik, multFactor);
			}
		}	
	}


	public void setRollbackOn(boolean rollbackOn) {
		this.rollbackOn = rollbackOn;
	}

	public boolean isRollbackOn() {
		return rollbackOn;
	}
	
	public TreePreferencesAnalyze getPreferences() {
		if (preferences==null) {
			// The adapter for the active preference set is read from the document on the first
			// call after each reset.
			preferences = TreePreferencesAnalyze.getAdapter(treeDocument.getActivePreferencesSet());
			preferences.read(treeDocument);
		}
		return preferences;
	}
	
	public double getWillingnessToPay() {
		// Zero until a cost-effectiveness rollback has evaluated it.
		return willingnessToPay;
	}

	public static void register(TreeDocument adaptable) {
		treeSet.add(adaptable);
	}
	
	public static void unregister(TreeDocument adaptable) {
		treeSet.remove(adaptable);
	}

	public static TreeDocumentProxy findOpenedDoc(File fCalc) {
		// Linear scan that returns the first registered document whose tree file equals fCalc, or
		// null. fCalc must not be null, since equals is called on it.
		TreeDocumentProxy dp = null;
		ResourcesManager rm = ResourcesManager.getInstance();
		Iterator<TreeDocument> it = treeSet.iterator();
		for(; it.hasNext();){
			TreeDocument val = it.next();
			if( fCalc.equals( rm.getTreeFile( val ) ) ){
				dp = TreeDocumentProxy.getAdapter( val );
				break;
			}
		}
		return dp;
	}

	//vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv
	// Asynch rollback
	public void clearRollbackJob() {
		// Writes under the same lock the waiting thread holds, so the change is visible to it.
		lock.lock();
		try {
			rollbackJob = null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the job is <code>null</code>
	 */
	public void setRollbackJob(Job job) {
		if (job == null) {
			throw new IllegalArgumentException("Job must not be null");
		}
		lock.lock();
		try {
			rollbackJob = job;
			// Wakes every thread blocked in waitForRollbackJob.
			rollbackJobIsPresent.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public GlobalMatrixData getGlobalMatrixData() {
		return globalMatrixData;
	}

	public void setGlobalMatrixData( final GlobalMatrixData globalMatrixData ) {
		this.globalMatrixData = globalMatrixData;
	}
	
	/**
	 * Waits 5 seconds for {@link #rollbackJob} to be set.
	 * 
	 * @return <code>null</code> if the job was not set
	 * @throws WrappedException
	 *             if the calling thread is interrupted
	 */
	public Job waitForRollbackJob() {
		lock.lock();
		try {
			int retry = 0;
			final int maxRetry = 20;
			// Up to 20 waits of 250 ms make the 5 seconds. Each wakeup counts as a retry, so
			// spurious wakeups can shorten the wait. The loop exits early once a job is set.
			while (rollbackJob == null && retry < maxRetry) {
				rollbackJobIsPresent.await(250, TimeUnit.MILLISECONDS);
				retry++;
			}
			return rollbackJob;
		} catch (InterruptedException e) {
			// Restores the interrupt flag before wrapping, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
			throw new WrappedException("The thread was interrupted", e);
		} finally {
			lock.unlock();
		}
	}

	public void setRollbackMonitor( final IProgressMonitor rollbackProgressMonitor ) {
		this.rollbackMonitor = rollbackProgressMonitor;
	}
	
	/**
	 * 
	 * @return false if the monitor is cancelled, in which case the error field
	 *         of the requirements is set.
	 */
	public boolean checkMonitorIsCancelled( final AnalysisBase.CalcRequirements requirements, final IAnalysisNodeProxy treeNode) {
		// True means keep calculating. The monitor is the one stored by toggleRollback; with no
		// monitor, this always returns true.
		if (rollbackMonitor != null && rollbackMonitor.isCanceled()) {
			requirements.setError("Analysis cancelled.", treeNode);
			return false;
		} else {
			return true;
		}
	}


	public void clearStoredAnalyses() {
		// Unlike prepareGC, this leaves the stored parameters' document link untouched and simply
		// forgets them.
		lastAbstract = null;
		abstractPreferencesCopy = null;
	}

	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
}
