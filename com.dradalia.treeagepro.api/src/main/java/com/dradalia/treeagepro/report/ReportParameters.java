/*
 * Holds two string-keyed maps of values, one for report design and one for the data provider. Each
 * map is created empty on first access, so the getters never return null. The typed getters read
 * only the data-provider map and fall back to 0, false or null when a key is absent or holds
 * another type. The copy constructor and copy() duplicate both maps shallowly, while copyFrom
 * makes this object share the other object's maps.
 */
package com.dradalia.treeagepro.report;

import java.util.HashMap;
import java.util.Map;

public final class ReportParameters
{
    /**
     * Both maps stay null until a getter creates them. A setter can assign null again, which
     * simply restores lazy creation.
     */
    private Map<String, Object> reportDesignParameters;
    private Map<String, Object> dataProviderParameters;

    public ReportParameters()
    {
    }

    /**
     * A null argument throws NullPointerException. Keys and values are shared with the source, and
     * only the maps themselves are new.
     */
    public ReportParameters(ReportParameters params)
    {
        if (params.reportDesignParameters != null)
        {
            reportDesignParameters = new HashMap<>(params.reportDesignParameters);
        }
        if (params.dataProviderParameters != null)
        {
            dataProviderParameters = new HashMap<>(params.dataProviderParameters);
        }
    }

    public Map<String, Object> getReportDesignParameters()
    {
        if (reportDesignParameters == null)
        {
            reportDesignParameters = new HashMap<>();
        }
        return reportDesignParameters;
    }

    /**
     * Stores the caller's map itself, so later changes the caller makes show up here.
     */
    public void setReportDesignParameters(Map<String, Object> reportDesignParameters)
    {
        this.reportDesignParameters = reportDesignParameters;
    }

    public Map<String, Object> getDataProviderParameters()
    {
        if (dataProviderParameters == null)
        {
            dataProviderParameters = new HashMap<>();
        }
        return dataProviderParameters;
    }

    public void setDataProviderParameters(Map<String, Object> dataParameters)
    {
        this.dataProviderParameters = dataParameters;
    }

    public void putDataProviderParameter(String key, Object param)
    {
        getDataProviderParameters().put(key, param);
    }

    public void putReportDesignParameter(String key, Object param)
    {
        getReportDesignParameters().put(key, param);
    }

    /**
     * Despite the name, this merges both maps. Entries from reportParams overwrite any with the
     * same key, and the method returns this so calls can be chained.
     */
    public ReportParameters appendReportDesignParameters(ReportParameters reportParams)
    {
        if (reportParams == null)
        {
            return this;
        }

        this.getReportDesignParameters().putAll(reportParams.getReportDesignParameters());
        this.getDataProviderParameters().putAll(reportParams.getDataProviderParameters());
        return this;
    }

    @Override
    public String toString()
    {
        return "Report design parameters:  " + this.getReportDesignParameters() + "\nData provider parameters: " + this.getDataProviderParameters();
    }

    public int getIntParam(String key)
    {
        Object value = getDataProviderParameters().get(key);
        // Only an Integer matches; a Long or the String "5" yields 0, the same as a missing key.
        if (value instanceof Integer integer)
        {
            return integer;
        }

        return 0;
    }

    public boolean getBooleanParam(String key)
    {
        Object value = getDataProviderParameters().get(key);
        // Returns true only for Boolean.TRUE. A missing key, null, FALSE or a non-Boolean value
        // all give false.
        if (value instanceof Boolean)
        {
            Boolean boolValue = (Boolean) value;

            if (boolValue)
            {
                return true;
            }
        }

        return false;
    }

    public String getStringParam(String key)
    {
        Object result = getDataProviderParameters().get(key);
        if (result instanceof String)
        {
            return result.toString();
        }
        return null;
    }

    /**
     * Afterwards both objects share the same map instances, so a put through either one shows in
     * the other. The getters first create the maps on otherParams if they were null.
     */
    public void copyFrom(ReportParameters otherParams)
    {
        setDataProviderParameters(otherParams.getDataProviderParameters());
        setReportDesignParameters(otherParams.getReportDesignParameters());
    }

    public ReportParameters copy()
    {
        ReportParameters newParams = new ReportParameters();

        if (this.reportDesignParameters != null)
        {
            newParams.reportDesignParameters = new HashMap<>(this.reportDesignParameters);
        }
        if (this.dataProviderParameters != null)
        {
            newParams.dataProviderParameters = new HashMap<>(this.dataProviderParameters);
        }

        return newParams;
    }

}
