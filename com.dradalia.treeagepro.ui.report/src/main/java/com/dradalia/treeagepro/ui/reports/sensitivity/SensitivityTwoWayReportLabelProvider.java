/*
 * Supplies the text for every cell of the two-way tree. Column 0 shows the variable2 value for
 * roots, the strategy name for children and the attribute name for Cost/Eff rows. Any other column
 * n looks up the value for the (n-1)th sorted variable1 value stored statically on
 * SensitivityTwoWayReportItem. That list is filled by the content provider's getElements, so it
 * must have run before labels are requested. Formatting depends on the row type and attribute
 * index.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Map;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SensitivityTwoWayReportLabelProvider implements ITableLabelProvider {

	TreePreferencesCache treePreferencesCache;
	Map<String, Object> parameters;

	public SensitivityTwoWayReportLabelProvider(ReportHelper reportHelper, Map<String, Object> parameters) {
		super();
		this.parameters = parameters;
		// Preferences come from the helper's data context input and are captured once.
		treePreferencesCache = reportHelper.getDataContextInput().getTreePreferences();
	}

	@Override
	public void addListener(ILabelProviderListener ibaselabelproviderlistener) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isLabelProperty(Object obj, String s) {
		// Returning true makes the viewer relabel on any property change.
		return true;
	}

	@Override
	public void removeListener(ILabelProviderListener ibaselabelproviderlistener) {
	}

	@Override
	public Image getColumnImage(Object element, int index) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int index) {

		if (element instanceof SensitivityTwoWayReportItem) {
			SensitivityTwoWayReportItem item = (SensitivityTwoWayReportItem) element;
			switch (index) {
			case 0:
				Double val = item.getVariableValue();
				// Roots have text only in column 0; every other column falls through to the empty
				// string at the end.
				return treePreferencesCache.formatRegional(val);
			}
		} else if (element instanceof SensitivityTwoWayReportItemChild) {
			SensitivityTwoWayReportItemChild item = (SensitivityTwoWayReportItemChild) element;
			switch (index) {
			case 0:
				return item.getStrategy();
			default:
				// For index 2 this reads secValues.get(1), the second-smallest variable1 value,
				// and formats the strategy's value for it as a CE figure.
				Double val = item.getValue(SensitivityTwoWayReportItem.getSecValues().get(index - 1));
				return treePreferencesCache.getNumericFormattingHelper().formatCE(treePreferencesCache, val, true);
			}
		} else if (element instanceof SensitivityTwoWayReportItemCEChild) {
			SensitivityTwoWayReportItemCEChild item = (SensitivityTwoWayReportItemCEChild) element;
			switch (index) {
			case 0:
				return item.getAttribute();
			default:
				NumericFormatting formattingHelper = treePreferencesCache.getNumericFormattingHelper();
				Double eff = item.getValue(SensitivityTwoWayReportItem.getSecValues().get(index - 1));
				// attribute index 0 is cost, 1 is effectiveness
				switch (item.getAttributeIndex()) {
				case 0:
					return formattingHelper.formatCost(treePreferencesCache, eff, true);
				case 1:
					return formattingHelper.formatEffectiveness(treePreferencesCache, eff, true);
				default:
					return treePreferencesCache.formatRegional(eff);
				}
			}
		}
		// Reached for root columns other than 0 and for any element type not handled above.
		return ""; //$NON-NLS-1$
	}

}
