/*
 * Gives the identifier of the report that an action is tied to.
 */
package com.dradalia.treeagepro.ui.reports;

public interface IReportAction {
    String getReportId();
}
