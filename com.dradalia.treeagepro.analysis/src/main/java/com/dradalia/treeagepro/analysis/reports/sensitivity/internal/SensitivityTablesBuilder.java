/*
 * Holds the state shared by the sensitivity table builders. The constructor copies the output,
 * strategy count and option names from the manager, and subclasses read these fields when they
 * bind insert parameters. The setters can replace the output or the names later, but branches
 * keeps the manager's count.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.internal;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Base class for various sensitivity data table builders
 *
 */
public class SensitivityTablesBuilder
{
    protected List<String> optionNames;
    protected SensitivityOutput out;
    protected SensitivityDataManager manager;
    protected int branches;

    public SensitivityTablesBuilder(SensitivityDataManager manager)
    {
        this.manager = manager;
        out = manager.getSensitivityOutput();
        branches = manager.getStrategyCt();
        optionNames = manager.getOptionNames();
    }

    /**
     * Runs the given SQL text through the manager and returns the result set, which the caller
     * must close.
     */
    public ResultSet execute(String csvSqlTable) throws SQLException
    {
        return manager.execute(csvSqlTable);
    }

    public void setSensitivityOutput(SensitivityOutput out)
    {
        this.out = out;
    }

    public void setOptionNames(List<String> optionNames)
    {
        this.optionNames = optionNames;
    }
}
