/*
 * Extends the BIRT line-series renderer so that, after the normal legend is drawn, it can also
 * draw a straight reference line over the plot whose slope is the "willingnessToPay" extended
 * property and which passes through the point ("WTPLINEX", "WTPLINEY"). Every setting comes from
 * the chart model's extended properties, read as strings and parsed to booleans or numbers.
 * renderSlopeIntercept computes the line in data units over the range from getMinMax, maps it to
 * pixels through the axis scales, stretches it to the plot's left and right edges and clamps it to
 * the top and bottom. If "showWTPLabel" is true it then writes a rotated "WTP = ..." label at the
 * drawn line's midpoint.
 */
package com.dradalia.treeagepro.ui.report.chart.line.renderer;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.birt.chart.computation.LegendItemRenderingHints;
import org.eclipse.birt.chart.computation.Methods;
import org.eclipse.birt.chart.computation.withaxes.PlotWith2DAxes;
import org.eclipse.birt.chart.computation.withaxes.PlotWithAxes;
import org.eclipse.birt.chart.device.IPrimitiveRenderer;
import org.eclipse.birt.chart.event.EventObjectCache;
import org.eclipse.birt.chart.event.LineRenderEvent;
import org.eclipse.birt.chart.event.StructureSource;
import org.eclipse.birt.chart.event.TextRenderEvent;
import org.eclipse.birt.chart.event.WrappedStructureSource;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.extension.render.Line;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.FontDefinition;
import org.eclipse.birt.chart.model.attribute.LineStyle;
import org.eclipse.birt.chart.model.attribute.Text;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.FontDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.LineAttributesImpl;
import org.eclipse.birt.chart.model.attribute.impl.LocationImpl;
import org.eclipse.birt.chart.model.attribute.impl.TextAlignmentImpl;
import org.eclipse.birt.chart.model.attribute.impl.TextImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.LabelImpl;
import org.eclipse.birt.chart.model.layout.Legend;

public class WTPLineRenderer extends Line {

    @Override
	public void renderLegend(IPrimitiveRenderer ipr, Legend lgnd, Map<Series, LegendItemRenderingHints> lirhm) throws ChartException {
        super.renderLegend(ipr, lgnd, lirhm);

        // Boolean.parseBoolean gives false for null or any text other than "true" in any case, so
        // a missing property means no line is drawn.
        boolean showSlopeIntercept = Boolean.parseBoolean((getExtendedPropertyValue("WTPLINE")));
        if (showSlopeIntercept) {
            // parseNumber gives null for missing or non-numeric values; then there is no line.
            Double wtp = parseNumber(getExtendedPropertyValue("willingnessToPay"));
            Double wtpx = parseNumber(getExtendedPropertyValue("WTPLINEX"));
            Double wtpy = parseNumber(getExtendedPropertyValue("WTPLINEY"));
            if (wtp != null && wtpx != null && wtpy != null) {
                renderSlopeIntercept(ipr, lgnd, wtp, wtpx, wtpy);
            }
        }
    }
    
