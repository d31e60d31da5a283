/*
 * Turns the rows of a BIRT result iterator into a two-level tree for a JFace tree viewer.
 * getElements groups rows by variable value into SensitivityCEReportItem parents, with each row
 * becoming a SensitivityCEReportItemChild under its parent, and it creates the tree's columns as a
 * side effect. getChildren and hasChildren then walk that structure. The willingness-to-pay
 * preference read in the constructor feeds the net monetary benefit computed for every row.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class SensitivityCEReportContentProvider implements ITreeContentProvider {
	
	protected Tree tree;
	/**
	 * Null when the preference is missing or empty; passed as is to the net monetary benefit
	 * calculation.
	 */
	protected Double wtp;

	public SensitivityCEReportContentProvider(Tree t, TreePreferencesCache prefCache) {
		this.tree = t;
		String wtpPref = TreePreferencesUtils.getPref(prefCache, "willingnessToPay");
		if(wtpPref != null && !wtpPref.isEmpty())
			this.wtp = prefCache.parseDouble(wtpPref);
		else 
			this.wtp = null;
	}
	
	/**
	 * @see IStructuredContentProvider#getElements(Object)
	 */
	public Object[] getElements(Object inputElement) {
		// Any other input type yields null rather than an empty array.
		if (!(inputElement instanceof IResultIterator))
			return null;
		IResultIterator results = (IResultIterator) inputElement;
		
		// Keyed by the boxed variable value, so rows with equal values share one parent; Double
		// equality tells 0.0 and -0.0 apart, giving them separate parents.
		HashMap<Double, SensitivityCEReportItem> mapElements = new HashMap<Double, SensitivityCEReportItem>();
		// Keeps the name from the last row read, which becomes the first column's header; it stays
		// empty when there are no rows.
		String varname = "";
		try {
			while (results.next()) {
				Double var = results.getDouble("variable".toUpperCase());
				varname = results.getString("variableName".toUpperCase());
				String strategy = results.getString("strategy".toUpperCase());
				double cost = results.getDouble("cost".toUpperCase());		
				double incrcost = results.getDouble("incrCost".toUpperCase());
				double eff = results.getDouble("eff".toUpperCase());
				double increff = results.getDouble("incrEff".toUpperCase());
				double ce = results.getDouble("CE");
				double incrce = results.getDouble("incrCE".toUpperCase());
				// NMB is computed here from cost, effectiveness and willingness-to-pay rather than
				// read from the result set.
				double nmb = MathUtils.simpleNMB(cost, eff, wtp);
				String dominance = results.getString("dominated".toUpperCase());
				// One parent item per variable value, one child per strategy
				SensitivityCEReportItem item = mapElements.get(var);
				if (item == null) {
					item = new SensitivityCEReportItem(var, varname);
					mapElements.put(var, item);
				}					
					// The child adds itself to the parent in its constructor, keyed by strategy,
					// so a later row with the same value and strategy replaces the earlier one.
					SensitivityCEReportItemChild child = new SensitivityCEReportItemChild(item, strategy);
					child.setCost(cost);
					child.setIncrCost(incrcost);
					child.setEff(eff);
					child.setIncrEff(increff);
					child.setCE(ce);
					child.setIncrCE(incrce);
					child.setDominance(dominance);
					child.setNMB(nmb);
			}

		} catch (BirtException e) {
			// A read failure drops everything gathered so far, and no columns are created.
			LoggingUtil.getLog().error("", e);
			return null;
		}
		// Runs only after all rows are read, because the variable column's header comes from the
		// rows.
		createColumns(tree, null, null, varname);
		// Parents come out in hash order; the viewer's sorter puts them in order.
		return mapElements.values().toArray();
	}
	
	protected void createColumn(Tree t, String text) {
		TreeColumn column = new TreeColumn(t, SWT.NONE);
		column.setText(text);
		column.setResizable(true);
		column.setWidth(100);
	}
	
	/**
	 * Create the columns of the report tree.
	 */
	protected void createColumns(Tree t, String variableFmt, Map<String, String> parameters, String varname) {
		createColumn(t, varname);
		createColumn(t, Messages.SensitivityReport_Strategy);
		createColumn(t, Messages.SensitivityReport_Cost);
		createColumn(t, Messages.SensitivityReport_IncrCost);
		createColumn(t, Messages.SensitivityReport_Effectiveness);
		createColumn(t, Messages.SensitivityReport_IncrEffectiveness);
		createColumn(t, "ICER");
		createColumn(t, "NMB");
		createColumn(t, Messages.SensitivityReport_CostEffectiveness);
		createColumn(t, Messages.SensitivityReport_dominance);
	}
	
	/**
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * Each parent built by getElements has at least one child, because a child is attached in the
	 * same loop pass that creates the parent.
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof SensitivityCEReportItem)
			return ((SensitivityCEReportItem)parentElement).getChildren().values().toArray();
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		if(element instanceof SensitivityCEReportItem)
			return true;
		return false;
	}
}
