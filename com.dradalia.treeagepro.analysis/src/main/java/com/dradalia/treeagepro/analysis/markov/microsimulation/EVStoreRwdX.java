/*
 * Writes a reward vector taken from an expected-value store into a keyword double table. set
 * replaces each slot and incr adds to it; both share one path that differs only in this write
 * mode.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDoubleTable;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordTable;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;

public class EVStoreRwdX {

	private final TreeSpecialKeywordDoubleTable rwdx;
	public EVStoreRwdX(int size) {
		// The table made here has the fixed name "dummy" and, unlike the one from the other
		// constructor, is not added to any keyword table.
		this.rwdx = new TreeSpecialKeywordDoubleTable("dummy", size);
	}

	public EVStoreRwdX(TreeSpecialKeywordTable st, String iden, int size) {
		this.rwdx = st.addKeywordDoubleTable(iden, size);
	}
	
	public void set(EVStore store, TreePreferencesCalcReqData data) {
		setImpl(store, data, false);
	}
	
	public void incr(EVStore store, TreePreferencesCalcReqData data) {
		setImpl(store, data, true);
	}
	
	private void setImpl(EVStore store, TreePreferencesCalcReqData data, boolean incr) {
		if (data.isReportExtraAttr()) {
			for(int i=0; i < store.getExtraValuesLength(); i++) {
				if(incr) {
					this.rwdx.incrValue(i, store.getExtraValue(i));
				} else {
					this.rwdx.setValue(i, store.getExtraValue(i));					
				}
			}
			// When extra attributes are reported, slots 0 up to the store's extra-value count are
			// written, and cost, effect and EV are skipped.
			return;
		}
		
		if (data.isCE()) {
			if(incr) {
				// Payoff numbers are one-based and table slots are zero-based, so a cost payoff of
				// 1 and an effect payoff of 2 write slots 0 and 1.
				this.rwdx.incrValue(data.getCostPayoff() - 1, store.getCost());
				this.rwdx.incrValue(data.getEffPayoff() - 1, store.getEff());
			} else {
				this.rwdx.setValue(data.getCostPayoff() - 1, store.getCost());
				this.rwdx.setValue(data.getEffPayoff() - 1, store.getEff());
			}
			
		} else {
			if(incr) {
				this.rwdx.incrValue(data.getEffPayoff() - 1, store.getEV());
			} else {
				this.rwdx.setValue(data.getEffPayoff() - 1, store.getEV());				
			}
		}
	}
	
	public void reset() {
		this.rwdx.reset();
	}
	
	public TreeSpecialKeywordDoubleTable get() {
		return this.rwdx;
	}
}