    protected void renderSlopeIntercept(IPrimitiveRenderer ipr, Legend lgnd, double wtp, double wtpx, double wtpy) throws ChartException {
    	// The primitive renderer must also be an EventObjectCache; the cast fails otherwise.
    	EventObjectCache eventObjectCache = (EventObjectCache) ipr;
    	LineRenderEvent le = eventObjectCache.getEventObject(StructureSource.createLegend(lgnd), LineRenderEvent.class);
        ColorDefinition colorDefinition = ColorDefinitionImpl.create(0, 0, 0);
        le.setLineAttributes(LineAttributesImpl.create(colorDefinition, LineStyle.get(1), 1));
        
        Axis xAxis = ((ChartWithAxes) getModel()).getBaseAxes()[0];
        xAxis.getOrigin();
        // Elements 0 and 1 are used as the start and end of the x range in data units.
        double[] minMax = getMinMax();
        double xStart = minMax[0];
        double xEnd = minMax[1];

        // y = wtp*x + b, passing through (wtpx, wtpy)
        double b = (wtpy-(wtp*wtpx));
        // Example: wtp 50000 through (1, 20000) gives b = 20000 - 50000 = -30000, so x = 0 gives y
        // = -30000 and x = 2 gives y = 70000.
        double yStart = wtp*xStart+b;
        double yEnd = wtp*xEnd+b;
        
        Bounds bounds = this.getPlotBounds();
        // Both end points are converted from data values to pixels; the line is then worked on in
        // pixel space only.
        double startXLocation = getBaseLocation(xStart);
        double endXLocation = getBaseLocation(xEnd);
        double startYLocation= getOrthoLocation(yStart);
        double endYLocation = getOrthoLocation(yEnd);

        // The slope and intercept are recomputed in pixels so the line can be extended to the plot
        // edges whatever the axis scales are.
        double slope= (startYLocation-endYLocation) /  (startXLocation-endXLocation);
        
        double newb = startYLocation - slope*startXLocation;
        
        double leftX = bounds.getLeft();
        double rightX = bounds.getLeft() + bounds.getWidth();
        
        double firstDrawY = slope*leftX+newb;
        double secondDrawY = slope*rightX+newb;
        
        // The y values are clamped to the plot's top and bottom edges. The x values are then
        // recomputed from the clamped y, so each end slides along the line to where it meets that
        // edge. Example: slope -0.5, newb 400, plot from x 100 to 700 with top 100: the right
        // end's y is 50, it is clamped to 100, and its x becomes (100 - 400) / -0.5 = 600.
        if (firstDrawY > bounds.getTop()+bounds.getHeight()) {
        	firstDrawY = bounds.getTop()+bounds.getHeight();
        }else if (firstDrawY < bounds.getTop()) {
        	firstDrawY = bounds.getTop();
        }
        if (secondDrawY > bounds.getTop()+bounds.getHeight()) {
        	secondDrawY = bounds.getTop()+bounds.getHeight();
        }else if (secondDrawY < bounds.getTop()) {
        	secondDrawY = bounds.getTop();
        }
        
        // A zero slope is a horizontal line, so the x values stay at the plot edges instead of
        // dividing by zero.
        double firstDrawX = slope == 0 ? leftX : (firstDrawY-newb)/slope;
        double secondDrawX = slope == 0 ? rightX : (secondDrawY-newb)/slope;
        
        le.setStart(LocationImpl.create(firstDrawX, firstDrawY));
        le.setEnd(LocationImpl.create(secondDrawX, secondDrawY));
        
        ipr.drawLine(le);
        
        boolean displayWTPLabel = Boolean.parseBoolean(getExtendedPropertyValue("showWTPLabel"));
        if(!displayWTPLabel)
        	return;
        
	    // Angle and midpoint of the drawn line for the label.
	    double dAngleInDegrees = - Math.toDegrees(Math.atan2(
	            secondDrawY - firstDrawY, secondDrawX - firstDrawX));

		// The midpoint uses the integer x and y fields of the points and is rounded to whole
		// pixels.
		org.eclipse.draw2d.geometry.Point betPoint = between(new org.eclipse.draw2d.geometry.PrecisionPoint(firstDrawX, firstDrawY),
				new org.eclipse.draw2d.geometry.PrecisionPoint(secondDrawX, secondDrawY),
			0.5);
    	double xValue = betPoint.x;
    	double yValue = betPoint.y;
        
       	final Label la = LabelImpl.create( );
        // The value is appended as a Double, so 50000 is shown as "WTP = 50000.0".
        final Text tx = TextImpl.create("WTP = "+wtp);
        tx.setColor( colorDefinition );
        // Black 12-point Arial, rotated by the line's angle so the text runs along the line.
        FontDefinition fd = FontDefinitionImpl .create( "Arial",
      	        12,
      	        false,
      	        false,
      	        false,
      	        false,
      	        false,
      	        dAngleInDegrees,
        			TextAlignmentImpl.create( ) );
        tx.setFont( fd );
        la.setCaption( tx );
        StructureSource source = WrappedStructureSource.createSeriesTitle( getSeries( ), la );
        final TextRenderEvent tre = eventObjectCache.getEventObject(source, TextRenderEvent.class);
        tre.setLabel( la );
        tre.setLocation( LocationImpl.create( xValue, yValue ) );
        tre.setAction( TextRenderEvent.RENDER_TEXT_AT_LOCATION );
        // A NullPointerException from drawText is dropped silently and any other exception is
        // logged, so a failed label never stops the legend from rendering.
        try {
			ipr.drawText(tre);
		} catch (NullPointerException e) {
			// ignored
		} catch (Exception e) {
			LoggingUtil.getLog().error("",e);
		}
    }
    
