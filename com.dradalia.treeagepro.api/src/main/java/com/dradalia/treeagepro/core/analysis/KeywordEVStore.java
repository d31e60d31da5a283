/*
 * EVStore whose values are held in keyword doubles registered in a TreeSpecialKeywordTable instead
 * of plain fields. Every getter and setter delegates to the raw double value of the matching
 * keyword object.
 */
package com.dradalia.treeagepro.core.analysis;

import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordTable;

public class KeywordEVStore extends EVStore {
	
	private final TreeSpecialKeywordDouble ev;
	private final TreeSpecialKeywordDouble cost;
	private final TreeSpecialKeywordDouble eff;
	private final TreeSpecialKeywordDouble[] extraValues;
	
	/**
	 * Registers size + 3 keywords, each starting at 0.0: prefix_reward for the EV, prefix_cost,
	 * prefix_eff, and prefix_att1 to prefix_attN for the extras. For example, prefix "x" and size
	 * 2 give x_reward, x_cost, x_eff, x_att1 and x_att2. The att suffix is one-based, matching
	 * getExtra.
	 */
	public KeywordEVStore(TreeSpecialKeywordTable table, String name_prefix, int size){
		ev = table.addKeywordDouble(name_prefix + "_reward", 0.0);
		cost = table.addKeywordDouble(name_prefix + "_cost", 0.0);
		eff = table.addKeywordDouble(name_prefix + "_eff", 0.0);
		extraValues = new TreeSpecialKeywordDouble[size];
		for(int i = 0; i < size; ++i){
			extraValues[i] = table.addKeywordDouble(name_prefix + "_att" + (i + 1), 0.0);
		}
	}

	@Override
	public double getEV() {
		return ev.getValueRawD();
	}

	@Override
	public double getCost() {
		return cost.getValueRawD();
	}

	@Override
	public double getEff() {
		return eff.getValueRawD();
	}

	@Override
	public double getExtraValue(int i) {
		return extraValues[i].getValueRawD();
	}

	@Override
	public int getExtraValuesLength() {
		return extraValues.length;
	}

	@Override
	public void setEV(double ev) {
		this.ev.setValueRawD(ev);
	}

	@Override
	public void setCost(double cost) {
		this.cost.setValueRawD(cost);
	}

	@Override
	public void setEff(double eff) {
		this.eff.setValueRawD(eff);
	}

	@Override
	public void setExtraValue(int i, double value) {
		extraValues[i].setValueRawD(value);
	}
	
	
	
}
