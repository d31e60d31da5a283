/*
 * Describes one distribution type for editing. For each subtype it holds a list of parameter
 * descriptors and a mutable copy of their default values, plus settings such as the selected
 * subtype, table name, overridden mean and minimum time. Most subtype lookups go through
 * getSubtypeOrDefault, which sends an index at or above the subtype count to the default subtype.
 * The default-value lists are built once in the constructor and are afterwards changed only by
 * setDefaultParam.
 */
package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.model.tree.DistributionType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class DistributionDescriptor {
	public static record ParameterDescriptor(String name, String id, String defaultValue) {}

	private final DistributionType distributionType;
	private final int numberOfSubtypes;
	private final boolean hasSubtypes;
	/**
	 * Outer index is the subtype, inner index the parameter position; getNumberOfLabels returns 0
	 * for a subtype with no outer entry.
	 */
	private final List<List<ParameterDescriptor>> parameters;
	private final List<String> subtypeNames;
	private final List<List<String>> defaultParams;

	private String tableName = null;

	private int subtypeSelection = 0;
	private final int defaultSubtype;
	private boolean defaultAllowNegativeShape;
	private boolean interpolate;
	private String overriddenMean;
	private String minimumTime;

	public DistributionDescriptor(DistributionType distributionType,
			List<List<ParameterDescriptor>> parameters) {
		this(distributionType, parameters, List.of(), 0);
	}

	public DistributionDescriptor(DistributionType distributionType,
			List<List<ParameterDescriptor>> parameters, List<String> subtypeNames, int defaultSubtype) {
		this.distributionType = distributionType;
		// No subtype names means a single implicit subtype, so hasSubtypes is true only for two or
		// more names.
		this.numberOfSubtypes = subtypeNames.isEmpty() ? 1 : subtypeNames.size();
		this.hasSubtypes = numberOfSubtypes > 1;
		this.subtypeNames = subtypeNames;
		this.defaultSubtype = defaultSubtype;
		this.subtypeSelection = defaultSubtype;
		this.parameters = parameters;
		// Copies each default value into a fresh ArrayList per subtype; the outer list from
		// toList() cannot be changed, but the inner lists can, which setDefaultParam relies on.
		Stream.Builder<List<String>> str = Stream.builder();
		for (List<ParameterDescriptor> tmpPDList : parameters) {
			List<String> tmpDValues = new ArrayList<>();
			for (ParameterDescriptor p : tmpPDList) {
				tmpDValues.add(p.defaultValue);
			}
			str.add(tmpDValues);
		}
		defaultParams = str.build().toList();
	}

	public static boolean isNeedMinimumTime(DistributionType distType) {
		return List.of(DistributionType.GENERALIZED_GAMMA,
				DistributionType.GAMMA,
				DistributionType.LOG_LOGISTIC,
				DistributionType.WEIBULL).contains(distType);
	}

	/**
	 * Unlike the default-parameter and label-count lookups, this and the next two getters use the
	 * subtype index as given, so an index past the list end throws IndexOutOfBoundsException.
	 */
	public String getLabelName(int subtypeVal, int labelVal) {
		return parameters.get(subtypeVal).get(labelVal).name;
	}

	public String getParameterID(int subtypeVal, int labelVal) {
		return parameters.get(subtypeVal).get(labelVal).id;
	}

	public String getSubtypeName(int subtypeVal) {
		return subtypeNames.get(subtypeVal);
	}

	public String getDefaultParam(int subtypeVal, int paramVal) {
		return defaultParams.get(getSubtypeOrDefault(subtypeVal)).get(paramVal);
	}

	public int getNumberOfLabels(int subtypeIndex) {
		var c = getSubtypeOrDefault(subtypeIndex);
		return (c < parameters.size()) ? parameters.get(c).size() : 0;
	}

	public boolean getHasSubtypes() {
		return hasSubtypes;
	}

	public void setDefaultParam(int subtypeVal, int paramVal, String value) {
		defaultParams.get(getSubtypeOrDefault(subtypeVal)).set(paramVal, value);
	}

	public DistributionType getDistributionType() {
		return distributionType;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * An index at or above the subtype count selects the default subtype instead.
	 */
	public void setSubtypeSelection(int subtype) {
		subtypeSelection = getSubtypeOrDefault(subtype);
	}

	public int getSubtypeSelection() {
		return subtypeSelection;
	}

	private int getSubtypeOrDefault(int subtypeIndex) {
		// Only indices at or above the count are replaced: with three subtypes and default 1,
		// index 5 becomes 1 while index 2 stays 2.
		return (subtypeIndex >= numberOfSubtypes) ? defaultSubtype : subtypeIndex;
	}

	public boolean getDefaultAllowNegativeShape() {
		return defaultAllowNegativeShape;
	}

	public void setDefaultAllowNegativeShape(boolean defaultAllowNegativeShape) {
		this.defaultAllowNegativeShape = defaultAllowNegativeShape;
	}

	public boolean isInterpolate() {
		return this.interpolate;
	}

	public void setInterpolate(boolean interpolate) {
		this.interpolate = interpolate;
	}

	public String getOverriddenMean() {
		return overriddenMean;
	}

	public void setOverriddenMean(String overriddenMean) {
		this.overriddenMean = overriddenMean;
	}

	public String getMinimumTime() {
		return minimumTime;
	}

	public void setMinimumTime(String minimumTime) {
		this.minimumTime = minimumTime;
	}
}
