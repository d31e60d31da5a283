/*
 * Pairs a fixed WayData with a mutable tolerance and degree of nonlinearity, both of which stay 0
 * until set.
 */
package com.dradalia.treeagepro.core.analysis;

public final class ThresholdWayData {
	/**
	 * String names for the tolerance and nonlinearity settings, matching the field names.
	 */
	public static final String TOLERANCE = "tolerance";
	public static final String DEGREE_OF_NONLINEARITY = "degreeOfNonLinearity";
	
	private final WayData wayData;
	private double tolerance;
	private int degreeOfNonLinearity;
	
	public ThresholdWayData(WayData wayData){
		this.wayData = wayData;
	}
	
	public WayData getWayData(){
		return wayData;
	}
	public void setTolerance(double tolerance){
		this.tolerance = tolerance;
	}
	public double getTolerance(){
		return this.tolerance;
	}
	public void setDegreeOfNonLinearity(int degreeOfNonLinearity){
		this.degreeOfNonLinearity = degreeOfNonLinearity;
	}
	public int getDegreeOfNonLinearity(){
		return this.degreeOfNonLinearity;
	}
}
