/*
 * An unchangeable, serializable record of one strategy's net monetary benefit at one
 * willingness-to-pay value.
 */
package com.dradalia.treeagepro.analysis.reports.costeffect;

import java.io.Serializable;

public class NMBvsWTPData implements Serializable {

	private final String strategy;
	private final double wtp;
	private final double nmb;

	public NMBvsWTPData(String strategy, double wtp, double nmb) {
		this.strategy = strategy;
		this.nmb = nmb;
		this.wtp = wtp;
	}

	public String getStrategy() {

		return this.strategy;
	}

	public double getWtp() {

		return this.wtp;
	}

	public double getNmb() {

		return this.nmb;
	}
}
