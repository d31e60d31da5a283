/*
 * Turns one page of a BIRT result iterator into sorted top-level tree items for paged Monte Carlo
 * reports. getElements moves the iterator to the page's first row and passes each row to the
 * subclass's createItem, which groups rows under parent items and counts them against the page
 * size. It then creates the columns once and returns the subclass's sorted parents.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * Base content provider for paged Monte Carlo tree reports
 *
 */
public abstract class MonteCarloBaseContentProvider extends CustomPagedReportTreeContentProvider {

	protected static final String ITERATION = "Iteration";
	protected static final String STRATEGY ="Strategy";
	protected static final String ITERATION_UPPER = ITERATION.toUpperCase();
	protected static final String STRATEGY_UPPER = STRATEGY.toUpperCase();

	public MonteCarloBaseContentProvider(CustomPagedTreeColumnsTextReport report, ReportHelper helper) {
		super(report,helper);
	}

	public Object[] getElements(Object element) {

		if (element instanceof IResultIterator) {

			IResultIterator runTimeIterator = (IResultIterator)element;
			MonteCarloReportItem currentItem = null;

			try {
				// Skip is page size times page offset: with a page size of 100 and offset 2, the
				// iterator lands on row 200, the first row of the third page.
				setRange(runTimeIterator, pagingProvider.getDbPageSize()*pagingProvider.navigation.pageOffset, pagingProvider.getDbPageSize());

				do {
					if(isOutOfRange()) {break;}
					currentItem = createItem(currentItem, runTimeIterator);
				} while (runTimeIterator.next());

			} catch (BirtException err) {
				LoggingUtil.getLog().error("", err);
			}

			checkPage(runTimeIterator, currentItem);
			return getSortedItems();
		}

		return null;
	}

	protected abstract MonteCarloReportItem createItem(MonteCarloReportItem item,
			IResultIterator runTimeIterator) throws BirtException;

	protected abstract MonteCarloReportItem[] getSortedItems();

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Only parents expand; child objects are leaves.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof MonteCarloReportItem) {
			return true;
		}
		return false;
	}

}
