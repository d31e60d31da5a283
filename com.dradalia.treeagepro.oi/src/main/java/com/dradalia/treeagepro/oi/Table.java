package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Table data; rows are included on request.
 */
public final class Table implements Serializable
{
	private static final long serialVersionUID = 4936460742775347702L;

	private String originalName;
	private String name;
	private String description;
	private String comment;
	private int lookupMethod;
	private int columnsCount;
	private int defaultColumn;
	private int offEdge;
	private List<TableRow> rows = new ArrayList<TableRow>();

	/**
	 * Gets the name under which the table is stored in the tree; null defines a new table.
	 * 
	 * @return the name under which the table is stored in the tree; null defines a new table.
	 */
	public String getOriginalName()
	{
		return this.originalName;
	}

	/**
	 * Sets the name under which the table is stored in the tree; null defines a new table.
	 * 
	 * @param originalName the name under which the table is stored in the tree; null defines a new table to set.
	 */
	public void setOriginalName(String originalName)
	{
		this.originalName = originalName;
	}

	/**
	 * Gets the table name.
	 * 
	 * @return the table name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Sets the table name.
	 * 
	 * @param name the table name to set.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the table description.
	 * 
	 * @return the table description.
	 */
	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Sets the table description.
	 * 
	 * @param description the table description to set.
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Gets the table comment.
	 * 
	 * @return the table comment.
	 */
	public String getComment()
	{
		return this.comment;
	}

	/**
	 * Sets the table comment.
	 * 
	 * @param comment the table comment to set.
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * Gets the lookup method for missing rows and columns.
	 * 
	 * @return the lookup method for missing rows and columns.
	 */
	public int getLookupMethod()
	{
		return this.lookupMethod;
	}

	/**
	 * Sets the lookup method for missing rows and columns.
	 * 
	 * @param lookupMethod the lookup method for missing rows and columns to set.
	 */
	public void setLookupMethod(int lookupMethod)
	{
		this.lookupMethod = lookupMethod;
	}

	/**
	 * Gets the number of value columns.
	 * 
	 * @return the number of value columns.
	 */
	public int getColumnsCount()
	{
		return this.columnsCount;
	}

	/**
	 * Sets the number of value columns.
	 * 
	 * @param columnsCount the number of value columns to set.
	 */
	public void setColumnsCount(int columnsCount)
	{
		this.columnsCount = columnsCount;
	}

	/**
	 * Gets the default column.
	 * 
	 * @return the default column.
	 */
	public int getDefaultColumn()
	{
		return this.defaultColumn;
	}

	/**
	 * Sets the default column.
	 * 
	 * @param defaultColumn the default column to set.
	 */
	public void setDefaultColumn(int defaultColumn)
	{
		this.defaultColumn = defaultColumn;
	}

	/**
	 * Gets the off-edge handling: 0 none, 1 check index edges, 2 zero when out of range.
	 * 
	 * @return the off-edge handling: 0 none, 1 check index edges, 2 zero when out of range.
	 */
	public int getOffEdge()
	{
		return this.offEdge;
	}

	/**
	 * Sets the off-edge handling: 0 none, 1 check index edges, 2 zero when out of range.
	 * 
	 * @param offEdge the off-edge handling: 0 none, 1 check index edges, 2 zero when out of range to set.
	 */
	public void setOffEdge(int offEdge)
	{
		this.offEdge = offEdge;
	}

	/**
	 * Gets the table rows.
	 * 
	 * @return the table rows.
	 */
	public List<TableRow> getRows()
	{
		return this.rows;
	}

	/**
	 * Sets the table rows.
	 * 
	 * @param rows the table rows to set.
	 */
	public void setRows(List<TableRow> rows)
	{
		this.rows = rows;
	}
}
