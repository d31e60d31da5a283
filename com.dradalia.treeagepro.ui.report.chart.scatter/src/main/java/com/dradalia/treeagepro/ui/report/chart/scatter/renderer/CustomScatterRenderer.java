/*
 * Draws a scatter series, then adds overlays driven by the series model's extended properties.
 * renderSeries first marks every point lying below the line y = slope · x, where slope comes from
 * "willingnessToPay", by setting a "belowWTP" user value. It then lets the Scatter superclass draw
 * the series, and afterwards draws the overlays inside a clip set to the client area. The overlays
 * are up to two polygon outlines, whose vertices are read from persistent global variables of the
 * report context, and an optional slope line through the origin with a rotated label. Data values
 * become pixel positions through the primary base and orthogonal axis scales.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter.renderer;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.computation.Methods;
import org.eclipse.birt.chart.computation.withaxes.AutoScale;
import org.eclipse.birt.chart.computation.withaxes.PlotWithAxes;
import org.eclipse.birt.chart.device.IPrimitiveRenderer;
import org.eclipse.birt.chart.event.EventObjectCache;
import org.eclipse.birt.chart.event.LineRenderEvent;
import org.eclipse.birt.chart.event.PolygonRenderEvent;
import org.eclipse.birt.chart.event.StructureSource;
import org.eclipse.birt.chart.event.TextRenderEvent;
import org.eclipse.birt.chart.event.WrappedStructureSource;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.extension.render.Scatter;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.LineAttributes;
import org.eclipse.birt.chart.model.attribute.LineStyle;
import org.eclipse.birt.chart.model.attribute.Location;
import org.eclipse.birt.chart.model.attribute.Text;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.FontDefinitionImpl;
import org.eclipse.birt.chart.model.attribute.impl.LineAttributesImpl;
import org.eclipse.birt.chart.model.attribute.impl.LocationImpl;
import org.eclipse.birt.chart.model.attribute.impl.TextAlignmentImpl;
import org.eclipse.birt.chart.model.attribute.impl.TextImpl;
import org.eclipse.birt.chart.model.component.Label;
import org.eclipse.birt.chart.model.component.impl.LabelImpl;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.render.ISeriesRenderingHints;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

@SuppressWarnings("restriction")
public class CustomScatterRenderer extends Scatter {
	
	public CustomScatterRenderer() {
		super();
	}
	
	@Override
	public void renderSeries(IPrimitiveRenderer idr, Plot plot, ISeriesRenderingHints idth) throws ChartException {
	    // Custom code to handle points below WTP line
		colorizePointsByWTP(idth.getDataPoints(), getSlope());
		// The "belowWTP" flags are set before this call, so they are already on the hints when the
		// superclass draws the points; the overlays are issued afterwards.
		super.renderSeries(idr, plot, idth);
		renderCustomGraphic(idr, idth);
	}
	
	/**
     * Retrieves the value as a {@link String} of an extended property.
     *
     * @param s - the name of the extended property
     * @return the value of the extended property
     */
	protected String getExtendedPropertyValue(String s) {
		// Linear scan in model order: the first property with a matching name wins, and later
		// duplicates are ignored. A missing name gives null, which parseNumber turns into null and
		// Boolean.parseBoolean into false.
		for (ExtendedProperty extendedProperty : getModel().getExtendedProperties()) {
			if (extendedProperty.getName().equals(s))
				return extendedProperty.getValue();
		}
		return null;
	}
	
	/**
	 * Converts a string to a double. If the string 
	 * cannot be parsed, then null is returned. 
	 * @param str The string to parse.
	 * @return A Double value if the string can be parsed or null if it cannot.
	 */
	protected Double parseNumber(String str) {
		Double d = null;
		// A null string skips parsing; an unparseable one yields an empty Optional and therefore
		// null as well.
		if (str != null) {
			d = MathUtils.tryParseNumber(str).orElse(null);
        }
		return d;
	}
	
	protected void renderCustomGraphic(IPrimitiveRenderer idr, ISeriesRenderingHints idth) throws ChartException {
	    Bounds bounds = idth.getClientAreaBounds(false);
	    // Clipping to the client area keeps polygons and the slope line from drawing past the
	    // plot; restoreClipping at the end must stay paired with this call.
	    renderClipping(idr, bounds);
	    
	    // retrieve parameters from rptdesign
	    Double percentile95 = parseNumber(getExtendedPropertyValue("percentile95"));
	    Double percentileX = parseNumber(getExtendedPropertyValue("percentileX"));
	    Double slope = getSlope();
	    boolean drawSlopeIntercept = Boolean.parseBoolean(getExtendedPropertyValue("drawSlopeIntercept"));
	    
	    // The percentile only gates drawing and must lie in (0, 1]. For example, 0.95 draws the
	    // "ellipse95" polygon, while 0, 1.5 or a missing value skips it. The vertices themselves
	    // come from the report context, not from this number.
	    if (percentile95 != null && percentile95 > 0 && percentile95 <= 1) {
	        Double[][] ellipse95 = retrieveEllipsePoints("ellipse95");
	        renderArea(idr, ellipse95);
	    }
	    if (percentileX != null && percentileX > 0 && percentileX <= 1) {
	        Double[][] ellipseX = retrieveEllipsePoints("ellipseX");
	        renderArea(idr, ellipseX);
	    }
	    
        // The line needs drawSlopeIntercept to be "true" (case-insensitive) and willingnessToPay
        // to parse; either missing disables it.
        if (drawSlopeIntercept && slope != null) {
            getDeferredCache().flushOptions(127);
            renderSlopeIntercept(idr, idth, slope);
        }
        
        restoreClipping(idr);
	}
	
	private void colorizePointsByWTP(DataPointHints[] points, Double slope) {
	    if (slope != null) {
	        // A point is flagged when y < x · slope. For example, with slope 50000 and x 0.2 the
	        // threshold is 10000, so y 8000 is flagged and y 12000 is not. Points with a null
	        // coordinate are skipped, and flags are only ever set to true here.
	        Arrays
    	        .stream(points)
    	        .filter(dph -> { return dph.getOrthogonalValue() != null && dph.getBaseValue() != null && (Double)dph.getOrthogonalValue() < (Double)dph.getBaseValue() * slope; })
    	        .forEach(dph -> dph.setUserValue("belowWTP", true));
	    }
	}
	
    private Double getSlope() {
        // Returns null when the property is absent or unparseable, which turns off both the point
        // flags and the slope line.
        return parseNumber(getExtendedPropertyValue("willingnessToPay"));
    }
	
   /**
    * Returns {minX, minY, maxX, maxY}, skipping points with a null or NaN coordinate. The start
    * values are ±Double.MAX_VALUE rather than Double.MIN_VALUE, which is positive. With no usable
    * points the minima stay at MAX_VALUE and the maxima at -MAX_VALUE, so min > max.
    */
   protected double[] getMinMaxValues(ISeriesRenderingHints idth) throws ChartException, IllegalArgumentException {
       // loop through the points to find the min and max x, y
       double minX = Double.MAX_VALUE;
       double minY = Double.MAX_VALUE;
       double maxX = -minX;
       double maxY = -minY;
       
       for (int i = 0; i < idth.getDataPoints().length; i++) {
           DataPointHints dph = idth.getDataPoints()[i];
           Double x = (Double)dph.getBaseValue();
           Double y = (Double)dph.getOrthogonalValue();
           
           if (x == null || y == null || x.isNaN() || y.isNaN()) {
               continue;
           }
           if (x < minX) {
               minX = x;
           }
           if (y < minY) {
               minY = y;
           }
           if (x > maxX) {
               maxX = x;
           }
           if (y > maxY) {
               maxY = y;
           }
       }
       
       double[] minMaxValues = new double[4];
       minMaxValues[0] = minX;
       minMaxValues[1] = minY;
       minMaxValues[2] = maxX;
       minMaxValues[3] = maxY;
       
       return minMaxValues;
   }
    
	/**
	 * Expects the script scope's prototype to be a NativeJavaObject that wraps the IReportContext.
	 * A failed cast or unwrap, or a wrapped object of another type, returns null, and callers then
	 * draw no polygons.
	 */
	private IReportContext getReportContext() {
        Scriptable scope = getRunTimeContext().getScriptHandler().getScope();
        Object proto = scope.getPrototype();
        NativeJavaObject njo = null;
        Object proto2 = null;
        try {
            njo = (NativeJavaObject) proto;
            proto2 = njo.unwrap();
        } catch (Exception e) {
            return null;
        }
        
        if (!(proto2 instanceof IReportContext)) {
            return null;
        }
        
        return (IReportContext)proto2;
    }
	
	/**
	 * Reads a persistent global variable that must be a list of maps with "X" and "Y" keys in data
	 * units; list order becomes vertex order. A missing context, a missing variable or an empty
	 * list gives null, and renderArea then draws nothing.
	 */
	private Double[][] retrieveEllipsePoints(String name) {
        IReportContext rc = getReportContext();
        if (rc == null) return null;
        
        Object obj = rc.getPersistentGlobalVariable(name);
        if (obj != null) {
            List<Map<String,Double>> list = (List<Map<String,Double>>)obj;
            if (!list.isEmpty()) {
                Double[][] test = new Double[list.size()][2];
                
                for (int i = 0; i < list.size(); i++) {
                    test[i] = new Double[2];
                    Double p = list.get(i).get("PERCENTILE");
                    Double x = list.get(i).get("X");
                    Double y = list.get(i).get("Y");
                    
                    test[i][0] = x;
                    test[i][1] = y;
                }
                
                return test;
            }
        }
        
        System.out.println("no ellipse points were retrieved");
        return null;
    }

	
	/**
	 * Builds, in data units rather than pixels, the ellipse inscribed in the data's bounding box
	 * and rotates it about the box centre by minus the angle of the box diagonal. For example, a
	 * box spanning x 0..4 and y 0..2 gives atan2(2, 4) ≈ 0.4636 rad, so the ellipse is rotated by
	 * -0.4636 rad about (2, 1).
	 */
	protected Area getConfindenceEllipseArea(ISeriesRenderingHints idth, double dPercent)
	        throws ChartException, IllegalArgumentException {
	    
	    double[] minMaxValues = getMinMaxValues(idth);
        double minX = minMaxValues[0];
        double minY = minMaxValues[1];
        double maxX = minMaxValues[2];
        double maxY = minMaxValues[3];
		
		// create ellipse
		Area ellipseArea = new Area(new Ellipse2D.Double(minX, minY, maxX - minX, maxY - minY));
        AffineTransform transform = new AffineTransform();
        transform.rotate(-Math.atan2(maxY - minY, maxX - minX), minX + (maxX - minX)/2, minY + (maxY - minY)/2);
        ellipseArea = ellipseArea.createTransformedArea(transform);
		
		return ellipseArea;
	}
	
	protected void renderArea(IPrimitiveRenderer idr, Double[][] ellipsePoints)
		throws ChartException {
		
		if (ellipsePoints == null) {
		    return;
		}
		
		List<Location> ellipsePointsConverted = new ArrayList<>();
		
		for (Double[] p : ellipsePoints) {
		    // Each vertex {x, y} is mapped from data values to pixel positions on the primary
		    // axes, so the polygon tracks the axis scaling.
		    ellipsePointsConverted.add(LocationImpl.create(getBaseLocation(p[0]), getOrthoLocation(p[1])));
		}
		
		// The event object comes from the renderer's event cache keyed on this series, which
		// requires idr to also be an EventObjectCache.
		PolygonRenderEvent pre = ((EventObjectCache)idr).getEventObject(
				StructureSource.createSeries(getSeries()), org.eclipse.birt.chart.event.PolygonRenderEvent.class);

		// The outline is black with width 1.
		LineAttributes lineattributes_trendline = LineAttributesImpl.create(ColorDefinitionImpl.create(0, 0, 0), LineStyle.get(0), 1);
		pre.setPoints(ellipsePointsConverted.toArray(new Location[ellipsePointsConverted.size()]));
		pre.setOutline(lineattributes_trendline);
		idr.drawPolygon(pre);
		
	}
	
    protected double getBaseLocation(Double baseAxisValue) throws ChartException, IllegalArgumentException {
        // Methods.getLocation converts a value on the given axis scale into a device coordinate.
        return Methods.getLocation(((PlotWithAxes) getComputations()).getAxes().getPrimaryBase().getScale(),
                baseAxisValue);
    }

    protected double getOrthoLocation(Double orthoAxisValue) throws ChartException, IllegalArgumentException {
        return Methods.getLocation(((PlotWithAxes) getComputations()).getAxes().getPrimaryOrthogonal().getScale(),
                orthoAxisValue);
    }
	
	/**
	 * Draws y = m · x across the whole base-axis range, so the line passes through the origin. For
	 * example, a scale of 0..1 with m = 50000 runs from (0, 0) to (1, 50000) in data units before
	 * mapping. The casts to Double require a numeric base-axis scale.
	 */
	protected void renderSlopeIntercept(IPrimitiveRenderer idr, ISeriesRenderingHints idth, double m)
		throws ChartException {
	    // get the base axis scale from the plot
	    PlotWithAxes yaxs = (PlotWithAxes)getComputations();
	    AutoScale scale = yaxs.getAxes().getPrimaryBase().getScale();
	    
	    double minValue = (Double)scale.getMinimum();
	    double maxValue = (Double)scale.getMaximum();
	    
	    double minX = getBaseLocation(minValue);
	    double maxX = getBaseLocation(maxValue);
	    double minY = getOrthoLocation(m*minValue);
	    double maxY = getOrthoLocation(m*maxValue);
	      
		StructureSource source = StructureSource.createSeries(getSeries());
		LineRenderEvent lre = ((EventObjectCache)idr).getEventObject(source, org.eclipse.birt.chart.event.LineRenderEvent.class);
		ColorDefinition lineColor = ColorDefinitionImpl.create(0, 0, 0);
		lre.setLineAttributes(LineAttributesImpl.create(lineColor, LineStyle.get(1), 2));
		lre.setStart(LocationImpl.create(minX, minY));
		lre.setEnd(LocationImpl.create(maxX, maxY));
		idr.drawLine(lre);
		
		// The line is already drawn at this point; only the label depends on showWTPLabel.
		if (!Boolean.parseBoolean(getExtendedPropertyValue("showWTPLabel"))) {
		    return;
		}
		
		// get location of text: middle of the line, shifted off the line by a small offset
		double midValue = (minValue + maxValue)/2;
		double x = getBaseLocation(midValue);
		double y = getOrthoLocation(midValue*m);
		double thetaLab = Math.atan2(y - minY, x - minX);
		double offset = 5;
		
		x = x + offset*Math.sin(thetaLab);
		y = y - offset*Math.cos(thetaLab);
		
		TextRenderEvent tre = null;
		Label label = LabelImpl.create();
	    // The text uses Java's default double formatting, so m = 50000 prints as "WTP = 50000.0".
	    Text labelFont = TextImpl.create("WTP = " + m);
		labelFont.setColor(lineColor);
		// Rotating the font by -degrees(thetaLab) aligns the text with the drawn line.
		labelFont.setFont(FontDefinitionImpl.create("Arial", 12f, true, false, false, false, false, -Math.toDegrees(thetaLab), TextAlignmentImpl.create()));
		label.setCaption(labelFont);
		StructureSource source1 = WrappedStructureSource.createSeriesTitle(getSeries(), label);
		tre = ((EventObjectCache)idr).getEventObject(source1, TextRenderEvent.class);
        
        Bounds bounds = idth.getClientAreaBounds(false);

        double yLim = 150;
        double xLim = 150; 
        double yLim1 = 50;
        double xLim1 = 50;
        // keep the label within the client area by sliding it along the line
        if (y > bounds.getTop() + bounds.getHeight() + yLim*Math.sin(thetaLab)) {
            double deltaY = (bounds.getTop() + bounds.getHeight() + yLim*Math.sin(thetaLab)) - y;
            x += deltaY/Math.tan(thetaLab);
            y += deltaY;
        } 
        
        if (x < bounds.getLeft() + xLim*Math.cos(thetaLab)) {
            double deltaX = (bounds.getLeft() + xLim*Math.cos(thetaLab)) - x;
            x += deltaX;
            y += deltaX * Math.tan(thetaLab);
        } 
        
        if (y < bounds.getTop() + yLim1) {
            double deltaY = (bounds.getTop() + yLim1) - y;
            x += deltaY/Math.tan(thetaLab);
            y += deltaY;
        } 
        
        if (x > (bounds.getLeft() + bounds.getWidth())+ xLim1*Math.cos(thetaLab)) {
            double deltaX = (bounds.getLeft() + bounds.getWidth())- x + xLim1*Math.cos(thetaLab);

            x += deltaX;
            y += deltaX * Math.tan(thetaLab);
        } 
	     
	    tre.setLabel(label); 
		
	    tre.setLocation(LocationImpl.create(x, y));
		
	    tre.setAction(2);
	    
	    // A NullPointerException from drawText is swallowed and other exceptions are logged, so a
	    // failed label never aborts the series rendering.
	    try {
	        idr.drawText(tre);
	    } catch (NullPointerException ex) {
	        // ignored
	    } catch (Exception ex) {
	        LoggingUtil.getLog().error("", ex);
	    }
	}

}
