/*
 * Lays out state nodes evenly on the vertices of a regular polygon and redraws self-loop arcs
 * around their state, with undo restoring the previous layout. The constructor captures each
 * node's constraints and a copy of each arc's bendpoints. Execute records the old locations, moves
 * the nodes and clears every arc's bendpoints, and undo puts both back. Nodes and rectangles are
 * matched by list index, as are connections and saved bendpoints, so undo needs execute to have
 * run first.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.util.RegularPolygonCalculator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AutoArrangeCommand extends Command {

	private final List<NodeView> nodes;
	private final List<ConnectionView> connections;
	private final List<Rectangle> statesConstraints;
	private final List<List<Point>> oldBendpoints;
	private List<Point> oldStatesVertices;

	private static final int DESIRED_SIDE = 200;

	public AutoArrangeCommand(List<NodeView> states, List<ConnectionView> arcs) {
		super("Auto Arrange");
		nodes = states;
		connections = arcs;
		statesConstraints = new ArrayList<Rectangle>();
		for (NodeView s : states) {
			statesConstraints.add(s.getConstraints());
		}

		oldBendpoints = new ArrayList<List<Point>>();
		for (ConnectionView a : arcs) {
			List<Point> b = new ArrayList<Point>();
			for (Iterator<?> it = a.getBendpoints().iterator(); it.hasNext();) {
				Point p = (Point) it.next();
				b.add(p.getCopy());
			}
			oldBendpoints.add(b);
		}
	}

	@Override
	public boolean canExecute() {
		return !statesConstraints.isEmpty();
	}

	public void execute() {
		oldStatesVertices = new ArrayList<Point>();
		for (Rectangle s : statesConstraints)
			oldStatesVertices.add(s.getLocation());
				
		// Radius of a regular n-gon whose side is DESIRED_SIDE: for 4 states, 200 / (2 * sin(pi /
		// 4)) = 141; a single state gets radius 0.
		int radius = statesConstraints.size() > 1 ? (int) (DESIRED_SIDE / (2 * Math.sin(Math.PI / statesConstraints.size()))) : 0;
		Point center = new PrecisionPoint(radius + 50, radius + 50);
		int stateSize = statesConstraints.get(0).width;
		// True for widths of 15 or more; a width of 20 shifts the center right by 14, from (191,
		// 191) to (205, 191) for 4 states.
		if ((stateSize * 0.7 + 30) > 40) {
			center = center.getTranslated((int) (stateSize * 0.7), 0);
		}
		RegularPolygonCalculator p = new RegularPolygonCalculator(center, radius, statesConstraints.size());
		int point = 0;
		for (Rectangle s : statesConstraints) {
			nodes.get(point).setConstraints(new Rectangle(p.getVertex(point).x, p.getVertex(point).y,
					s.width, s.height));
			point++;
		}
		point = 0;
		for (ConnectionView a : connections) {
			// Arcs that are not self-loops are left with no bendpoints, so they draw straight.
			while (a.getBendpoints().size() > 0)
				a.getBendpoints().remove(0);

			if (a.getSource() == a.getTarget()) {
				List<Point> b = new ArrayList<Point>();
				Rectangle r = a.getSource().getConstraints();
				// Keeps the direction from the state center to the loop's first old bendpoint; a
				// self-loop with no saved bendpoints makes this get(0) throw.
				Point t = oldBendpoints.get(point).get(0);
				Point c = r.getCenter();
				double alpha = Math.atan2(t.y - c.y, t.x - c.x);
				int i = r.width;
				int j = r.height;
				// Three bendpoints at angles alpha - 0.3, alpha and alpha + 0.3, the middle one
				// further out, so the loop bulges in the old direction.
				b.add(new AbsoluteBendpoint(c.getTranslated((int) (Math.cos(alpha - 0.3) * (0.5 * i + 30)),
						(int) (Math.sin(alpha - 0.3) * (0.5 * j + 30)))));
				b.add(new AbsoluteBendpoint(c.getTranslated((int) (Math.cos(alpha) * (0.7 * i + 30)), (int) (Math.sin(alpha)
						* (0.7 * j + 30)))));
				b.add(new AbsoluteBendpoint(c.getTranslated((int) (Math.cos(alpha + 0.3) * (0.5 * i + 30)),
						(int) (Math.sin(alpha + 0.3) * (0.5 * j + 30)))));
				a.getBendpoints().addAll(b);
			}
			point++;
		}
	}

	@Override
	public void undo() {
		int point = 0;
		for (NodeView s : nodes) {
			s.setConstraints(new Rectangle(oldStatesVertices.get(point).x, oldStatesVertices.get(point).y, s
					.getConstraints().width, s.getConstraints().height));
			point++;
		}
		point = 0;
		for (ConnectionView a : connections) {
			while (a.getBendpoints().size() > 0)
				a.getBendpoints().remove(0);
			a.getBendpoints().addAll(oldBendpoints.get(point));
			point++;
		}
	}

}
