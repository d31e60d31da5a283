package com.dradalia.treeagepro.graph;

import com.dradalia.treeagepro.util.math.DoublePoint;

import io.atlassian.fugue.Checked;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collector;

/**
 * A named series of points for an XY chart.
 */
public record XYChartSeries(String name, List<DoublePoint> points) implements Serializable {

    /**
     * Groups the stream's elements into series: nameFn picks the series an element joins and
     * pointFn gives its point. Series keep the order in which their names first appear, and
     * points keep stream order. An exception from either function is rethrown unchecked.
     */
    public static <T, E extends Exception> Collector<T, ?, List<XYChartSeries>> collector(
            Checked.Function<T, String, E> nameFn, Checked.Function<T, DoublePoint, E> pointFn) {
        return Collector.<T, Map<String, List<DoublePoint>>, List<XYChartSeries>>of(LinkedHashMap::new,
                (map, element) -> {
                    try {
                        map.computeIfAbsent(nameFn.apply(element), k -> new ArrayList<>()).add(pointFn.apply(element));
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        throw new RuntimeException(ex);
                    }
                },
                (left, right) -> {
                    right.forEach((name, points) -> left.computeIfAbsent(name, k -> new ArrayList<>()).addAll(points));
                    return left;
                },
                map -> map.entrySet().stream().map(e -> new XYChartSeries(e.getKey(), e.getValue())).toList());
    }
}
