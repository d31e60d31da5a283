package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A class to add a paging UI on the bottom of the screen.
 */
public class PagedNavigation {

	/**
     * The report whose data is paged by this navigation.
	 */
    private final RefreshableReport servedReport;
    /**
     * Holds current page offset (index is 0-based).
     */
    public int pageOffset = 0;

    /**
     * Currently selected page size.
     */
    protected int pageSize = 25;
    /**
     * Holds the total number of rows in the result set.
     */
    public int numberOfRows = -1; // by default the number of rows is not
                                  // known
    /**
     * Holds the current number of pages according to the pageSize.
     */
    protected int numberOfPages = -1;

    /**
     * Flag indicating if navigation should be active. This flag is off if
     * there's only one page in report and the whole report is shown.
     */
    public boolean isNavigation = false;

    /**
     * Composite for paging bar
     */
    private Composite navigationBar;

    /**
     * Pager buttons
     */
    private Button prev, next, first, last, gotoPage;

    /**
     * Text-box for page to go to manually
     */
    private Text gotoTextbox;

    /**
     * A label displaying currently seen page number and total number of pages
     */
    protected Label info;

    /**
     * Creates an instance of PagedNavigation with specified objects.
     *
     * @param report
     *            a report that serves data for the navigation bar
     * @param parent
     *            a Composite which occupies the bottom of this page
     */
    public PagedNavigation(RefreshableReport report, Composite parent) {
        this.servedReport = report;
        createNavigationBar(parent);
    }

	/*
	 * Buttons behavior
	 */
    /**
     * Moves to the next page.
     */
    private void next() {
        // No bounds check is done here; checkBounds disables next/last on the last page and
        // prev/first on the first.
        pageOffset++;
        servedReport.requery();
    }
    /**
     * Moves to the previous page.
     */
    private void prev() {
        pageOffset--;
        servedReport.requery();
    }
    /**
     * Moves to the first page.
     */
    private void first() {
        pageOffset = 0;
        servedReport.requery();
    }
    /**
     * Moves to the last page.
     */
    private void last() {
        // Offsets are 0-based, so with 4 pages this moves to offset 3.
        pageOffset = numberOfPages - 1;
        servedReport.requery();
    }
    /**
     * Moves to the page given as text, clamped to the valid page range.
     */
    private void gotoPage(String str) {
        try {
            // Text that is not a number, including values beyond int range, is ignored and no
            // requery is made.
            int gotopage = Integer.parseInt(str);

            // Out-of-range input is clamped: with 4 pages, "9" becomes 4 and "0" becomes 1. The
            // text box then shows the clamped value.
            if (gotopage > numberOfPages) {
                gotopage = numberOfPages;
            } else if (gotopage < 1) {
                gotopage = 1;
            }

            pageOffset = gotopage - 1;
            gotoTextbox.clearSelection();
            gotoTextbox.setText(Integer.toString(gotopage));
            servedReport.requery();
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Creates composite for paging bar
     *
     */
    protected Composite createNavigationBar(Composite topLevel) {
        // The parent's layout is replaced. Its layout data must already be a GridData, or the cast
        // below fails.
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gl.verticalSpacing = 0;
        topLevel.setLayout(gl);
        ((GridData) topLevel.getLayoutData()).verticalAlignment = SWT.FILL;

        navigationBar = new Composite(topLevel, SWT.NONE);
        // separate sides by half
        gl = new GridLayout(2, true);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        navigationBar.setLayout(gl);
        GridData __gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        navigationBar.setLayoutData(__gd);

        {
            Composite good = new Composite(navigationBar, SWT.LEFT);
            gl = new GridLayout(1, false);
            gl.marginHeight = 0;
            gl.verticalSpacing = 0;
            gl.marginWidth = 10;
            gl.marginTop = 1;
            gl.marginBottom = 3;
            good.setLayout(gl);
            GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).applyTo(good);
            info = new Label(good, SWT.LEFT);
        }

        Composite generalContainer = new Composite(navigationBar, SWT.NONE);
        // Seven columns, one for each control: first, prev, next, last, the label, the text box
        // and the Go button.
        gl = new GridLayout(7, false);
        gl.marginHeight = 0;
        gl.verticalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginTop = 1;
        gl.marginBottom = 3;
        generalContainer.setLayout(gl);
        generalContainer.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, true));

        first = new Button(generalContainer, SWT.FLAT);
        prev = new Button(generalContainer, SWT.FLAT);

