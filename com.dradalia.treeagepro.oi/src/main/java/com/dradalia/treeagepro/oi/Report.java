package com.dradalia.treeagepro.oi;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * moTree Report.
 */
public final class Report implements Serializable
{
	/**
	 * The fixed serialVersionUID keeps earlier serialized reports readable. Changing it breaks
	 * deserialization.
	 */
	private static final long serialVersionUID = 6572623253448771269L;

	/**
	 * Key referencing the Rptx file name.
	 */
	public static final String RPTX_FILENAME = "RPTX_FILENAME";

	/**
	 * Defaults to OK, so a report whose status was never set reads as successful.
	 */
	private Status status = Status.OK;
	private String message;
	private long calcTime = 0;
	
	private Map<String, Object> values;
	
	private Graph graph;
	private TextReport textReport;

	private String reportId;
	private String contextId;

	/**
	 * Transient, so a deserialized report has no application. createReport and saveAsRptx then
	 * return UNINITIALIZED_PARAM until setApp is called.
	 */
	private transient DradaLiaProApplication app;
	
	/**
	 * Creates a new empty report with default Status.OK status.
	 */
	public Report()
	{
	}
	
	/**
	 * Creates a new empty report with given status.
	 * @param status status of the report.
	 */
	public Report(Status status)
	{
		this.status = status;
	}
	
	/**
	 * Creates a new report from this report's context, using given tags.
	 * 
	 * @param reportId original report identification.
	 * @param tags new tags for new report.
	 * @return new report object, or a report with UNINITIALIZED_PARAM status
	 *         if no application is set.
	 */
	public Report createReport(String reportId, Map<String, String> tags)
	{
		if(this.app == null)
		{
			return new Report(Status.UNINITIALIZED_PARAM);
		}
		
		try
		{
			Report report = this.app.getTreeService().createReport(this.contextId, reportId, tags);
			// The application is passed on because the transient field does not survive transfer.
			// Without it the new report could not create or save further reports.
			report.setApp(this.app);
			return report;
		}
		catch (RemoteException e)
		{
			// Unlike Node, remote failures here are not recorded with setError. They are rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Saves this report as an rptx file.
	 * 
	 * @param tags the tags to append to report.
	 * @return the status of the save process.
	 */
	public Status saveAsRptx(Map<String, String> tags)
	{
		if(this.app == null)
		{
			return Status.UNINITIALIZED_PARAM;
		}
		
		try
		{
			// Saves by this report's context id, not its report id.
			return this.app.getTreeService().saveAsRptx(this.contextId, tags);
		}
		catch (RemoteException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	void setApp(DradaLiaProApplication app)
	{
		this.app = app;
	}
	
	/**
	 * Indicates the status of this report.
	 * 
	 * @return the status of this report. Note that Status.OK is set as default.
	 */
	public Status getStatus()
	{
		return this.status;
	}

	/**
	 * Sets the status of this report.
	 * 
	 * @param status the status of this report to set.
	 */
	public void setStatus(Status status)
	{
		this.status = status;
	}
	
	/**
	 * Returns the report values in a map. Types of the objects can be 
	 * integer, string or TextReport.
	 * 
	 * @return the report values.
	 */
	public Map<String, Object> getValues()
	{
		if (this.values == null)
		{
			// The empty map is immutable, so entries must be added with addValue, not through the
			// returned map. Once values exist, the live map is returned.
			return Collections.emptyMap();
		}
		return this.values;
	}
	
	/**
	 * Returns the specified value associated to the specified name. If there is
	 * no value associated to the specified name, null is returned. Returned object 
	 * can be an int or a string or a TextReport object.
	 * 
	 * @param name name of the value to retrieve.
	 * @return the specified value associated to the specified name, or null if there is none.
	 */
	public Object getValue(String name)
	{
		return this.values == null ? null : this.values.get(name);
	}

	/**
	 * Sets the report values in a map. Types of the objects can be 
	 * integer, string or TextReport.
	 * 
	 * @param values the report values to set.
	 */
	public void setValues(Map<String, Object> values)
	{
		// Stores the given map itself, so a later addValue writes into the caller's map.
		this.values = values;
	}
	
	/**
	 * Adds the specified name-value pair to report. Type of the object
	 * can be integer, string or TextReport.
	 * 
	 * @param name name of the value to add.
	 * @param value value to add.
	 */
	public void addValue(String name, Object value)
	{
		if(this.values == null)
		{
			// Created on the first addValue, so getValue returns null until then.
			this.values = new HashMap<String, Object>();
		}
		this.values.put(name, value);
	}
	
	/**
	 * Gets the graph report.
	 * 
	 * @return the graph report.
	 */
	public Graph getGraph()
	{
		return this.graph;
	}
	
	/**
	 * Sets the graph report.
	 * 
	 * @param graph graph report to set.
	 */
	public void setGraph(Graph graph)
	{
		this.graph = graph;
	}
	
	/**
	 * Gets the text report data.
	 * 
	 * @return the text report data.
	 */
	public TextReport getTextReport()
	{
		return this.textReport;
	}
	
	/**
	 * Sets the text report data.
	 * 
	 * @param textReport text report data to set.
	 */
	public void setTextReport(TextReport textReport)
	{
		this.textReport = textReport;
	}
	
	/**
	 * Returns the calculation time of this report.
	 * 
	 * @return the calculation time of this report.
	 */
	public long getCalcTime()
	{
		return this.calcTime;
	}
	
	/**
	 * Sets this report calculation time.
	 * 
	 * @param calcTime calculation time of report to set.
	 */
	public void setCalcTime(long calcTime)
	{
		this.calcTime = calcTime;
	}
	
	/**
	 * Returns the server report as a string, if any.
	 * 
	 * @return the server report.
	 */
	public String getMessage()
	{
		return this.message == null ? "" : this.message;
	}
	
	/**
	 * Sets the server report.
	 * 
	 * @param message report to set.
	 */
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	/**
	 * Sets the report ID.
	 * 
	 * @param reportId report ID to set.
	 */
	public void setReportId(String reportId)
	{
		this.reportId = reportId;
	}
	
	/**
	 * Returns the report ID.
	 * 
	 * @return the report ID.
	 */
	public String getReportId()
	{
		return this.reportId;
	}
	
	/**
	 * Gets the context ID.
	 * 
	 * @return the context ID.
	 */
	public String getContextId()
	{
		return this.contextId;
	}
	
	/**
	 * Sets the context ID.
	 * 
	 * @param contextId context ID to set.
	 */
	public void setContextId(String contextId)
	{
		this.contextId = contextId;
	}
}