    /**
     * Calls PlotWith2DAxes's declared getMinMax(Axis, int) by reflection on the first base axis
     * with argument 1; if the lookup or the call fails, the error is logged and null is returned.
     */
    public double[] getMinMax() {
		PlotWith2DAxes p = (PlotWith2DAxes) getComputations();
		double[] minMax = null;
		try {
			Method method = PlotWith2DAxes.class.getDeclaredMethod("getMinMax", Axis.class, int.class);
			method.setAccessible(true);
			Axis xAxis = ((ChartWithAxes) getModel()).getBaseAxes()[0];
			minMax = (double[]) method.invoke(p, xAxis, 1);
		
		} catch (Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		
		return minMax;
    }
    
    protected double getBaseLocation(Double baseValue)
    throws ChartException, IllegalArgumentException
{
	// Maps a base-axis data value to a pixel position through the primary base axis scale;
	// getOrthoLocation does the same with the primary orthogonal scale.
	final PlotWithAxes pwa = (PlotWithAxes) getComputations( );

	return Methods.getLocation( pwa.getAxes( )
			.getPrimaryBase( )
			.getScale( ),
			baseValue );
}
	    
/**
 * The method to get the orthogonal axis value over an incoming orthogonal scale
 * value.
 * 
 * @param osValue
 *            The orthogonal scale value passed.
 * @return The orthogonal axis value.
 * @throws IllegalArgumentException
 */
protected double getOrthoLocation(Double osValue)
	throws ChartException, IllegalArgumentException
{
	final PlotWithAxes pwa = (PlotWithAxes) getComputations( );
	return Methods.getLocation( pwa.getAxes( )
			.getPrimaryOrthogonal( )
			.getScale( ),
			osValue );
}
    
    /**
     * Scans the chart model's extended properties in order and returns the value of the first one
     * whose name matches exactly, with case counted, or null if there is none.
     */
    protected String getExtendedPropertyValue(String name) {
    	Iterator eps = getModel().getExtendedProperties().iterator();
    	while(eps.hasNext()) {
    		ExtendedProperty ep = (ExtendedProperty) eps.next();
    		if(ep.getName().equals(name))
    			return ep.getValue();
    	}
    	return null;
    }

	/*
	 * Point at the given ratio between start and end, from delta X and delta Y.
	 */
	public static org.eclipse.draw2d.geometry.Point between(org.eclipse.draw2d.geometry.Point start, org.eclipse.draw2d.geometry.Point end, 
			double ratio) {
		// Example: start (0, 0), end (10, 5), ratio 0.5 gives (5, 2.5), which rounds to (5, 3).
		int x = (int) Math.round((start.x + ((end.x - start.x) * ratio)));
		int y = (int) Math.round((start.y + ((end.y - start.y) * ratio)));
		return new org.eclipse.draw2d.geometry.Point(x, y);
	}
 
	/**
	 * Returns null for null or unparsable text; Double.parseDouble ignores surrounding whitespace
	 * and accepts forms such as "1e3".
	 */
	protected Double parseNumber(String s) {
		if (s == null) return null;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
	   
}
