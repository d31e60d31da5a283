/*
 * Builds the chart wizard's data area for the region chart's base series: a label and a text field
 * bound to the first query of the design-time series. The field starts with the query's expression
 * and writes each edit straight back into it. dispose only has something to release after
 * createArea has run.
 */
package com.dradalia.treeagepro.ui.report.chart.region.series;

import org.eclipse.birt.chart.model.data.Query;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.QueryImpl;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The region chart's base data: the expression of the x values of the grid points.
 */
public class RegionSeriesComponent implements ISelectDataComponent {

    private final SeriesDefinition seriesDefinition;

    private final String title;

    private Composite area;

    public RegionSeriesComponent(SeriesDefinition seriesDefinition, ChartWizardContext context, String title) {
        this.seriesDefinition = seriesDefinition;
        this.title = title;
    }

    @Override
    public Composite createArea(Composite parent) {
        area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        // Without a title, the label reads "X values:".
        new Label(area, SWT.NONE).setText(title == null ? "X values:" : title); //$NON-NLS-1$
        final Text expression = new Text(area, SWT.BORDER | SWT.SINGLE);
        expression.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        final Query query = baseQuery();
        expression.setText(query.getDefinition() == null ? "" : query.getDefinition()); //$NON-NLS-1$
        // Each edit replaces the definition, so the model holds the text as typed, including an
        // empty string.
        expression.addModifyListener(e -> query.setDefinition(expression.getText()));
        return area;
    }

    private Query baseQuery() {
        final Series series = seriesDefinition.getDesignTimeSeries();
        // A series with no query gets an empty one, so the field always has a query to edit.
        if (series.getDataDefinition().isEmpty()) {
            series.getDataDefinition().add(QueryImpl.create("")); //$NON-NLS-1$
        }
        return series.getDataDefinition().get(0);
    }

    @Override
    public void dispose() {
        // Skips the dispose when createArea never ran or the area is already disposed.
        if (area != null && !area.isDisposed()) {
            area.dispose();
        }
    }
}
