package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Formats item and child rows into the ten columns created by SensitivityCEReportContentProvider.
 */
public class SensitivityCEReportLabelProvider implements ITableLabelProvider {

	protected String calculationMethod;

	protected TreePreferencesCache treePrefCache;
	
	/**
	 * Creates a new <code>SensitivityCEReportLabelProvider</code> given the
	 * <code>calculationMethod</code>. The formatting info is derived from
	 * the <code>TreePreferencesCache</code>.
	 * 
	 * @param calculationMethod
	 * @param parameters
	 * @param treePrefCache
	 */
	public SensitivityCEReportLabelProvider(String calculationMethod,
			Map<String, Object> parameters,
			TreePreferencesCache treePrefCache) {
		this.calculationMethod = calculationMethod;
		this.treePrefCache = treePrefCache;
	}

	/**
	 * Returns the column text for the <code>element</code>, which can be
	 * either of type <code>SensitivityCEReportItem</code> or
	 * <code>SensitivityCEReportItemChild</code>. The <code>columnIndex</code>
	 * tells whether the column is e.g. the variable value column (index == 0)
	 * or the one for the strategy (index == 1, etc.).
	 */
	public String getColumnText(Object element, int columnIndex) {
		// A parent item shows only its variable value in column 0. Its other columns fall through
		// to an empty string.
		if (element instanceof SensitivityCEReportItem) {
			SensitivityCEReportItem item = (SensitivityCEReportItem) element;

			switch (columnIndex) {
			case (0):
				return treePrefCache.formatRegional(item.getVar());
			}
		} else if (element instanceof SensitivityCEReportItemChild) {
				SensitivityCEReportItemChild child = (SensitivityCEReportItemChild) element;

				switch (columnIndex) {
				case (0):
					return "";
				case (1):
					return child.getStrategy();
				case (2):
					return treePrefCache.getNumericFormattingHelper().formatCost(
							treePrefCache, child.getCost(),
							true);
				case (3):
					return treePrefCache.getNumericFormattingHelper().formatCost(
							treePrefCache, child.getIncrCost(),
							true);
				case (4):
					return treePrefCache.getNumericFormattingHelper()
							.formatEffectiveness(treePrefCache, child.getEff(),
									true);
				case (5):
					return treePrefCache.getNumericFormattingHelper()
							.formatEffectiveness(treePrefCache, child.getIncrEff(),
									true);
				// Column 6 is headed ICER, so it shows the incremental CE value.
				case (6):
					return treePrefCache.getNumericFormattingHelper().formatCE(
							treePrefCache, child.getIncrCE(),
							true);
				// Column 7 shows the NMB computed in the content provider, formatted like the CE
				// values.
				case (7):
					return treePrefCache.getNumericFormattingHelper().formatCE(
							treePrefCache, child.getNMB(),
							true);
				case (8):
					return treePrefCache.getNumericFormattingHelper().formatCE(
							treePrefCache, child.getCE(),
							true);
				case (9):
					// A null dominance is shown as the text "null".
					return String.valueOf(child.getDominance());
				}
		}

		// Unknown element types and column indices beyond 9 give an empty cell.
		return "";
	}

	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * @see IBaseLabelProvider#isLabelProperty(Object, String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Any property change is treated as affecting labels, so the viewer relabels on every
		// update.
		return true;
	}

	/**
	 * @see IBaseLabelProvider#addListener(ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/**
	 * @see IBaseLabelProvider#removeListener(ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * @see IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}
}
