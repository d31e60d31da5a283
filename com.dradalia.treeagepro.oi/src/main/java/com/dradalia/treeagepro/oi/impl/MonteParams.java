/*
 * A serializable holder for the six integer Monte Carlo settings. The setters do no validation,
 * and every field defaults to 0 until it is set.
 */
package com.dradalia.treeagepro.oi.impl;

import java.io.Serializable;

public final class MonteParams implements Serializable {

	private int trials;
	private int samples;
	private int voiSamples;
	private int seedValue;
	private int seedBehavior;
	private int threads;

	public int getTrials() {
		return trials;
	}

	public void setTrials(int trials) {
		this.trials = trials;
	}

	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}

	public int getVoiSamples() {
		return voiSamples;
	}

	public void setVoiSamples(int voiSamples) {
		this.voiSamples = voiSamples;
	}

	public int getSeedValue() {
		return seedValue;
	}

	public void setSeedValue(int seedValue) {
		this.seedValue = seedValue;
	}

	public int getSeedBehavior() {
		return seedBehavior;
	}

	public void setSeedBehavior(int seedBehavior) {
		this.seedBehavior = seedBehavior;
	}

	public int getThreads() {
		return threads;
	}

	public void setThreads(int threads) {
		this.threads = threads;
	}
}