        next = new Button(generalContainer, SWT.FLAT);
        last = new Button(generalContainer, SWT.FLAT);
        Label label = new Label(generalContainer, SWT.LEFT);
        label.setText(Messages.dlg_PagedNavigation_GoToPage);
        gotoTextbox = new Text(generalContainer, SWT.NONE);
        // Ten characters is enough for any int, but larger numbers typed there still fail to
        // parse.
        gotoTextbox.setTextLimit(10);
        gotoPage = new Button(generalContainer, SWT.FLAT);

        SelectionListener sl = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {

            }

            public void widgetSelected(SelectionEvent e) {
                if (e.getSource() == next) {
                    next();
                } else if (e.getSource() == prev) {
                    prev();
                } else if (e.getSource() == first) {
                    first();
                } else if (e.getSource() == last) {
                    last();
                } else if (e.getSource() == gotoPage) {
                    gotoPage(gotoTextbox.getText());
                    gotoTextbox.clearSelection();
                }

                // The info label is updated after every button press, whatever the button.
                updatePagingInfo();
            }
        };
        next.addSelectionListener(sl);
        prev.addSelectionListener(sl);
        first.addSelectionListener(sl);
        last.addSelectionListener(sl);
        gotoPage.addSelectionListener(sl);

        
        GridDataFactory gdf = GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).minSize(16, 16).grab(false, true);

        gdf.applyTo(next);
        gdf.applyTo(prev);
        
        gdf.applyTo(first);
        gdf.applyTo(last);
         gdf.applyTo(gotoPage);
         gdf.applyTo(gotoTextbox);

        prev.setImage(Activator.getDefault().getImage("icons/etool16/nav_prev.png"));
        next.setImage(Activator.getDefault().getImage("icons/etool16/nav_next.png"));
        first.setImage(Activator.getDefault().getImage("icons/etool16/nav_first.png"));
        last.setImage(Activator.getDefault().getImage("icons/etool16/nav_last.png"));
        gotoPage.setText(Messages.dlg_PagedNavigation_Go);

        // hide pagination composite
        navigationBar.setVisible(false);

        return navigationBar;
    }

    /**
     * Calculates paging info.
     */
    public void update() {
        // The page count is computed only once, so later changes to numberOfRows have no effect.
        // For example, 130 rows at 50 rows per page give 3 pages.
        if (numberOfPages == -1) {
            numberOfPages = (int) Math.ceil(((double) numberOfRows / servedReport.getDbPageSize()));
            // Navigation is active only for more than one page; otherwise the whole report is
            // shown at once.
            isNavigation = numberOfPages > 1;
        }

        adjustNavigationBar();

        checkBounds();
        updatePagingInfo();
    }

    /**
     * Correctly sets visibility of the paging bar and paging info (necessity depends on total number of rows).
     */
    private void adjustNavigationBar() {

        // show pagination composite if needed
        if (isNavigation) {
			// An unused bar keeps its hidden state and gets a height hint of 0 so it takes no
			// space.
			navigationBar.setVisible(true);
        } else {
        	((GridData)navigationBar.getLayoutData()).heightHint = 0;
        }
    }

    /**
     * Shows the current page number and the number of pages in the info label.
     */
    private void updatePagingInfo() {
        // Shown 1-based, so offset 0 displays as page 1.
        info.setText(String.format(Messages.dlg_PagedNavigation_ShowingPage, pageOffset + 1, numberOfPages));
        // force relayout to reparse preferred sizes
        info.getParent().pack(true);
    }

    /**
     * Enables or disables the navigation buttons according to the current page.
     */
    private void checkBounds() {
        // Using >= also disables next and last when there are zero or one pages.
        if (pageOffset + 1 >= numberOfPages) {
            // last page
            next.setGrayed(true);
            next.setEnabled(false);
            last.setGrayed(true);
            last.setEnabled(false);
        } else {
            next.setGrayed(false);
            next.setEnabled(true);
            last.setGrayed(false);
            last.setEnabled(true);
        }
        if (pageOffset == 0) {
            prev.setGrayed(true);
            prev.setEnabled(false);
            first.setGrayed(true);
            first.setEnabled(false);
        } else {
            prev.setGrayed(false);
            prev.setEnabled(true);
            first.setGrayed(false);
            first.setEnabled(true);
        }
    }

    /**
     * Moves the result iterator to the first row of the current page.
     *
     * @param it
     *            the result iterator to move
     */
    protected void moveToPage(IResultIterator it) {
        try {
            // Row index of the page start. It uses pageSize, not the report's database page size.
            it.moveTo(pageOffset * pageSize);
        } catch (BirtException e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Cleans the goto text box after e.g. viewer refresh.
     */
    public void cleanGotoText() {
        gotoTextbox.setText("");
    }

}
