package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.HtmlReportViewer;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * An abstract base class for HTML-based reports that are shown page by page.
 */
public abstract class PagedHtmlReport extends HtmlReportViewer {

	protected ReportHelper helper;

    /**
     * Database rows per page are the visible items per page times the rows per item, e.g. 25 × 3 =
     * 75.
     */
    ReportPagingProvider pagingProvider = new ReportPagingProvider() {

        @Override
        public int getDbPageSize() {
            //value denotes the number of rows to be shown on 1 page
            int rowsPerItem = PagedHtmlReport.this.rowsPerItem();
            return pagingProvider.navigation.pageSize * rowsPerItem;
        }

        @Override
        public void requery() {
        	PagedHtmlReport.this.showPage(PagedHtmlReport.this.helper);
        }
    };
    private Browser browser;
    private File currentPageFile;

    /**
     * Determines the number of rows per item. This method is intended to help
     * with calculation of number of rows per page in paged reports which may
     * have more than 1 row per item.
     *
     * @return integer value indicating actual number of rows per item
     */
    protected int rowsPerItem() {
        return getMultiColumns(helper);
    }

    @Override
    public void fillDataArea(Composite parent,
            ReportHelper helper) {
        this.helper = helper;

        // The row count must be set before update(), because the page count is computed from it
        // only once.
        pagingProvider.navigation = new PagedNavigation(pagingProvider, parent);
        pagingProvider.navigation.numberOfRows = pagingProvider.getNumberOfRows(getResultIterator(helper));
        pagingProvider.navigation.update();
        pagingProvider.navigation.cleanGotoText();
        GridData gd = new GridData(GridData.FILL_BOTH);
        
        // GridData is needed because createNavigationBar gives the parent a one-column GridLayout.
        gd.grabExcessVerticalSpace = true;
        gd.grabExcessHorizontalSpace = true;
        browser = new Browser(parent, SWT.NONE);
        browser.setLayoutData(gd);
        showPage(helper);
        
    }

    private void showPage(ReportHelper helper) {

        // Without navigation, rows 1 to 100000 are requested in one go.
        pagingProvider.navigation.update();

        // everything page size dependent is updated here!
        updateParameters(helper, pagingProvider.navigation.isNavigation ? pagingProvider.navigation.pageOffset
                    * pagingProvider.navigation.pageSize + 1 : 1, pagingProvider.navigation.isNavigation ? pagingProvider.navigation.pageSize
                    : 100000);
        try {
            // Each page is exported to a new temporary HTML file, which the browser then loads.
            File tmpFile = File.createTempFile("rpt_", ".html");
            tmpFile.deleteOnExit();
            String filePath = tmpFile.getAbsolutePath();
            helper.exportAs(filePath, ExportType.HTML);
            browser.setUrl(filePath);
            if (currentPageFile != null) {
                currentPageFile.delete();
            }
            currentPageFile = tmpFile;
        } catch (IOException ex) {
            ErrorHandler.wrap(ex);
        }

    }

    /**
     * Index is 1-based and the range is inclusive. For example, index 51 and size 25 give rows 51
     * to 75. Both the design and data provider parameter maps get the same bounds.
     */
    protected void updateParameters(ReportHelper helper, Integer index, Integer page_size) {
        Map parameterDesigns = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        parameterDesigns.put("startIteration", index);
        parameterDesigns.put("endIteration", index + page_size - 1);

        Map parameterData = helper.getDataContextInput().getReportParameters().getDataProviderParameters();
        parameterData.put("startIteration", index);
        parameterData.put("endIteration", index + page_size - 1);
    }

    /**
     * Returns the number of rows per item.
     */
    protected abstract int getMultiColumns(ReportHelper helper);

}
