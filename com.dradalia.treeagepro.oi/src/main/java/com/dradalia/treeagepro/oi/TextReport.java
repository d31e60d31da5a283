package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Text report data: column headers and rows of values.
 */
public final class TextReport implements Serializable
{
	private static final long serialVersionUID = 6562524495286330936L;

	private List<Object> headers = new ArrayList<Object>();
	private List<List<Object>> rows = new ArrayList<List<Object>>();

	/**
	 * Gets the column headers.
	 * 
	 * @return the column headers.
	 */
	public List<Object> getHeaders()
	{
		return this.headers;
	}

	/**
	 * Sets the column headers.
	 * 
	 * @param headers the column headers to set.
	 */
	public void setHeaders(List<Object> headers)
	{
		this.headers = headers;
	}

	/**
	 * Gets the rows.
	 * 
	 * @return the rows.
	 */
	public List<List<Object>> getRows()
	{
		return this.rows;
	}

	/**
	 * Sets the rows.
	 * 
	 * @param rows the rows to set.
	 */
	public void setRows(List<List<Object>> rows)
	{
		this.rows = rows;
	}
}
