/*
 * Builds a two-level or three-level tree from a two-way sensitivity result set. getElements walks
 * every result row once and groups rows by the variable2 value into root items. Under each root it
 * keeps one child per strategy, holding values keyed by the variable1 value. For
 * cost-effectiveness, each child also gets Cost and Eff rows. Afterwards it stores the variable
 * names and the sorted variable1 values in static fields of SensitivityTwoWayReportItem, which the
 * label provider later reads to map column indexes. It also adds one tree column per distinct
 * variable1 value, so getElements must run before any cell is labelled.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SensitivityTwoWayReportContentProvider implements ITreeContentProvider {
	protected Tree tree;
	ReportHelper helper;
	Map<String, Object> parameters;
	private TreePreferencesCache treePreferencesCache;
	/**
	 * Fixed at five decimals in the constructor; used only to format the variable1 column headers.
	 */
	private int decimalPlaces;

	public SensitivityTwoWayReportContentProvider(Tree tree, ReportHelper helper, Map<String, Object> parameters) {
		super();
		this.tree = tree;
		this.parameters = parameters;
		this.helper = helper;
		// Preferences are captured once here; later changes to the helper's preferences are not
		// seen by createColumns.
		this.treePreferencesCache = helper.getTreePreferences();
		this.decimalPlaces = 5;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof SensitivityTwoWayReportItem) {
			// Roots return their strategy children in HashMap order, so the sibling order is not
			// guaranteed.
			return ((SensitivityTwoWayReportItem) parentElement).getChildren().values().toArray();
		} else if (parentElement instanceof SensitivityTwoWayReportItemChild
				&& helper.isCostEffectivenessCalcMethod()) {
			// Cost/Eff rows are only expanded when the helper reports the cost-effectiveness
			// method, even though hasChildren answers true whenever the CE map exists.
			return ((SensitivityTwoWayReportItemChild) parentElement).getCEChildren().values()
					.toArray();
		}
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof SensitivityTwoWayReportItem) {
			return true;
		} else if (element instanceof SensitivityTwoWayReportItemChild) {
			if (((SensitivityTwoWayReportItemChild) element).getCEChildren() != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IResultIterator) {
			IResultIterator res = (IResultIterator) inputElement;

			Map<Double, SensitivityTwoWayReportItem> results;
			List<Double> secValues = new ArrayList<Double>();

			// Index 0 is the variable2 name, the row grouping, and index 1 is the variable1 name,
			// the column axis; createColumns joins them in that order for the first header.
			String[] names = { (String) parameters.get("variableName2"), //$NON-NLS-1$
					(String) parameters.get("variableName1"), }; //$NON-NLS-1$

			double willingnessToPay = 0.0;
			boolean invertIncrementalEff = false;
			boolean costEffectiveness = helper.isCostEffectivenessCalcMethod();
			// Passed to MathUtils.netBenefit as its net flag; it is never changed, so every CE row
			// computes a net benefit.
			boolean net = true;
			if (costEffectiveness) {
				// Both CE parameters must be present when the CE method is active, because these
				// casts unbox them.
				willingnessToPay = (Double) parameters.get("willingnessToPay"); //$NON-NLS-1$
				invertIncrementalEff = (Boolean) parameters.get("invertIncrementalEff"); //$NON-NLS-1$
			}
			results = new HashMap<Double, SensitivityTwoWayReportItem>();
			SensitivityTwoWayReportItem parent;
			double strategy1Val = 0;
			try {
				while(res.next()) {
					String strategyName = res.getString(Messages.SensitivityReport_strategyName.toUpperCase());
					Integer strategyIndex = res.getInteger("STRATEGYINDEX"); //$NON-NLS-1$
					double firstVar = res.getDouble("variable2".toUpperCase()); //$NON-NLS-1$

					strategy1Val = res.getDouble("variable1".toUpperCase()); //$NON-NLS-1$

					double cost = 0.0, effect = 0.0, value = 0.0;
					if (costEffectiveness) {
						cost = res.getDouble(Messages.SensitivityReport_Cost.toUpperCase());
						effect = res.getDouble(Messages.SensitivityReport_Effectiveness.toUpperCase());
						value = MathUtils.netBenefit(cost, effect, net, willingnessToPay, invertIncrementalEff);
						// The strategy key carries the willingness-to-pay prefix, so every child
						// under a root is named, for example, "NMB(50000.0), A". Cost/Eff rows are
						// then looked up under that prefixed name.
						strategyName = "NMB(" //$NON-NLS-1$
								+ willingnessToPay + "), " + strategyName; //$NON-NLS-1$
					} else {
						value = res.getDouble("value".toUpperCase()); //$NON-NLS-1$
					}
					// handle secondary variable
					if (secValues.contains(strategy1Val) == false) {
						secValues.add(strategy1Val);
					}

					// handle primary variable and strategy
					SensitivityTwoWayReportItemChild childStrategy = null;
					// find parent
					if (results.get(firstVar) != null) {
						parent = results.get(firstVar);
					} else {

						// Roots are keyed by the exact double value of variable2; two values that
						// differ only in rounding become separate rows.
						parent = new SensitivityTwoWayReportItem(firstVar);
						results.put(firstVar, parent);
					}
					// find or create child
					if (parent.getChildren() != null) {
						childStrategy = parent.getChild(strategyName);
					}
					if (childStrategy == null) {
						// The constructor adds the child to parent's map under strategyName, so
						// the next row with the same strategy and variable2 value finds it via
						// getChild.
						childStrategy = new SensitivityTwoWayReportItemChild(parent, strategyName,
								strategyIndex);
						if (costEffectiveness) {
							// create children for the CE case
							childStrategy.setCEChild(new SensitivityTwoWayReportItemCEChild(childStrategy, "Cost", 0));
							childStrategy.setCEChild(new SensitivityTwoWayReportItemCEChild(childStrategy, "Eff", 1));
						}
					}
					// set the strategy value and, for CE, the cost and effectiveness values
					childStrategy.setValue(strategy1Val, value);
					if (costEffectiveness) {
						childStrategy.getCEChild("Cost").setValue(strategy1Val, cost);
						childStrategy.getCEChild("Eff").setValue(strategy1Val, effect);
					}
				}
				// These statics are shared by every report item and by the label provider; a
				// second report built afterwards replaces them for all open views.
				SensitivityTwoWayReportItem.setVariableNames(names);
				// Sorting makes column i+1 correspond to secValues.get(i), which is how
				// getColumnText maps a column index back to a variable1 value.
				Collections.sort(secValues);
				SensitivityTwoWayReportItem.setSecValues(secValues);
				// create columns
				createColumns(names, secValues);
			} catch (BirtException e) {
				// On failure the rows read so far are still returned. If the exception came from
				// the loop, the statics and columns are left as they were.
				LoggingUtil.getLog().error("", e); //$NON-NLS-1$
			}
			// With rows (v2=1, v1=10), (v2=1, v1=20) and (v2=2, v1=10) for strategy A, this
			// returns two roots, each with child A. Three columns are created: the name header,
			// then one for 10 and one for 20.
			return results.values().toArray();
		}
		return null;
	}

	protected void createColumns(String[] names, List<Double> secValues) {
		// The first column shows the variable2 value or the strategy/attribute name; its header
		// reads "variable2Name  \  variable1Name".
		createColumn(tree, names[0] + "  \\  " + names[1]); //$NON-NLS-1$
		if (!(secValues == null || secValues.isEmpty())) {
			for (Iterator<Double> iterator = secValues.iterator(); iterator.hasNext();) {
				Double value = iterator.next();
				createColumn(tree, treePreferencesCache.getNumericFormattingHelper()
						.formatDouble(value, decimalPlaces));
			}
		}
	}

	protected void createColumn(Tree tree, String text) {
		// Each call appends a column to the tree; existing columns are not removed here.
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setText(text);
		column.setResizable(true);
		column.setWidth(150);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
