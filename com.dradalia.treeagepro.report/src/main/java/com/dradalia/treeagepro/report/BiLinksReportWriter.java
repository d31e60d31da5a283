/*
 * Turns the BiLink beans stored under BILINK_BEANS in the report's data-provider parameters into
 * report rows, and offers static helpers that split those beans by type. getRows reads the list
 * again on each call and emits one row per bean in the column order of getColNames. getInputs and
 * getOutputs keep one type and sort it by index, while getStats nests statistic beans by variable
 * and then by value.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class BiLinksReportWriter implements ReportWriter {
    public static enum BiLinkType {
        INPUT, OUTPUT, STATISTIC;
    }
    public static record BiLinkBean(BiLinkType type, int index, String excelCell, String variable,
        String value, String description) {

        public static BiLinkBean createInput(String excelCell, String variable, String value,
            String description) {
            // Inputs always carry index 0, so after the stable index sort in getInputs they keep
            // the order of the incoming list.
            return new BiLinkBean(BiLinkType.INPUT, 0,  excelCell, variable, value, description);
        }
        public static BiLinkBean createOutput(int index, String excelCell, String variable, String value,
            String description) {
            return new BiLinkBean(BiLinkType.OUTPUT, index,  excelCell, variable, value, description);
        }

        public static BiLinkBean createStatsOutput(int index, String excelCell, String variable, String value,
            String description) {
            return new BiLinkBean(BiLinkType.STATISTIC, index,  excelCell, variable, value, description);
        }
    }
    public final static String BILINK_BEANS = "BILINK_BEANS";

    private final ReportHelper helper;

    public BiLinksReportWriter(ReportHelper helper) {
        this.helper = helper;
    }

    @Override
    public String[] getColNames() {
        return new String[] {"Type", "Excel Cell", "Excel Value", "DradaLia Variable", "Description"};
    }

    @Override
    public Stream<List<Object>> getRows() {
        List<BiLinkBean> list = getBiLinkBeans(helper);
        // Values follow the header order, so the Excel value comes before the variable even though
        // the record declares them the other way round.
        return list.stream().map(i -> List.<Object>of(i.type, i.excelCell, i.value, i.variable,
               i.description));
    }

    public static List<BiLinkBean> getBiLinkBeans(ReportHelper helper) {
        Map<?,?> dataProviderParameters =
            helper.getDataContextInput().getReportParameters().getDataProviderParameters();
         // Unchecked cast: the stored list is returned as it is, and if no entry exists under the
         // key the result is null.
         return (List<BiLinkBean>) dataProviderParameters.get(BILINK_BEANS);
    }

    public static List<BiLinkBean> getInputs(List<BiLinkBean> list) {
        return list.stream().filter(i -> i.type == BiLinkType.INPUT).sorted(Comparator.comparingInt(BiLinkBean::index)).toList();
    }
    public static List<BiLinkBean> getOutputs(List<BiLinkBean> list) {
        return list.stream().filter(i-> i.type == BiLinkType.OUTPUT).sorted(Comparator.comparingInt(BiLinkBean::index)).toList();
    }
    public static Map<String, Map<String, List<BiLinkBean>>> getStats(List<BiLinkBean> list) {
        // Both levels use LinkedHashMap, so groups keep the order in which each variable and value
        // first appears. For example, beans (X,"mean",2), (X,"mean",1) and (Y,"sd",0) give
        // {X={mean=[1,2]}, Y={sd=[0]}} after the sort below. The buckets are mutable ArrayLists
        // because the loop sorts them in place.
        Map<String, Map<String, List<BiLinkBean>>> groups = list.stream().filter(i ->
            i.type == BiLinkType.STATISTIC).collect(Collectors.groupingBy(BiLinkBean::variable,  //
                LinkedHashMap::new, Collectors.groupingBy(BiLinkBean::value, LinkedHashMap::new,
                    Collectors.toCollection(ArrayList::new))));
        for (Map<String, List<BiLinkBean>> group : groups.values()) {
            for(List<BiLinkBean> beans : group.values()) {
                beans.sort(Comparator.comparingInt(BiLinkBean::index));
            }
        }
        return groups;
    }

}
