/*
 * Turns two-way sensitivity rows into 3D surface data, with one grid of values per strategy. Rows
 * come from the query ordered by both variables and then by strategy index. Each row is filed
 * under its (variable1, variable2) point, and distinct axis values and strategies are collected.
 * Strategy names are then sorted by index. For each strategy i, every grid cell takes the i-th
 * entry recorded at that point.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JFX3DSurfaceReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Sensitivity2Way3DChartReport extends JFX3DSurfaceReportViewer {

	public record Sensitivity2WayItem(
			int strategyIndex,
			String strategyName,
			float variable1,
			float variable2,
			float value) {
	}

	/**
	 * Reads one row, and every numeric column except the strategy index is read as float.
	 */
	protected Sensitivity2WayItem createSensitivityItem(ResultSet rs) throws SQLException {
		final int strategyIndex = rs.getInt( "STRATEGYINDEX" );
		final String strategyName = rs.getString( "STRATEGY" );
		final float variable1 = rs.getFloat( "VARIABLE1" );
		final float variable2 = rs.getFloat( "VARIABLE2" );
		final float value = rs.getFloat( "VAL" );

		return new Sensitivity2WayItem(strategyIndex, strategyName, variable1, variable2, value);
	}

	protected String getQuery() {
		// you must order by first variable then second

		return "select * from SensitivitySimpleTwoWay order by variable1, variable2, strategyindex";
	}

	@Override
	protected SurfaceData extractData(ReportHelper reportHelper) {
		// this will be indexed by (x,y), List<p(strategyIndex, value)>
		ListMultimap<Pair<Float, Float>, Pair<Integer, Float>> sensitivityData = ArrayListMultimap.create();

		// data inserted into sensitivity data, we need to extract x and y values for the axis
		ImmutableSet.Builder<Float> x2Vals = ImmutableSet.builder();
		ImmutableSet.Builder<Float> y2Vals = ImmutableSet.builder();

		ImmutableSet.Builder<Pair<Integer, String>> strategies = ImmutableSet.builder();

		try {
			// An SQLException is logged and the method returns null instead of surface data.
			ResultSet rs = reportHelper.getDatabaseManager().execute( getQuery() );
			JDBCUtil.resultSetToStream(
							() -> rs,
							this::createSensitivityItem)
					.forEach( item -> {
						sensitivityData.put(
								new Pair<>(item.variable1, item.variable2),
								new Pair<>(item.strategyIndex, item.value));

						// Sets keep first-seen order. Because the query orders by variable1, x
						// values come out ascending, while y values follow the order they first
						// appear.
						x2Vals.add(item.variable1);
						y2Vals.add(item.variable2);
						strategies.add(new Pair<>(item.strategyIndex, item.strategyName));
					} );
		} catch (SQLException e) {
			LoggingUtil.getLog().error( "", e );
			return null;
		}

		// we now have some data, and we know all the values of x and y in the set so we can fill the set
		List<Float> x2 = x2Vals.build().asList();
		List<Float> y2 = y2Vals.build().asList();
		// Strategy names are sorted by strategy index, so name i pairs with series i.
		List<String> strats = strategies.build().stream()
				.sorted(Comparator.comparing(Pair::left))
				.map(Pair::right)
				.toList();

		List<double[][]> series = new ArrayList<>();
		for (int i = 0; i < strats.size(); ++i) {
			double[][] yXsData = new double[x2.size()][y2.size()];

			for (int a = 0; a < x2.size(); ++a) {
				for (int b = 0; b < y2.size(); ++b) {
					// This relies on each point's list holding one entry per strategy in strategy
					// index order, as the query's final ordering supplies. A point missing a
					// strategy throws IndexOutOfBoundsException, and a point missing entirely
					// throws it as well because the multimap returns an empty list.
					yXsData[a][b] = sensitivityData.get(new Pair<>(x2.get(a), y2.get(b))).get(i).right().floatValue();
				}
			}

			series.add(yXsData);
		}

		return new SurfaceData(x2, y2, series, strats);
	}
}
