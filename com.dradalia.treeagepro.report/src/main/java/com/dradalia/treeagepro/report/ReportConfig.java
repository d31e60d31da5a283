package com.dradalia.treeagepro.report;

/**
 * Describes one report, as contributed to the extension point com.dradalia.treeagepro.report.config
 * (read by {@link ReportPlugin#getReportConfig(String)}).
 */
public class ReportConfig {

	/** How the report shows its data: rows of text, or a chart. */
	public enum Type {
		TEXT, CHART
	}

	private String id;
	private String name;
	private String localizedName;
	private String shortName;
	private Type type;
	private String dataset;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalizedName() {
		return localizedName;
	}

	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/** The design's data set the report reads its rows from (attribute dataset); null: the design's first one. */
	public String getDataset() {
		return dataset;
	}

	public void setDataset(String dataset) {
		this.dataset = dataset;
	}
}
