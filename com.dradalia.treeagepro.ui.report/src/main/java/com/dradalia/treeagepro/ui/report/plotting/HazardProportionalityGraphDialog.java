/*
 * Lets the user tick survival tables and distributions and plot them as one hazard proportionality
 * chart. The tables and distributions are listed in sorted order, and the row index in each
 * checkbox table matches the position in allTables or allDists. Tables passed in as selected start
 * out checked. On OK, every checked element is turned into a survival series under a busy cursor,
 * and both axes are transformed. The dialog then closes and opens a "survival-plot-report" editor
 * with the series and chart settings as data provider parameters. If the calculation fails, the
 * error is shown and the dialog stays open.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.PlottingSeries;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.chart.SeriesPresentation;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PartInitException;

public final class HazardProportionalityGraphDialog extends Dialog {

	private final TreeDocument document;

	private final List<Table> allTables;
	private final List<Table> selectedTables;
	private final List<DistributionSampler> allDists;

	private org.eclipse.swt.widgets.Table tableTable;
	private org.eclipse.swt.widgets.Table distTable;

	/**
	 * Both lists are sorted with the same comparator used for display, so row i of each checkbox
	 * table stands for element i of its list. selectedTables is only tested with contains.
	 */
	public HazardProportionalityGraphDialog(final Shell shell, final TreeDocument document, final List<Table> selectedTables) {
		super(shell);
		this.document = document;
		this.allTables = document.getTables().stream()
                .sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR)
                .toList();
		this.selectedTables = selectedTables;
		this.allDists = document.getDistributions().stream()
                .sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR)
                .toList();
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Hazard Proportionality Graph");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite dialogArea = (Composite) super.createDialogArea(parent);

		final Label label = new Label(dialogArea, SWT.NONE);
		label.setText("Select survival tables to show on the graph:");

		tableTable = createTable(dialogArea, allTables);

		// The items come back in the same order as allTables, so the loop can index both arrays
		// together.
		final TableItem[] tableItemsArr = tableTable.getItems();

		for(int i = 0; i < allTables.size(); i++) {
			final TableItem item = tableItemsArr[i];
			item.setChecked(selectedTables.contains(allTables.get(i)));
		}

		// distTable is created only when distributions exist. It stays null otherwise, and the
		// later code checks for null.
		if (!allDists.isEmpty()) {
			final Label label2 = new Label(dialogArea, SWT.NONE);
			label2.setLayoutData(GridDataFactory.swtDefaults().indent(0, 5).create());
			label2.setText("Additionally show distributions:");

			distTable = createTable(dialogArea, allDists);
		}
		return dialogArea;
	}

	private org.eclipse.swt.widgets.Table createTable(final Composite parent, final List<? extends TreeElement> tforTableList) {
		final org.eclipse.swt.widgets.Table table = DialogUtilities.createSimpleOneColumnTable(parent, SWT.CHECK, null, tforTableList.stream().map(TreeElement::getNameID).toList());
		table.getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		table.addSelectionListener(SelectionListener.widgetSelectedAdapter(this::onTableSelected));
		return table;
	}


	/**
	 * Only checkbox toggles count, not plain row selection. OK is enabled while at least one row
	 * in either table is checked.
	 */
	private void onTableSelected(final SelectionEvent e) {
		if ((e.detail & SWT.CHECK) != 0) { // item checked
			getButton(Window.OK).setEnabled(Stream.of(tableTable.getItems()).anyMatch(TableItem::getChecked) ||
					((distTable == null) ? false : Stream.of(distTable.getItems()).anyMatch(TableItem::getChecked)));
		}
	}


	@Override
	protected void okPressed() {

			// The series are computed before super.okPressed. A failure inside
			// BusyIndicator.showWhile propagates here, is logged and shown, and the return keeps
			// the dialog open for another choice.
			final List<XYChartSeries> seriesList = new ArrayList<>();
			try {
				BusyIndicator.showWhile(getShell().getDisplay(), () -> {
					seriesList.addAll(getReportSeriesList());
				});
			} catch(final RuntimeException ex) {
				LoggingUtil.getLog().error("", ex);
				MessageDialog.openError(getShell(), Messages.Error, ex.getMessage());
				return;
			}
			super.okPressed();

			final AnalysisReportInputParams params = new AnalysisReportInputParams();
			params.setName(EMFUtil.getResourceName(document));
			params.setTreePreferencesCache(new TreePreferencesCache(document.getActivePreferencesSet()));

			final AnalysisReportEditorInput input = new AnalysisReportEditorInput(params, "survival-plot-report", 0);
			final var reportParam = input.getReportParameters();
			reportParam.putDataProviderParameter("show_params", true);

			final Map<String, Object> dataProvParams = reportParam.getDataProviderParameters();
			dataProvParams.put("series_data", seriesList);
			dataProvParams.put("title_param", "Survival Graph");
			// Gives one presentation per series, colored by position: tables come first, then
			// distributions.
			dataProvParams.put("series_props", IntStream.range(0, seriesList.size())
					.mapToObj(i -> new SeriesPresentation(SeriesPresentation.PaletteColor.getColor(i), 2))
					.toList());
			dataProvParams.put("scale_x", JSChartConfig.ScaleConfig.LOG_10.id);
			dataProvParams.put("scale_y", JSChartConfig.ScaleConfig.LOG_10.id);
			dataProvParams.put("axes_titles", new Pair<>("Log(Time)", "Log (-1/ln(Surv))"));

			// The dialog is already closed at this point, so a PartInitException is only logged.
			try {
				ReportEditorFactory.openReportEditor(input);
			} catch (final PartInitException ex) {
				LoggingUtil.getLog().error("", ex);
			}
	}


	private List<XYChartSeries> getReportSeriesList() {
		final TableItem[] tableItemsArr = tableTable.getItems();
		final TableItem[] distItemsArr = (distTable == null) ? null : distTable.getItems();

		final List<Table> selectedTableList = IntStream.range(0, allTables.size())
				.filter(i -> tableItemsArr[i].getChecked())
				.mapToObj(allTables::get)
				.toList();

		List<DistributionSampler> selectedDistList = List.of();
		if (distTable != null) {
			selectedDistList = IntStream.range(0, allDists.size())
					.filter(i -> distItemsArr[i].getChecked())
					.mapToObj(allDists::get)
					.toList();
		}

		// The empty check must come before the maxTime step, which calls getLast on the rows and
		// would fail on an empty list.
		for(Table tab : selectedTableList) {
			if (tab.getRows().isEmpty()) {
				throw new RuntimeException("The table '" + tab.getNameID() + "' is empty");
			}
		}

		// This is the largest last-row index among the checked tables, or 100 when only
		// distributions are checked. With tables ending at 40 and 120, each table is plotted to
		// its own end, and every distribution is plotted to 120.
		final double maxTime = selectedTableList.stream()
				.mapToDouble(tab -> tab.getRows().getLast().getIndex())
				.max()
				.orElse(100);

		final List<XYChartSeries> tabseriesList = selectedTableList.stream()
				.map(tab -> {
					final double tabMaxTime = tab.getRows().getLast().getIndex();
					return getChartSeries(tab, PlottingSeries.DataSource.TABLE, tabMaxTime);
				})
				.toList();

		final List<XYChartSeries> distSeriesList = selectedDistList.stream()
				.map(dist -> getChartSeries(dist, PlottingSeries.DataSource.DISTRIBUTION, maxTime))
				.toList();
		return IterableUtil.concatLists(tabseriesList, distSeriesList);
	}

	/**
	 * The number of points comes from the "SurvivalPlotSteps" preference, with 200 as the default.
	 * Points are calculated over "_time" up to maxTime, then X and Y are both passed through
	 * INV_NEG_LOG, X first. Any failure is rethrown with the element kind and name, such as "table
	 * 'T1'". The original message is appended when it is not blank, and the cause is kept.
	 */
	private XYChartSeries getChartSeries(final TreeElement element, final PlottingSeries.DataSource dataSource, final double maxTime) {
			final PlottingPage.SeriesDefinition series = new PlottingPage.SeriesDefinition(element.getNameID(), null, dataSource, element.getNameID(), null, PlottingPage.PlotType.SURVIVAL, null, null);
			final int count = ApplicationPrefs.getInt("SurvivalPlotSteps", 200);
			try {
				final XYChartSeries chartSeries = PlottingPage.calcSeriesPoints(series, PlottingPage.PlotType.SURVIVAL, document, null, null, true, "_time", maxTime, count);
				return PlottingPage.transformYPoints(PlottingPage.ScaleType.INV_NEG_LOG, PlottingPage.transformXPoints(PlottingPage.ScaleType.INV_NEG_LOG, chartSeries));
			}  catch(final RuntimeException ex) {
				final StringBuilder sb = new StringBuilder("Error while calculating chart points for the %s '%s'".formatted(dataSource.name().toLowerCase(), element.getNameID()));
				if ((ex.getMessage() != null) && !ex.getMessage().isBlank()) {
					sb.append(":\n\n");
					sb.append(ex.getMessage());
				}
				throw new RuntimeException(sb.toString(), ex);
			}

	}


}
