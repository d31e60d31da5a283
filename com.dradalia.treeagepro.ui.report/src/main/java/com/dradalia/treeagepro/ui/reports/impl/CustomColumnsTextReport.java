/*
 * Base for text reports whose columns are built from field configurations. Subclasses register
 * fields with addField. When the content provider builds columns, createColumns turns each field
 * into zero or more columns and records in resultTableDataName which data name each column index
 * shows. CustomLabelProvider then uses that map to read a row item's own value, or, for a
 * multi-column, the value named by multiColumnValueName from the child item keyed by the column
 * name. getValue formats doubles with per-column digit counts set through setCustomColumnTrimmer.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldConfig;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;

abstract public class CustomColumnsTextReport extends TextReportViewer {

	/**
	 * Field headers that createColumns uses to name multi-columns from Monte Carlo output when the
	 * parameters hold no header list.
	 */
	public static final String DISTRIBUTIONS = "distributions";
	public static final String STRATEGIES = "strategies";
	public static final String TRACKERS = "trackers";
	/**
	 * Header prefixes used when no names are found: "Col " by default, the others when the
	 * matching Monte Carlo list is empty.
	 */
	private static final String DIST = "Dist ";
	private static final String TRACKER = "Tracker";
	private static final String STRATEGY = "Strategy ";
	private static final String COL = "Col ";
	private static final String STRATEGY2 = "_Strategy_";

	protected TreeReportConfig reportConfig;
	/**
	 * Decimal digit counts keyed by upper-cased column name; null until the first
	 * setCustomColumnTrimmer call.
	 */
	protected Map<String, Integer> customColumnFormat;

	public CustomColumnsTextReport() {
		reportConfig = new TreeReportConfig(this);
	}

	/**
	 * Filled by createColumns and read by CustomLabelProvider to map a column index back to the
	 * data it shows.
	 */
	protected Map<Integer, String> resultTableDataName = new HashMap<>(); // key is column number, value is the name
																		  // of the data (trackers, dist names etc.)
	protected String multiColumnValueName = null;
	protected ReportHelper helper;

	/**
	 * Null values show as empty text. A Double uses the digit count set for the name, matched
	 * case-insensitively, else zero: after setCustomColumnTrimmer("cost", 2), a value under "Cost"
	 * is looked up as "COST" and shown with 2 digits. Other types use String.valueOf.
	 */
	protected String getValue(TreeReportItem item, String name) {

		final Object value = item.getValue(name);
		if (value == null) {
			return "";
		}

		int digits = 0;
		if (customColumnFormat != null) {
			Integer _digits = customColumnFormat.get(name.toUpperCase());
			if (_digits != null)
				digits = _digits;
		}

		if (value instanceof Double) {
			return getDigitTrimmer(digits).format(((Double) value));
		}
		return String.valueOf(value);
	}

	protected void addField(ViewerFieldDataType type, String name, String label, ViewerFieldDisplayType displayType) {
		ViewerFieldConfig distField = new ViewerFieldConfig(type, name, label);
		// Standard and Hidden fields sit at level 0; every other display type at level 1.
		distField.setLevel(displayType == ViewerFieldDisplayType.Standard || displayType == ViewerFieldDisplayType.Hidden ? 0 : 1);
		distField.setDisplayType(displayType);
		reportConfig.addField(distField);
	}

	protected void setCustomColumnTrimmer(String name, int digits) {
		if (customColumnFormat == null) {
			customColumnFormat = new HashMap<>();
		}
		customColumnFormat.put(name.toUpperCase(), digits);
	}

	@Override
	abstract public void fillDataArea(Composite composite, ReportHelper helper);

	protected ViewerComparator getComparator() {
		return new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object t1, Object t2) {
				assert t1 instanceof TreeReportItem && t2 instanceof TreeReportItem;
				return reportConfig.compare((TreeReportItem) t1, (TreeReportItem) t2);
			}

			// Returning true makes any property update trigger a re-sort.
			public boolean isSorterProperty(Object element, String property)
			{
				return true;
			}
		};
	}

	abstract protected void createColumn(String header, int loopNum);

	protected int getColumnWidth(int loop) {
		return 150;
	}

	/**
	 * Column indexes run on across all fields in their configured order, so each new column takes
	 * the next loopNum.
	 */
	@SuppressWarnings("unchecked")
	protected void createColumns(ITreeReportItem item, ReportHelper helper) {

		int loopNum = 0;

		List<ViewerFieldConfig> fields = reportConfig.getFields();

		// Parameters come from the first non-empty source: the viewer's own, then the report data
		// provider's, then the helper's.
		if (getParams() == null || getParams().isEmpty()) {
			setParams(null);
			setParams(getReportDataProviderParameters(helper));
		}

		if (getParams() == null || getParams().isEmpty()) {
			setParams(null);
			setParams(helper.getParameters());
		}

		for (ViewerFieldConfig field : fields) {

			if (field.getDisplayType() == ViewerFieldDisplayType.MultiColumnIndexHeader) {
				// array of strings
				List<String> headerNamesList = (List<String>) getParams().get(field.getHeader());
				// A list of header names may be stored in the parameters under the field's header;
				// otherwise names are derived from the Monte Carlo output stored there.
				List<String> multiColumns = reportConfig.getMultiColumns();
				String prepend = COL;

				if (headerNamesList == null) {

					final MonteCarloOutput output = (MonteCarloOutput) getParams().get(
						MonteCarloBaseOutput.PACKAGED_REPORT_KEY);
					MonteCarloLists lists = output.getMonteLists();

					headerNamesList = new ArrayList<>();
					// Strategy headers are the option names, one per column.
					if (field.getHeader() == STRATEGIES) {
						ArrayList<String> optionNames = (ArrayList<String>) (ArrayList) lists.getOptionNames();
						for (String optionName : optionNames) {
							headerNamesList.add(optionName);
						}
						if (headerNamesList.size() == 0) {
							prepend = STRATEGY;
						}
					} else if (field.getHeader() == TRACKERS) {
						int counter;
						ArrayList<String> trackers = (ArrayList<String>) (ArrayList) lists.getTrackerNamesDisplay();

						// Tracker headers pair each tracker with every option, numbered from 1:
						// tracker T1 with two options gives "T1_Strategy_1" and "T1_Strategy_2".
						for (String tracker : trackers) {
							counter = 0;
							for (String opName : (ArrayList<String>) (ArrayList) lists.getOptionNames()) {
								counter++;
								headerNamesList.add(tracker + STRATEGY2 + counter);
							}
						}
						if (headerNamesList.size() == 0) {
							prepend = TRACKER;
						}

					} else if (field.getHeader() == DISTRIBUTIONS) {
						ArrayList<String> distributions = (ArrayList<String>) (ArrayList) lists.getDistNamesDisplay();
						for (String dist : distributions) {
							headerNamesList.add(dist);
						}
						if (headerNamesList.size() == 0) {
							prepend = DIST;
						}
					}

				}
				// A non-empty name list is read by position, so it must hold at least as many
				// entries as there are multi-columns; an empty list falls back to the prefix plus
				// the column name.
				int counter = 0;
				for (String _c : multiColumns) {
					String headerName = prepend + _c;
					if (headerNamesList != null && headerNamesList.size() > 0) {
						headerName = headerNamesList.get(counter);
					}
					createColumn(headerName, loopNum);
					resultTableDataName.put(loopNum, _c); // remember the column name for further use
					loopNum++;
					counter++;
				}
			}

			// Plain multi-columns use the column name itself as header.
			if (field.getDisplayType() == ViewerFieldDisplayType.MultiColumn) {
				for (String _c : reportConfig.getMultiColumns()) {
					createColumn(_c, loopNum);
					resultTableDataName.put(loopNum, _c);
					loopNum++;
				}
			}

			// A standard field gives one column whose header is its label and whose data name is
			// its field name.
			if (field.getDisplayType() == ViewerFieldDisplayType.Standard) {
				createColumn(field.getHeader(), loopNum);
				resultTableDataName.put(loopNum, field.getName());
				loopNum++;
			}
			// This field makes no column; it names the value read from each child item under a
			// multi-column. Hidden fields make nothing here.
			if (field.getDisplayType() == ViewerFieldDisplayType.MultiColumnValue) {
				multiColumnValueName = field.getName();
			}
		} // columns loop
	}

	class CustomLabelProvider extends TreeReportLabelProvider {
		public CustomLabelProvider(TreeReportConfig reportConfig, MathUtils.DecimalDigitFormat[] allDigitTrimmers) {
			super(reportConfig, allDigitTrimmers);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {

			if (element instanceof TreeReportItem) {
				TreeReportItem item = (TreeReportItem) element;
				// Columns not in the multi-column list show the row item's own value under the
				// recorded name.
				String name = resultTableDataName.get(columnIndex);
				List<String> multiColumns = reportConfig.getMultiColumns();
				if (!multiColumns.contains(name)) {
					return getValue(item, name);
				}

				// Multi-column cells read from the child keyed by the column name; a row with no
				// such child shows empty text.
				TreeReportItem subItem = item.getChildren().get(name);
				if (subItem != null) {
					return getValue(subItem, multiColumnValueName);
				}
				return "";
			}
			return "";
		}
	}

	protected IBaseLabelProvider getLabelProvider() {
		return new CustomLabelProvider(reportConfig, getAllDigitTrimmers());
	}

	/**
	 * The provider calls back into createColumns with the helper given here, which also supplies
	 * the fallback parameters.
	 */
	protected IStructuredContentProvider getContentProvider(ReportHelper helper) {
		return new TreeReportContentProvider(reportConfig) {
			@Override
			protected void createColumns(TreeReportItem item) {
				CustomColumnsTextReport.this.createColumns(item, helper);
			}
		};
	}
}
