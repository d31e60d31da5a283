/*
 * Abstract store for an expected value, a cost, an effectiveness and a fixed number of extra
 * values. Subclasses supply only raw getters and setters, and every helper here (increment, scaled
 * add, scale, reset, copy) is built from those. Extras use zero-based indexes in the raw methods,
 * but getExtra, setExtra and incrExtra take one-based numbers.
 */
package com.dradalia.treeagepro.core.analysis;

public abstract class EVStore {
	
	public abstract double getEV();
	
	public abstract double getCost();
	
	public abstract double getEff();
	
	public abstract double getExtraValue(int i);
	
	public final double getExtra(int i){
		// The first extra attribute (at index zero) is referred to as att1,
		// so we move down 1 to get the real index:
		return getExtraValue(i - 1);
	}
	
	public abstract int getExtraValuesLength();
	
	/**
	 * Builds a new array from getExtraValue on each call.
	 */
	public double[] getExtraValues(){
		double extra[] = new double[getExtraValuesLength()];
		for(int i = 0; i < getExtraValuesLength(); ++i){
			extra[i] = getExtraValue(i);
		}
		return extra;
	}
	
	public abstract void setEV(double ev);
	
	public abstract void setCost(double cost);
	
	public abstract void setEff(double eff);
	
	public final void incrEV(double ev){
		setEV(getEV() + ev);
	}
	
	public final void incrCost(double cost){
		setCost(getCost() + cost);
	}
	
	public final void incrEff(double eff){
		setEff(getEff() + eff);
	}
	
	public abstract void setExtraValue(int i, double value);
	
	public final void setExtra(int i, double value){
		setExtraValue(i - 1, value);
	}
	
	public final void incrExtra(int i, double value){
		setExtra(i, getExtra(i) + value);
	}
	
	/**
	 * Copies the three main values and the extras both stores share. Extras this store has beyond
	 * the source's length are zeroed, and surplus source extras are ignored. For example, with 3
	 * own extras and a 1-extra source, index 0 is copied and indexes 1 and 2 become 0.
	 */
	public final void set(EVStore store){
		setEV(store.getEV());
		setCost(store.getCost());
		setEff(store.getEff());
		for(int i = 0; i < Math.min(getExtraValuesLength(), store.getExtraValuesLength()); ++i){
			setExtraValue(i, store.getExtraValue(i));
		}
		for(int i = store.getExtraValuesLength(); i < getExtraValuesLength(); ++i){
			// fill with zeros:
			setExtraValue(i, 0);
		}
	}
	
	public final void incr(EVStore store){
		incrMult(store, 1);
	}
	
	/**
	 * Adds mult times each source value. Unlike set, extras past the shorter length are left
	 * unchanged rather than zeroed.
	 */
	public final void incrMult(EVStore store, double mult){
		setEV(getEV() + mult * store.getEV());
		setCost(getCost() + mult * store.getCost());
		setEff(getEff() + mult * store.getEff());
		for(int i = 0; i < Math.min(getExtraValuesLength(), store.getExtraValuesLength()); ++i){
			setExtraValue(i, getExtraValue(i) + mult * store.getExtraValue(i));
		}
	}
	
	public final void multBy(double mult){
		setEV(mult * getEV());
		setCost(mult * getCost());
		setEff(mult * getEff());
		for(int i = 0; i < getExtraValuesLength(); ++i){
			setExtraValue(i, mult * getExtraValue(i));
		}
	}
	
	/**
	 * With eff equal to zero, double division gives infinity or NaN rather than throwing.
	 */
	public final void calcRatio(){
		// EV becomes the cost-effectiveness ratio: cost / eff
		setEV(getCost() / getEff());
	}
	
	public final void reset(){
		setEV(0);
		setCost(0);
		setEff(0);
		for(int i = 0; i < getExtraValuesLength(); ++i){
			setExtraValue(i, 0);
		}
	}
	
	/**
	 * Return a copy of this store
	 */
	public final EVStore copy(){
		// The copy is a SimpleEVStore whatever the runtime type of this store.
		EVStore copy = new SimpleEVStore(getExtraValuesLength());
		copy.set(this);
		return copy;
	}

}
