/*
 * Holds one viewer column's settings: the data type used to read its value, the name that serves
 * as lookup key, and a header shown for it. It also holds a multicolumn level and a display type,
 * both changeable after construction.
 */
package com.dradalia.treeagepro.ui.reports.viewers.config;

public class ViewerFieldConfig {
	protected ViewerFieldDataType dataType; //datatype of field
	private ViewerFieldDisplayType displayType = ViewerFieldDisplayType.Standard; //how to display field
	protected String name;
	protected String header;
	protected String headerList;
	
	public ViewerFieldConfig(ViewerFieldDataType dataType, String name, String label) {
		super();
		this.dataType = dataType;
		this.name = name;
		// A null label falls back to the name, so name "cost" with no label gets header "cost".
		this.header = label!=null?label:name;
	}
	
	public ViewerFieldConfig(ViewerFieldDataType dataType, String name) {
		super();
		this.dataType = dataType;
		this.name = name;
		this.header = name;
	}
	
	public ViewerFieldDataType getType() { return dataType; }
	
	public String getName() { return name; }
	
	public String getHeader() { return header; }
	
	/**
	 * Neither constructor sets this, so it stays 0 until setLevel is called.
	 */
	protected int level; //level of multicolumns
	public int getLevel() { return level; }
	public void setLevel(int i) { level=i; }
	
	public void setDisplayType(ViewerFieldDisplayType dt) {displayType = dt;}
	public ViewerFieldDisplayType getDisplayType() { return displayType; }
	
}
