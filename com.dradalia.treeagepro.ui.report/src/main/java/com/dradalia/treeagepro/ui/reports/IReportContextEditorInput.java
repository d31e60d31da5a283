/*
 * Joins the report context input and workbench editor input contracts into one type.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.IReportContextInput;

import org.eclipse.ui.IEditorInput;

public interface IReportContextEditorInput<T> extends IReportContextInput<T>, IEditorInput {
}
