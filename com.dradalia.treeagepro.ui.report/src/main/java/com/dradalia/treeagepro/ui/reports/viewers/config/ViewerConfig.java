package com.dradalia.treeagepro.ui.reports.viewers.config;

import com.dradalia.treeagepro.ui.reports.impl.SimpleReportItem;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * Configuration class used by the viewer to determine field ordering, labeling, etc.
 */
public class ViewerConfig {
	protected List<ViewerFieldConfig> fields;
	// mapping field names to field indexes to make lookup easier
	protected Map<String, Integer> fieldsMap;
	
	MathUtils.DecimalDigitFormat digitTrim =MathUtils.createDigitTrimmer(false);
	
	public ViewerConfig() {
		fields = new ArrayList<>();
		fieldsMap = new HashMap<>();
	}

	//creates an item default to a holder class
	public SimpleReportItem createItem(IResultIterator result) {
		SimpleReportItem item = new SimpleReportItem();
		// Fields are read in the order they were added, which is also the index order used by
		// getFieldName and getHeader.
		for(ViewerFieldConfig field: getFields()) {
			setItemField(result, field, item);
		}
		return item;
	}
	
	protected void setItemField(IResultIterator result, ViewerFieldConfig field, SimpleReportItem item) {
		Object value = getValue(result, field);
        item.setValue(field.getName(), value);
	}
	
	/**
	 * Gets the value of the field from the result iterator according to the field's data type
	 */
	protected Object getValue(IResultIterator result, ViewerFieldConfig field){
		// A BirtException is swallowed, so a failed read gives null, the same as a type with no
		// case below.
		try {
			switch(field.getType()) {
				case Double: {
					return result.getDouble(field.getName());
				}
				case String: {
					return result.getString(field.getName());
				}
				case Integer: {
					return result.getInteger(field.getName());
				}
				default:
					return null;
			}
		} catch (BirtException e) {}
		return null;
	}
	
	public void addField(ViewerFieldDataType type, String field){
		addField(type, field, null);
	}
	public void addField(ViewerFieldDataType type, String field, String label) {
		fields.add(new ViewerFieldConfig(type, field, label));
		// The map stores the position of the field just appended. Adding the same name twice keeps
		// both list entries, but the map then points only to the later one.
		fieldsMap.put(field, fields.size() - 1);
	}
	
	public ViewerFieldDataType getFieldType(String name) {
		// An unknown name gives null rather than an exception.
		Integer index = fieldsMap.get(name);
		if(index != null) {
			return fields.get(index).getType();
		} else {
			return null;
		}
	}
	
	// by default all items compare as equal
	public int compare(Object o1, Object o2) {
		return 0;
	}
	
	public List<ViewerFieldConfig> getFields() {
		return fields;
	}
	
	public int getNumberOfFields() {
		return fields.size();
	}

	/**
	 * The index is the position in add order. Outside 0 to getNumberOfFields()-1, the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getFieldName(int index) {
		return fields.get(index).getName();
	}
	
	public String getHeader(int index) {
		return fields.get(index).getHeader();
	}

}
