/*
 * Draws a wheel of segments and lets the user drag triangular pointers on the segment boundaries
 * to change each segment's share. The constructor first fixes invalid probabilities (precalcProb)
 * and turns them into cumulative boundary angles, in radians clockwise from the top
 * (calculateAngles). Painting rebuilds the pointer hit regions. A mouse press either captures the
 * pointers under the cursor or shows a segment's share as text. A drag moves the captured
 * boundary, and in keep-proportions mode it also shifts other boundaries. Release clears the
 * capture. Segment i spans the arc from boundary prevIndex(i) to boundary i, and getResultMap
 * turns these arcs back into probabilities.
 */
package com.dradalia.treeagepro.ui.widgets;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class Wheel extends Canvas {
	protected Color black;
	protected Color white;
	
	/**
	 * Indices of every pointer region hit on the last press; there are several when pointers
	 * overlap.
	 */
	protected List<Integer> multiCaptureIndex;
	/**
	 * -1 means nothing is captured. Integer.MAX_VALUE means several overlapping pointers were hit,
	 * and the choice is left to the first drag.
	 */
	protected int capturedInd = -1;
	protected Region pointerRegion[];
	protected int pSize = 10;
	protected int sp = 1;
	protected int margin = 5;

	/**
	 * With pSize 10 the triangle is (0,0), (7,10), (-7,10): the apex is at the origin, which
	 * drawDiagram moves onto each boundary point.
	 */
	protected int[] pointerPolygon = new int[] { //Triangle
		0, 0, 
		pSize - 3, pSize,
		- pSize + 3, pSize
	};

	protected Color[] palette;
	protected String text;
	protected int textX, textY;
	protected WheelSegment[] wheelSegments;
	protected boolean keepProportions;
	/**
	 * Each segment's fraction of a full turn, recorded by saveProportions when a pointer is
	 * pressed and used while dragging in keep-proportions mode.
	 */
	protected double ratios[];

	public Wheel(Composite parent, int style, WheelSegment[] wheelSegments) {
		super(parent, style | SWT.DOUBLE_BUFFERED | 0x10000);
		this.wheelSegments = wheelSegments;
		ratios = new double[this.wheelSegments.length]; 
		// Ten colours that getColor cycles through by segment index; they are disposed, along with
		// black and white, when the widget is disposed.
		palette = new Color[] { new Color(null, 255, 100, 100),
				new Color(null, 100, 255, 100), new Color(null, 100, 100, 255),
				new Color(null, 255, 255, 0), new Color(null, 60, 200, 255),
				new Color(null, 200, 200, 200), new Color(null, 255, 60, 200),
				new Color(null, 200, 255, 200), new Color(null, 255, 120, 60),
				new Color(null, 255, 60, 200) };
		black = new Color(null, 0, 0, 0);
		white = new Color(null, 255, 255, 255);
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Entries stay null until the first paint creates them, so they are skipped here.
				for (Region r : pointerRegion) {
					if (r != null) {
						r.dispose();
					}
				}
				for (Color c : palette) {
					c.dispose();
				}
				black.dispose();
				white.dispose();
			}
		});
		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});
		addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// After the loop, a single hit captures that pointer and several hits set the
				// Integer.MAX_VALUE marker.
				for (int i = 0; i < pointerRegion.length; i++) {
					if (pointerRegion[i] != null && pointerRegion[i].contains(e.x, e.y)) {
						multiCaptureIndex.add(i);
					}
					if (!multiCaptureIndex.isEmpty()) {
						if (multiCaptureIndex.size() == 1) {
							capturedInd = multiCaptureIndex.get(0);
						}
						else
						{
							capturedInd = Integer.MAX_VALUE;
						}
					}
				}
				// A press on a pointer records the current proportions for the drag and produces
				// no text.
				if (capturedInd != -1) {
					saveProportions(capturedInd);
					return;
				}
				int diameter = getDiameter();
				double mouseX = e.x;
				double mouseY = e.y;
				if (!isInsideCircle(mouseX, mouseY)) {
					return;
				}
				// Shifts the mouse position so the wheel centre (half the diameter plus the
				// offset) is the origin, with y pointing up.
				double mouseAngle = calculateMouseAngle(-diameter / 2 - getXOffset() + mouseX,
						diameter / 2 - mouseY + getYOffset());
				int index = getSegmentIndexByAngle(mouseAngle);
				if (index == Integer.MIN_VALUE) {
					return;
				}
				// The right button shows the segment's stored probability; the left button shows
				// its current share, e.g. an arc of π/2 gives 0.25.
				switch (e.button){
				case 3:
					text = "was: "+String.format("%.2f", Math.abs(wheelSegments[index].getProb()));
					break;
				case 1:
					double angle = calcArcAngle(wheelSegments[prevIndex(index)].getAlpha(), wheelSegments[index].getAlpha());
					text = String.format("%.2f", calculateProbability(angle));
					break;
				default:;
				}
				textX = (int)mouseX;
				textY = (int)mouseY;
				Wheel.this.redraw();
				
			}

			@Override
			public void mouseUp(MouseEvent e) {
				// Releasing the button ends any drag and hides the text.
				capturedInd = -1;
				multiCaptureIndex.clear();
				text = null;
				Wheel.this.redraw();
			}

		});

		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				// Dragging needs at least two boundaries; a single segment fills the whole circle
				// and has no pointer to move.
				if (capturedInd != -1 && pointerRegion.length > 1 ) {
					int diameter = getDiameter();
					double mouseX = -diameter / 2 - getXOffset() + e.x;
					double mouseY = diameter / 2 - e.y + getYOffset();
					double mouseAngle = calculateMouseAngle(mouseX, mouseY);
					// The angle is NaN only when the mouse sits exactly on the centre (atan of
					// 0/0), so the capture is dropped there.
					if (Double.isNaN(mouseAngle)) {
						capturedInd = -1;
						multiCaptureIndex.clear();
						return;
					}
					if (mouseAngle == 0) {
						return;
					}
					else
					{
						// For overlapping pointers, each candidate is tried in turn, and the first
						// one that can move without crossing a neighbour becomes the captured
						// pointer.
						if(capturedInd == Integer.MAX_VALUE)
						{
							for (Integer index : multiCaptureIndex) 
							{
								if (calculatePointerMove(mouseAngle, index)) 
								{
									capturedInd = index;
									break;
								}
							}
						}
						else
						{
							if (isKeepProportions()) 
							{
								calculatePointersMoveKeepProportions(mouseAngle, capturedInd);
							} 
							else 
							{
								calculatePointerMove(mouseAngle, capturedInd);
							}
						}
					}
					Wheel.this.redraw();
				}
			}
		});
		addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent e) {
			}

			@Override
			public void controlResized(ControlEvent e) {
				Wheel.this.layout(true, true);
				Wheel.this.redraw();
			}
		});
		pointerRegion = new Region[this.wheelSegments.length];
		calculateAngles(this.wheelSegments);
		multiCaptureIndex = new ArrayList<>();
	}

	/**
	 * Accepts the new angle only if neither adjacent arc changes by π or more; otherwise the
	 * boundary stops 0.001 short of the neighbour it would cross. Example: with boundaries prev
	 * 1.0, index 2.0, next 3.0, a mouse angle of 2.5 is accepted. A mouse angle of 3.2 gives
	 * arcNext ≈ 6.08 against 1.0, so the boundary is set to about 2.999 and the method returns
	 * false.
	 */
	protected boolean calculatePointerMove(double mouseAngle, int index) 
	{
		int nextInd = nextIndex(index);
		int prevInd = prevIndex(index);
		
		double arcNext = calcArcAngle(mouseAngle, wheelSegments[nextInd].getAlpha());
		double arcPrev = calcArcAngle(wheelSegments[prevInd].getAlpha(), mouseAngle);
		
		double standartArcNext = calcArcAngle(wheelSegments[index].getAlpha(), wheelSegments[nextInd].getAlpha());
		double standartArcPrev = calcArcAngle(wheelSegments[prevInd].getAlpha(), wheelSegments[index].getAlpha());

		double checkNext = arcNext - standartArcNext;
		double checkPrev = arcPrev - standartArcPrev;
		if((Math.abs(checkNext) < Math.PI) && (Math.abs(checkPrev) < Math.PI))
		{
			wheelSegments[index].setAlpha(mouseAngle);
			return true;
		}
		else
		{
			if(checkNext > Math.PI)
			{
				wheelSegments[index].setAlpha(wheelSegments[nextInd].getAlpha()-0.001f);
				return false;
			}
			else 
			{
				if (Math.abs(checkPrev) > Math.PI) 
				{	
					wheelSegments[index].setAlpha(wheelSegments[prevInd].getAlpha()+0.001f);
					return false;
				}	
			}

			return false;
		}
	}

	/**
	 * Example: an arc of π/2 between the previous boundary and boundary i stores 0.25 in
	 * ratios[i].
	 */
	protected void saveProportions(int capturedInd) 
	{
		for(int i = 0; i < wheelSegments.length; i++) 
		{ 	
			double ratio = calcArcAngle(wheelSegments[prevIndex(i)].getAlpha(), wheelSegments[i].getAlpha()); 
			ratios[i] = 	ratio/(Math.PI*2); 
		}
	}

	/**
	 * Moves the captured pointer, then measures how far it actually went (delta, positive when its
	 * angle decreased). Walking backwards from two boundaries before the captured one, around to
	 * the one after it, each visited boundary is moved by delta times the ratios summed so far,
	 * divided by (1 − the captured segment's ratio). Example: four segments of 0.25, captured 2,
	 * delta 0.3: boundary 0 moves back by 0.1 and boundary 3 by 0.2.
	 */
	protected void calculatePointersMoveKeepProportions(double newAngle,	int capturedInd) 
	{
		double delta = 0;
		double oldAngle = wheelSegments[capturedInd].getAlpha();

		int startInd = prevIndex(capturedInd);
		calculatePointerMove(newAngle, capturedInd);
		newAngle = wheelSegments[capturedInd].getAlpha();
		delta = (oldAngle - newAngle);

		// A raw difference above π means the pointer crossed the top of the wheel, so delta is
		// recomputed across that seam. Example: old 6.2, new 0.1 gives a sum of 6.3, above 2π −
		// 0.01, and delta becomes −0.183.
		if(Math.abs(delta) > Math.PI)
		{
			double cos30 = oldAngle+newAngle;
			
			if(cos30 > Math.PI*2.0d - 0.01d)
			{
				if(delta > 0.0d)
				{
					delta = newAngle + (-oldAngle+Math.PI*2.0d);
					if(oldAngle > Math.PI)
						delta*=(-1.0d);
				}
				else
				{
					delta = -oldAngle +(-newAngle+Math.PI*2.0d);
					if(newAngle > Math.PI)
						delta*=(-1.0d);
				}
			}
			else
			{
				delta = -calcArcAngle(oldAngle, newAngle)*1.0d;
				if(Math.abs(delta)>Math.PI)
				{
					delta = Math.PI*2 - Math.abs(delta);
				}
			}
		}

		int finishInd = startInd;
		int diff = capturedInd;
		double p = 0.0f;

		for(int i = 0; i < wheelSegments.length; i++)
		{
			if(i!=0)
				diff = prevIndex(diff);
			if(diff == finishInd || diff == capturedInd)
				continue;
			p += ratios[nextIndex(diff)];
			double a = p/(1-ratios[capturedInd]);
			double cosenka = wheelSegments[diff].getAlpha() - delta*a;
			// An angle pushed past 2π is brought back by one full turn.
			if(cosenka > Math.PI*2)
			{
				cosenka-=Math.PI*2;
			}
			wheelSegments[diff].setAlpha(cosenka);
		}

	}

	/**
	 * The wheel fits a square whose side is the control's shorter dimension.
	 */
	protected int getDiameter() 
	{
		return getSize().x < getSize().y ? getSize().x : getSize().y;
	}

	/**
	 * Boundary i is 2π times the running sum of probabilities up to i, capped at 2π. Example:
	 * 0.25, 0.5, 0.25 give π/2, 3π/2 and 2π.
	 */
	protected void calculateAngles(WheelSegment[] wheelSegments) 
	{
		precalcProb(wheelSegments);

		double alpha = 0.0d;
		for (int i = 0; i < wheelSegments.length; i++) 
		{
			if(alpha == Math.PI * 2
					&& wheelSegments[nextIndex(i)].getAlpha() == Math.PI * 2)
			{
				wheelSegments[nextIndex(i)].setAlpha(0.0d);
			}
			alpha += Math.PI * 2 * wheelSegments[i].getProb();

			if (alpha > Math.PI * 2) 
			{
				alpha = Math.PI * 2;
			}

			wheelSegments[i].setAlpha(alpha);
		}
	}

	/**
	 * Probabilities that are infinite or above 1 are left out of the sum and share what remains of
	 * 1 equally. Example: 0.3, 5.0, 0.2 sets the second to 0.5. If the valid sum is 0, every
	 * segment joins the shared group, so all zeros become 1/n each.
	 */
	protected void precalcProb(WheelSegment[] wheelSegments)
	{
		List<Integer> corruptProbabilities = new ArrayList<Integer>();
		double sum = 0.0d;
		for(int i = 0; i < wheelSegments.length; i++) //For find Sum
		{
			WheelSegment wheelSegment = wheelSegments[i];
			if (Double.isInfinite(wheelSegment.getProb())||(wheelSegment.getProb() > 1.0)) 
			{  
				corruptProbabilities.add(i);
				continue;
			}
			sum+=wheelSegment.getProb();
		}

		if(sum == 0) //If probability sum of all equal to zero
		{
			for(int i = 0; i<wheelSegments.length; i++)
			{
				if (!corruptProbabilities.contains(i))
				{
					corruptProbabilities.add(i);
				}
			}
		}

		if(!corruptProbabilities.isEmpty())
		{
			double appropriateProp = (1.0d-sum)/corruptProbabilities.size();
			for(Integer index : corruptProbabilities)
			{
				wheelSegments[index].setProb(appropriateProp);
			}
		}
	}

	protected double calculateMouseAngle(double mouseX, double mouseY) 
	{
		// angle of the mouse position around the wheel centre, derived from
		// the arctangent and shifted into the matching quadrant.
		double mouseAngle = Math.atan(mouseX / mouseY);
		// With x to the right and y up from the centre, (1,0) gives π/2, (0,−1) gives π and (−1,1)
		// gives 7π/4; the first branch keeps straight up at 0.
		if (mouseAngle == 0 && mouseY > 0) 
		{
			return mouseAngle;
		}
		else if (mouseX >= 0 && mouseY < 0 || mouseX < 0 && mouseY < 0) 
		{
			mouseAngle += Math.PI;
		} 
		else if (mouseX < 0 && mouseY >= 0) 
		{
			mouseAngle += Math.PI * 2;
		}
		return mouseAngle;
	}

	/**
	 * The segment after boundary i spans from boundary i to the next boundary; when that arc wraps
	 * through the top, the test uses OR. A point exactly on a boundary matches no segment and
	 * gives Integer.MIN_VALUE.
	 */
	protected int getSegmentIndexByAngle(double mouseAngle) 
	{

		for (int i = 0; i < wheelSegments.length; i++) 
		{
			int nextInd = nextIndex(i);

			if (wheelSegments[i].getAlpha() > wheelSegments[nextInd].getAlpha()) {
				if (mouseAngle > wheelSegments[i].getAlpha()
						|| mouseAngle < wheelSegments[nextInd].getAlpha()) {
					return nextInd;
				}
			}
			else
			{
				if (mouseAngle > wheelSegments[i].getAlpha()
						&& mouseAngle < wheelSegments[nextInd].getAlpha()) {
					return nextInd;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * The clickable disc is inset by pSize + sp + margin (16 px with the defaults) on each side,
	 * leaving out the strip where the pointers are drawn.
	 */
	protected boolean isInsideCircle(double x, double y) 
	{
		double ellipseX = (pSize + sp + margin);
		double ellipseY = (pSize + sp + margin);
		double diameterX = (getDiameter() - ellipseX * 2);
		double diameterY = (getDiameter() - ellipseY * 2);
		
		ellipseX+=getXOffset();
		ellipseY+=getYOffset();
		Ellipse2D circleBound = new Ellipse2D.Double(ellipseX, ellipseY,
				diameterX, diameterY);
		return circleBound.contains(new Point2D.Double(x, y));
	}

	/**
	 * pointerRegion has one entry per segment, so the index wraps over the segment count.
	 */
	protected int nextIndex(int start) 
	{
		return (start + 1) % pointerRegion.length;
	}
	protected int prevIndex(int start) 
	{
		return start > 0 ? (start - 1) : pointerRegion.length - 1;
	}

	public Color getColor(int index) {
		return palette[index % palette.length];
	}

	/**
	 * Clockwise arc from angle1 to angle2 in [0, 2π); if angle1 is larger it wraps through the
	 * top, e.g. 5.0 to 1.0 gives 2π − 5 + 1 ≈ 2.28.
	 */
	protected double calcArcAngle(double angle1, double angle2) 
	{
		double arcAngle = 0;
		arcAngle = angle1 > angle2 ? Math.abs(Math.PI * 2 - angle1) + angle2 : angle2 - angle1;
		return arcAngle;
	}

	protected void onPaint(PaintEvent event) 
	{
		drawDiagram(event.gc, 0, 0, event.width, event.height);
	}

	/**
	 * Centres the square horizontally: a 300×200 control gives an offset of 50.
	 */
	protected int getXOffset()
	{
		Point size = getSize();
		int xOffset = 0;
		if(size.x>size.y)
		{
			xOffset =(size.x-size.y)/2;
		}
		return xOffset;
	}
	
	protected int getYOffset()
	{
		Point size = getSize();
		int yOffset = 0;
		if(size.y>size.x)
		{
			int diameter = size.x < size.y ? size.x : size.y;
			yOffset =size.y/2 - diameter/2;
		}
		return yOffset;
	}
	
	public void drawDiagram(GC gc, int x, int y, int w, int h) 
	{
		Point size = getSize();
		
		// Removes the pointer strip and the margin from both sides, so arcs and pointers fit
		// inside the control.
		size.x = size.x - (pSize + sp) * 2 - margin * 2;
		size.y = size.y - (pSize + sp) * 2 - margin * 2;
		gc.setAntialias(SWT.ON);
		int diameter = size.x < size.y ? size.x : size.y;
		int xOffset = getXOffset();
		int yOffset = getYOffset();
		int space = pSize + sp + margin;
		
		if (wheelSegments.length == 1) 
		{ 	
			gc.setLineWidth(2);
			gc.setBackground(getColor(0));
			gc.fillOval(space + xOffset, space + yOffset, diameter, diameter);
			gc.drawOval(space + xOffset, space + yOffset, diameter, diameter);
		} 
		else 
		{
			for (int i = 0; i < pointerRegion.length; i++) 
			{
				Transform transform = new Transform(gc.getDevice());
				gc.setBackground(getColor(nextIndex(i)));
				
				gc.setLineWidth(2);
			
				// SWT measures arcs in degrees counter-clockwise from three o'clock, so the angles
				// are shifted by 90° and negated. Boundary 0 rad maps to 90° (twelve o'clock), and
				// the negative arc sweeps clockwise.
				double startAngle = -Math.round(Math.toDegrees(wheelSegments[i].getAlpha() - Math.PI / 2));
				double arcAngle = -Math.round(Math.toDegrees(
						calcArcAngle(wheelSegments[i].getAlpha(), wheelSegments[nextIndex(i)].getAlpha())));
		
				gc.fillArc(space + xOffset, space + yOffset, diameter, diameter, (int)startAngle, (int)arcAngle);
				
				gc.drawArc(space + xOffset, space + yOffset, diameter, diameter, (int)startAngle, (int)arcAngle);
		
				
				gc.setBackground(black);
				transform.translate((float) (Math.sin(wheelSegments[i].getAlpha()) * (diameter / 2 + sp) + diameter / 2 + space + xOffset), 
							(float) (-Math.cos(wheelSegments[i].getAlpha()) * (diameter / 2 + sp) + diameter / 2 + space + yOffset));
				double a = Math.toDegrees(wheelSegments[i].getAlpha());
				if (a != Double.NaN) 
				{
					// Rotating by the boundary angle plus 180° puts the triangle's base outside
					// the rim with its apex pointing at the centre.
					transform.rotate((float) a + 180);
				} 
				
				
				gc.drawLine((diameter / 2) + xOffset+space, 
						(diameter / 2) + yOffset+space, 
						(int)Math.round(Math.sin(wheelSegments[i].getAlpha()) * (diameter / 2 + sp) + xOffset + (diameter / 2) + space), 
						(int)Math.round(-Math.cos(wheelSegments[i].getAlpha()) * (diameter / 2 + sp) + yOffset + (diameter / 2) + space));
				
				float[] floatTransfPolygon;
				floatTransfPolygon = toFloat(pointerPolygon);
				transform.transform(floatTransfPolygon);
				// Regions are rebuilt on every paint, and the old one is disposed first; mouseDown
				// hit-tests only these regions, so pointers react only after a paint.
				if (pointerRegion[i] != null) 
				{
					pointerRegion[i].dispose();
				}
				pointerRegion[i] = new Region();
				int[] intTransfPolygon = toInt(floatTransfPolygon);
				pointerRegion[i].add(intTransfPolygon);
				gc.fillPolygon(intTransfPolygon);
				
				transform.dispose();
			}
			if (text != null) {
				gc.setTransform(null);
				gc.setBackground(white);
				gc.drawText(text, textX, textY);
			}
		}
	}

	/**
	 * Keys are segment names, so segments with the same name overwrite each other's entry.
	 */
	public Map<String, Double> getResultMap() 
	{
		HashMap<String, Double> resultMap = new HashMap<String, Double>();
		for (int i = 0; i < wheelSegments.length; i++) 
		{
			double angle = calcArcAngle(wheelSegments[prevIndex(i)].getAlpha(), wheelSegments[i].getAlpha());
			double p = calculateProbability(angle);
			// Rounds to two decimals, e.g. 0.3333 becomes 0.33.
			p = Math.round(p*100.0)/100.0;
			resultMap.put(wheelSegments[i].getName(), p);
		}
		return resultMap;
	}

	protected double calculateProbability(double angle) 
	{
		return angle / (2 * Math.PI);
	}

	protected float[] toFloat(int[] array) 
	{
		float[] result = new float[array.length];
		for (int i = 0; i < array.length; i++) 
		{
			result[i] = (float) array[i];
		}
		return result;
	}

	protected int[] toInt(float[] array) 
	{ 	
		int[] result = new int[array.length];
		for (int i = 0; i < array.length; i++) 
		{
			result[i] = Math.round(array[i]);
		}
		return result;
	}

	/**
	 * Chooses which drag routine mouseMove runs: keep-proportions or single-boundary.
	 */
	public void setKeepProportions(boolean keepProportions) 
	{
		this.keepProportions = keepProportions;
	}
	
	public boolean isKeepProportions() 
	{
		return keepProportions;
	}

}
