/*
 * Text report viewer base whose static helper opens a DatabaseManager on the report's databasePath
 * data-provider parameter.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.SQLException;

public abstract class JDBCTextReportViewer extends BaseTextReportViewer {

    public static DatabaseManager getDatabaseManager(ReportHelper dataContext) throws SQLException {
        String path = (String) dataContext.getDataContextInput().getReportParameters().getDataProviderParameters().get("databasePath");
        return new DatabaseManager(path);
    }
}
