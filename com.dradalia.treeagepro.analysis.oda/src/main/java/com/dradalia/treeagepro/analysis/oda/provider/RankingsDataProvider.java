/*
 * Lists the strategies of the first selected node in the order Rankings sorts them, exposing the
 * rank, name, EV and marginalValue bean properties under display labels. When
 * calculateExtraPayoffs is on, getProvider builds a provider whose property and label arrays are
 * both extended with one entry per extra payoff. The payoff list is derived the same way for both
 * arrays, so property i and label i stay paired. The resulting "payoffN" columns are served as
 * Double values through Strategy.payoff.
 */
package com.dradalia.treeagepro.analysis.oda.provider;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public class RankingsDataProvider extends BeanAnalysisDataProvider {

    public static final String ID = "rankings";

    /**
     * PROPERTIES and LABELS are parallel: LABELS[i] is the heading for PROPERTIES[i], so edit them
     * together.
     */
    private static final String[] PROPERTIES = { "rank", "name", "EV", "marginalValue" };
    private static final String[] LABELS = { "Rank", "Strategy", "Value", "Incremental Value" };
    private static final RankingsDataProvider DEFAULT = new RankingsDataProvider(PROPERTIES, LABELS);

    private RankingsDataProvider(String[] props, String[] labels) {
        super(ID, getBeanInfo(Strategy.class), props);
        setLabels(labels);
    }

    public static RankingsDataProvider getProvider(TreePreferencesCache prefs) {
        if (TreePreferencesUtils.getBoolean(prefs, "calculateExtraPayoffs")) {
            int epys = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs, null);
            RankingsDataProvider res = new RankingsDataProvider(
                    columns(PROPERTIES, prefs, epys, true),
                    columns(LABELS, prefs, epys, false));

            return res;
        }

        return DEFAULT;
    }

    /**
     * Under the simple calc type the active payoff is left out; every other calc type appends all
     * enabled payoffs. For example, with payoffs 1, 2 and 3 enabled and 2 active under simple,
     * this appends payoff1 and payoff3, or their labels. The epys argument only sizes the list's
     * starting capacity.
     */
    private static String[] columns(String[] defs, TreePreferencesCache prefs, int epys, boolean asProperties) {
        final PrefConst.CalcType calcType =
                PrefConst.CalcType.getByName(TreePreferencesUtils.getPref(prefs, "calcType"));

        List<String> res = new ArrayList<String>(epys);
        res.addAll(Arrays.asList(defs));

        List<Integer> epyList = calcType == PrefConst.CalcType.ct_simple ? TreePreferencesUtils.getEnabledPayoffsExcept(prefs, new int[]{prefs.activePayoff()})
                                                                         : TreePreferencesUtils.getEnabledPayoffs(prefs);
        for (Integer n : epyList)
            res.add(getPropertyOrLabel(prefs, n, asProperties));

        return res.toArray(new String[res.size()]);
    }

    /**
     * A property is "payoff" plus the index; a label is the payoff's name from prefs, with "Payoff
     * " plus the index as the fallback argument.
     */
    private static String getPropertyOrLabel(TreePreferencesCache prefs, int payoff, boolean asProperty) {
        return asProperty ? "payoff" + payoff : prefs.getPayoffName(payoff, "Payoff " + payoff);
    }

    @Override protected Class<?> getPropertyType(String property) throws OdaException {
        if (property.startsWith("payoff"))
            return Double.class;

        return super.getPropertyType(property);
    }

    @Override protected Object getPropertyValue(Object obj, String property) throws OdaException {
        if (property.startsWith("payoff")) {
            int payoff = Integer.parseInt(property.substring("payoff".length()));
            return ((Strategy) obj).payoff(payoff);
        }

        return super.getPropertyValue(obj, property);
    }

    /**
     * Only the first selected node is ranked; an empty selection throws IndexOutOfBoundsException.
     */
    @Override protected List<?> evaluate(AnalysisParams aparams) throws OdaException {
        Rankings rep = new Rankings(aparams.getSelection().get(0));

        if (rep.isError()) {
            throw new WrappedException.WrappedNodeException(null, rep.getErrorData());
        }

        return rep.getDecisionInfo().getStrategiesSorted();
    }
}
