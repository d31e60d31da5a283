package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.util.math.BitVect32;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * Base utility for putting threshold points found on a 2D grid into the order in which they form a connected line.
 * The ordering is based wholly on the location of the points, picking the most likely continuation when several
 * neighbouring points are near enough to be ambiguous.
 */
public class ThresholdLineFixer {
    /**
     * Multiplies the grid cell diagonal used as the neighbour radius. A factor just above 1 keeps
     * points exactly one diagonal apart as neighbours.
     */
    static final double
            OUTLIER_FACTOR = 1.0001           // used to toss outlier first thresholds
            ;
    final double
            low1, low2,
            high1, high2;
    final int rows, cols;

    // the finder supplying the bounds and grid of the plot
    ThresholdFinder2D thresholdFinder;

    /**
     * Constructor taking the bounds and grid size from the given finder.
     *
     * @param thresholdFinder parent finder
     */
    ThresholdLineFixer(ThresholdFinder2D thresholdFinder) {
        this.thresholdFinder = thresholdFinder;
        low1 = thresholdFinder.low(0);
        low2 = thresholdFinder.low(1);
        high1 = thresholdFinder.high(0);
        high2 = thresholdFinder.high(1);
        // Grid points per axis are one more than the intervals, since both end points count. rows
        // and cols must each be at least 2 for the interval divisions in the sort methods.
        rows = thresholdFinder.intervals(0) + 1;
        cols = thresholdFinder.intervals(1) + 1;
    }

    /**
     * Determines which of the four plot edges a point lies on.
     *
     * @param t the threshold to test, may be null
     * @return the edge of the point, or noEdge
     */
    ThresholdList.Edge tlf_WhichEdge( Threshold t ) {
        if ( t == null ) return ThresholdList.Edge.noEdge;
        // The x bounds are tested first, so a point in a corner of the plot is reported as
        // leftEdge or rightEdge, never as bottomEdge or topEdge.
        if ( MathUtils.veryClose(t.x, low1) )   return ThresholdList.Edge.leftEdge;
        if ( MathUtils.veryClose(t.x, high1) )  return ThresholdList.Edge.rightEdge;
        if ( MathUtils.veryClose(t.y, low2) )   return ThresholdList.Edge.bottomEdge;
        if ( MathUtils.veryClose(t.y, high2) )  return ThresholdList.Edge.topEdge;
        return ThresholdList.Edge.noEdge;
    }

    public static void debugPrintThreshList(String phase, ThresholdList list) {
    }

    // distance between two thresholds in grid units
    double PointDist(Threshold t1, Threshold t2) {
        // Distances are taken after XtoCol and YtoRow, so they are in grid units and comparable
        // with the cell diagonal used as minDist.
        double dx = thresholdFinder.XtoCol(t1.x);
        double dy = thresholdFinder.YtoRow(t1.y);
        double dx2 = thresholdFinder.XtoCol(t2.x);
        double dy2 = thresholdFinder.YtoRow(t2.y);
        dx -= dx2;
        dy -= dy2;
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Picks the starting point among several points found on the same edge.
     *
     * @param list all points of the line
     * @param edge an edge with more than one threshold on it
     * @return the Threshold the rest of the line should key off of
     */
    Threshold FindBestStartPoint( ThresholdList list, ThresholdList.Edge edge ) {
        Threshold tBest = null;
        for ( short i = 0; i<list.thresholds.size(); i++) {
            Threshold tTest = list.thresholds.get(i);
            if ( edge == tlf_WhichEdge(tTest) ) {    // if test point is on the edge...
                if ( tBest == null ) {  // if best point isn't set...
                    tBest = tTest;          // tTest is new best point
                } else {    // if best point is set...
                    // Left and right edges prefer the highest y, and top and bottom the highest x.
                    // On a tie the earlier point in the list stays. With no point on the edge the
                    // result is null.
                    if ( edge == ThresholdList.Edge.leftEdge  && tTest.y > tBest.y
                            || edge == ThresholdList.Edge.rightEdge && tTest.y > tBest.y
                            || edge == ThresholdList.Edge.bottomEdge && tTest.x > tBest.x
                            || edge == ThresholdList.Edge.topEdge && tTest.x > tBest.x   ) {
                        tBest = tTest;
                    }
                }
            }
        }
        return tBest;
    }

    /**
     * Find the point where the line most likely begins.
     * @param list list of all points found so far
     * @return the most likely starting point of the line
     */
    Threshold FindFirstPoint( ThresholdList list ) {
        // The list must not be empty, since with no edge points its first element is read. Single
        // points on an edge win in the order left, right, top, bottom. firstL and the like hold
        // the last point seen on that edge, which is the only one when the count is 1.
        FirstThresholds first = new FirstThresholds(list);
        // if we have only one point on an edge, start there
        if (first.leftCount == 1 )             return first.firstL;
        else if ( first.rightCount == 1 )      return first.firstR;
        else if ( first.upCount == 1 )         return first.firstU;
        else if ( first.downCount == 1 )       return first.firstD;
            // no points on any edge: start with the first point of the list
        else if ((first.leftCount + first.rightCount + first.upCount + first.downCount) == 0 )
            return list.thresholds.get(0);
        // if we have many points on the same edge, pick the best of them
        else if ( first.leftCount > 1 ) return FindBestStartPoint(list, ThresholdList.Edge.leftEdge);
        else if ( first.rightCount > 1 ) return FindBestStartPoint(list, ThresholdList.Edge.rightEdge);
        else if ( first.upCount > 1 ) return FindBestStartPoint(list, ThresholdList.Edge.topEdge);
        else if ( first.downCount > 1 ) return FindBestStartPoint(list, ThresholdList.Edge.bottomEdge);
        else return null;
    }

    /**
     * This routine checks to see if all points lie on one horizontal or vertical line and, if they do, sorts them
     * by X for a horizontal line or by Y for a vertical line.
     *
     * @param list searchspace
     * @return whether they are all colinear
     */
    boolean allPointsColinear(ThresholdList list) {
        // Fewer than three points are never treated as colinear and are left unsorted.
        if (list.thresholds.size() < 3) {
            return false;
        }
        double x_point1 = list.thresholds.get(0).x;
        double y_point1 = list.thresholds.get(0).y;
        // Exact equality is used here, not veryClose, so points that differ only by rounding fail
        // the test.
        boolean on_a_plane = (x_point1==list.thresholds.get(1).x || y_point1==list.thresholds.get(1).y);

        // first get the line we will be comparing other points to.
        boolean plane_across_x = ( y_point1 == list.thresholds.get(1).y );
        // If the first two points share a y, the line is taken as horizontal; two identical first
        // points also count as horizontal.
        for( int i = 2; on_a_plane && i < list.thresholds.size(); i++ ) {
            if ( plane_across_x ) {
                on_a_plane = ( y_point1 == list.thresholds.get(i).y );
            } else {
                on_a_plane = ( x_point1 == list.thresholds.get(i).x );
            }
        }
        if (on_a_plane) {
            // sort horizontally by x if the line runs left/right, and vertically by y if it runs up/down
            if(plane_across_x) {
                // Collections.sort is stable, so points the comparator calls equal through
                // veryClose keep their order.
                Collections.sort(list.thresholds, new X_Comparator());
            }
            else {
                Collections.sort(list.thresholds, new Y_Comparator());
            }
            return true;
        }
        return false;
    }

    void TossOutliers(ThresholdList list, double length) {
        // The small addition, in grid units, keeps a neighbour at exactly the given distance from
        // being lost to rounding.
        length += 0.0001;
        for (int i = 0; i < list.thresholds.size(); i++) {
            Threshold t1 = list.thresholds.get(i);

            // toss a point that has no close neighbor
            boolean got_close_neighbor = false;
            // Distance is symmetric, so a point that has any neighbour is never removed. The order
            // of removal therefore does not change the result.
            for (int j = 0; j < list.thresholds.size() && !got_close_neighbor; j++) {
                if (i != j) {
                    Threshold t2 = list.thresholds.get(j);
                    if (PointDist(t1, t2) <= length) {
                        got_close_neighbor = true;
                    }
                }
            }
            if (!got_close_neighbor) {
                // Stepping i back makes the loop look at the point that moved into this index.
                list.thresholds.remove(i);
                i--;
            }
        }
    }

    private class X_Comparator implements Comparator<Threshold> {
        public int compare(Threshold t1, Threshold t2) {
            // Values within veryClose compare as equal.
            if (MathUtils.veryClose (t1.x, t2.x)) {
                return 0;
            } else
                return ( t1.x < t2.x ) ? -1 : 1;
        }
    }

    private class Y_Comparator implements Comparator<Threshold> {
        public int compare(Threshold t1, Threshold t2) {
            if (MathUtils.veryClose(t1.y, t2.y)) {
                return 0;
            } else
                return ( t1.y < t2.y ) ? -1 : 1;
        }
    }

    // return angle in radians
    double getAngle(Threshold t1, Threshold t2) {
        double threshTan;
        double x_new = thresholdFinder.XtoCol(t2.x);
        double y_new = thresholdFinder.YtoRow(t2.y);
        double x = thresholdFinder.XtoCol(t1.x);
        double y = thresholdFinder.YtoRow(t1.y);
        double dx = x_new - x;
        double dy = y_new - y;
        if ( Math.abs(dx) <= 0.01 ) {    // nearly vertical
            threshTan = Math.PI/2;
        }
        else {
            threshTan = dy / dx;
            // atan returns values between -PI/2 and PI/2, so opposite directions give the same
            // angle. A step of (1, 1) and one of (-1, -1) in grid units both give PI/4.
            // Near-vertical steps always give +PI/2, whatever the sign of dy.
            threshTan = Math.atan(threshTan);
        }
        return threshTan;
    }

    /**
     * Recognizes a corner where the line turns and returns that corner point so it can be included in the line.
     * This is used for both Sensitivity and IsoContour points.
     * @param t1 a threshold
     * @param t2 the next threshold in the list
     * @param fromEdge the edge on which the threshold appears
     * @return the corner point
     */
    Threshold addCorner(Threshold t1, Threshold t2, ThresholdList.Edge fromEdge) {
        // The corner lies on the edge being left, at the end toward which t2 lies from t1. When t2
        // is level with t1 the low end is taken. With noEdge the corner is (0, 0).
        double targetX = 0.00f, targetY = 0.00f;
        ThresholdList.Edge e = ThresholdList.Edge.noEdge;
        // figure out which corner to add we need:
        // 1 -- the side we came from
        // 2 -- what direction we turned
        switch ( fromEdge ) {
            case leftEdge:
                targetX = low1;
                if ( t2.y > t1.y )     { targetY = high2; e = ThresholdList.Edge.topEdge;  }
                else                   { targetY = low2;  e = ThresholdList.Edge.bottomEdge;   }
                break;
            case rightEdge:
                targetX = high1;
                if ( t2.y > t1.y )     { targetY = high2; e = ThresholdList.Edge.topEdge;  }
                else                   { targetY = low2;  e = ThresholdList.Edge.bottomEdge;   }
                break;
            case topEdge:
                targetY = high2;
                if ( t2.x > t1.x )     { targetX = high1; e = ThresholdList.Edge.rightEdge;  }
                else                   { targetX = low1;  e = ThresholdList.Edge.leftEdge;   }
                break;
            case bottomEdge:
                targetY = low2;
                if  ( t2.x > t1.x )     { targetX = high1; e = ThresholdList.Edge.rightEdge; }
                else                    { targetX = low1; e = ThresholdList.Edge.leftEdge; }
                break;
            default:
                break;
        }
        return ThresholdList.createTempThreshold(0,0, targetX, targetY);
    }
    void CloseLoop( ThresholdList list, ThresholdList.Edge firstThreshEdge ) {
        // The list must not be empty. Corners are appended in a fixed direction for the last
        // point's edge, and the walk stops once it reaches the first point's edge. A first point
        // on no edge gets every corner of that walk. Example: a last point on the right edge and a
        // first point on the left edge add (high1, low2), then (low1, low2).
        ThresholdList.Edge second = tlf_WhichEdge(list.thresholds.get(list.thresholds.size()-1));
        if (firstThreshEdge == second) return; // first and last point on the same edge, no corners needed
        // find the appropriate sequence of corner points to add
        switch (second) {
            case leftEdge:
                list.add(0,0, low1, low2);
                if (firstThreshEdge == ThresholdList.Edge.bottomEdge) break;
                list.add(0,0, high1, low2);
                if (firstThreshEdge != ThresholdList.Edge.rightEdge)
                    list.add(0,0, high1, high2);
                break;
            case rightEdge:
                list.add(0,0, high1, low2);
                if (firstThreshEdge == ThresholdList.Edge.bottomEdge) break;
                list.add(0,0, low1, low2);
                if (firstThreshEdge == ThresholdList.Edge.leftEdge) break;
                list.add(0,0, low1, high2);
                break;
            case topEdge:
                list.add(0,0, low1, high2);
                if (firstThreshEdge == ThresholdList.Edge.leftEdge) break;
                list.add(0,0, low1, low2);
                if (firstThreshEdge == ThresholdList.Edge.bottomEdge) break;
                list.add(0,0, high1, low2);
                break;
            case bottomEdge:
                list.add(0,0, low1, low2);    // bottom left corner
                if (firstThreshEdge == ThresholdList.Edge.leftEdge) break;
                list.add(0,0, low1, high2);
                if (firstThreshEdge == ThresholdList.Edge.topEdge) break;
                list.add(0,0, high1, high2);
                break;
        }
    }

    // determine if the second point lies between the first and third points in both x and y
    static boolean ThresholdBetweenXY(Threshold t1, Threshold t2, Threshold t3) {
        if (t1 == null || t2 == null || t3 == null)
            return false;
        // Each product is zero or negative when t2 lies between the other two in that dimension,
        // end points included. Example: t1=(0,0), t2=(1,2), t3=(3,3) gives (1)(-2) and (2)(-1),
        // both negative, so the result is true.
        double x_22 = t2.x - t1.x;
        double y_22 = t2.y - t1.y;
        double x_23 = t2.x - t3.x;
        double y_23 = t2.y - t3.y;
        // opposite (or zero) differences in each dimension mean t2 is between t1 and t3
        return (x_22 * x_23 <= 0 && y_22 * y_23 <= 0);
    }
    // are the three points on one line?
    static boolean ThresholdOnLine(Threshold t1, Threshold t2, Threshold t3) {
        return MathUtils.veryClose((t2.x - t1.x) * (t3.y - t2.y), (t2.y - t1.y) * (t3.x - t2.x));
    }

    // is point t2 on the line segment from t1 to t3 (the range is checked by x only)
    static boolean ThresholdOnLineSegment(Threshold t1, Threshold t2, Threshold t3) {
        // Only x is range-checked, so for a vertical segment every point on the line passes.
        // ThresholdIntersect rejects vertical segments before it relies on this.
        return ThresholdOnLine(t1, t2, t3) && ((t1.x - t2.x) * (t2.x - t3.x) >= 0);
    }

    /**
     * Measured in plot units, unlike PointDist, which works in grid units.
     */
    static double ThresholdDist(Threshold t1, Threshold t2) {
        return Math.sqrt(Math.pow(t1.x - t2.x, 2) + Math.pow(t1.y - t2.y, 2));
    }

    // looks at the four points ending at index next to see if they fold back on themselves.  folding is defined
    // by which earlier point is closest to the next one.
    static boolean isFolding( ThresholdList list, ThreshLineFixerSensAn fixer, int next ) {
        // Example away from the edges: t0=(0,0), t1=(1,0), t2=(2,0), t3=(1.5,0.5) folds. t3 is
        // about 1.58 from t0 and 0.71 from t1, and 1.58 is within the distance 2 from t0 to t2.
        // With t3=(3,0) there is no fold, since 3 exceeds 2.
        if (next < 3 || next >= list.thresholds.size()) return false;
        Threshold t0 = list.thresholds.get(next-3),
                t1 = list.thresholds.get(next-2),
                t2 = list.thresholds.get(next-1),
                t3 = list.thresholds.get(next);
        // points running along an edge or around a corner are not a fold
        if(fixer.OnSameEdge(t1, t2) && (!fixer.OnSameEdge(t0, t1)
                || !fixer.OnSameEdge(t0, t2) && (fixer.OnCornerEdge(t0) && fixer.OnCornerEdge(t1)
                || fixer.OnCornerEdge(t2) && !fixer.OnCornerEdge(t1)))) {
            return false;
        }
        // If the first point is farther from the next point than the second point.
        return (ThresholdDist(t0, t3) > ThresholdDist(t1, t3) && ThresholdDist(t0, t3) <= ThresholdDist(t0,t2));
    }

    // do the segments t1-t2 and t3-t4 intersect?  vertical segments are treated as not intersecting.
    static boolean ThresholdIntersect(Threshold t1, Threshold t2, Threshold t3, Threshold t4) {
        double diffX1 = t1.x - t2.x;
        double diffY1 = t1.y - t2.y;
        double diffX3 = t3.x - t4.x;
        double diffY3 = t3.y - t4.y;

        // Rejecting near-vertical segments keeps the slope divisions below from dividing by zero.
        if (MathUtils.veryClose(diffX1,0.0) || MathUtils.veryClose(diffX3,0.0))
            return false;
        // get slopes
        double slope12 = diffY1 / diffX1;
        double slope34 = diffY3 / diffX3;
        // use y=mx+b to find where the lines intersect, then check that the intersection point is part of
        // both line segments
        double x_intersect = (((slope12 * t1.x) - (slope34 * t3.x) + t3.y - t1.y) / (slope12 - slope34));
        // The y of the intersection comes from the first line's equation through t1.
        Threshold tx = ThresholdList.createTempThreshold(0,0,x_intersect, slope12 * (x_intersect - t1.x) + t1.y);
        if (ThresholdOnLineSegment(t1, tx, t2) && ThresholdOnLineSegment(t3, tx, t4)) {
            return true;
        } else
            return false;
    }


    // Return true if two segments of the line cross each other or the line folds back on itself.
    static boolean CleanupLineAndFindFolding( ThresholdList list, ThreshLineFixerSensAn fixer, int diffX, int diffY) {
        int len = list.thresholds.size();
        if (len < 4)    // three points or less will never fold
            return false;

        // find cases where two segments in the line cross each other
        boolean notFoundIntersect = true;
        for(int t1 = 0; t1<len-3; ++t1) {
            Threshold point1 = list.thresholds.get(t1), point2 = list.thresholds.get(t1 + 1);
            // t2 starts two segments after t1, so segments that share an end point are never
            // compared.
            for(int t2 = t1+2; t2<len-1; ++t2) {
                Threshold point3 = list.thresholds.get(t2),
                        point4 = list.thresholds.get(t2+1);
                if ( ThresholdIntersect( point1, point2, point3, point4 ) ) {
                    // Pushing both indices to their limits ends both loops after the first
                    // crossing found.
                    t1 = len - 3;
                    t2 = len - 1;
                    notFoundIntersect = false;
                }
            }
        }

        if (!notFoundIntersect) return true;

        int startLen = list.thresholds.size();
        // find folds
        for (int i = 3; i < startLen; i++) {
            if ( isFolding( list, fixer, i)) {
                return true;
            }
        }
        return false;
    }

    // line fixer for sensitivity analysis
    static public final class ThreshLineFixerSensAn extends ThresholdLineFixer {
        public ThreshLineFixerSensAn(ThresholdFinder2D thresholdFinder2D) {
            super(thresholdFinder2D);
        }

        boolean OnSameEdge( Threshold t1, Threshold t2 ) {
            return !whichSameEdge(t1,t2).equals(ThresholdList.Edge.noEdge);
        }

        boolean OnCornerEdge( Threshold t ) {
            return !CornerEdge(t).equals(ThresholdList.Edge.noEdge);
        }

        /**
         * A corner point matches two edges here, and the x edges are tested first. So two corner
         * points at low1 give leftEdge, not bottomEdge or topEdge. A null on either side gives
         * noEdge.
         */
        private ThresholdList.Edge whichSameEdge( Threshold t1, Threshold t2 ) {
            if ((t1!=null)&&(t2!=null)) {
                if (MathUtils.veryClose(t1.x,low1) && MathUtils.veryClose(t2.x, low1))
                    return ThresholdList.Edge.leftEdge;
                else if (MathUtils.veryClose(t1.x,high1) && MathUtils.veryClose(t2.x, high1))
                    return ThresholdList.Edge.rightEdge;
                else if (MathUtils.veryClose(t1.y,low2) && MathUtils.veryClose(t2.y, low2))
                    return ThresholdList.Edge.bottomEdge;
                else if (MathUtils.veryClose(t1.y,high2) && MathUtils.veryClose(t2.y, high2))
                    return ThresholdList.Edge.topEdge;
                else
                    return ThresholdList.Edge.noEdge;
            } else
                return ThresholdList.Edge.noEdge;
        }

        ThresholdList.Edge CornerEdge( Threshold t ) {
            // t is not checked for null here.
            if (MathUtils.veryClose (t.x, low1) && MathUtils.veryClose (t.y, low2))
                return ThresholdList.Edge.bottomLeftCorner;
            else if (MathUtils.veryClose (t.x, high1) && MathUtils.veryClose (t.y, low2))
                return ThresholdList.Edge.bottomRightCorner;
            else if (MathUtils.veryClose (t.x, high1) && MathUtils.veryClose (t.y, high2))
                return ThresholdList.Edge.topRightCorner;
            else if (MathUtils.veryClose (t.x, low1) && MathUtils.veryClose (t.y, high2))
                return ThresholdList.Edge.topLeftCorner;
            else
                return ThresholdList.Edge.noEdge;
        }

        /**
         * Sort a ThresholdList into the interconnected order it seems to be supposed to be in and close the loop
         * along the plot edges.
         *
         * @param list the thresholds of the line
         * @param vect sensitivity flags
         */
        public void fixThreshLine(ThresholdList list, BitVect32 vect ) {
            ThresholdList.Edge firstThreshEdge = sortLinePoints( list, vect );
            debugPrintThreshList("FixThreshLine a",list);
            if (list.thresholds.size() > 0)
                CloseLoop(list, firstThreshEdge);
            debugPrintThreshList("FixThreshLine b",list);
        }

        /**
         * Sort a threshold set into line order for Sensitivity.
         *
         * @param sens2List list of thresholds prior to final order
         * @param vect sensitivity flags
         * @return the edge of the first point of the line
         */
        public ThresholdList.Edge sortLinePoints(ThresholdList sens2List, BitVect32 vect ) {
            // One grid interval on each axis, in plot units.
            double xInterval = (high1 - low1) / (cols -1);
            double yInterval = (high2 - low2) / (rows -1);

            // how near the thresholds need to be to each other: the diagonal of one grid cell,
            // slightly widened to account for rounding of values
            double wiVal = PointDist(
                    ThresholdList.createTempThreshold(0,0, low1, low2),
                    ThresholdList.createTempThreshold(0,0, low1+xInterval, low2+yInterval)
            );

            // minDist serves both as the outlier radius and as the limit beyond which a next point
            // counts as far away.
            double minDist = wiVal * ThresholdLineFixer.OUTLIER_FACTOR;    // toss first thresholds that are too far from the others

            // Fold handling in the loop below only runs when the caller sets s2_resortFoldedNow.
            boolean detectFolds = vect.hasValue(ThresholdList.Sens2Flags.s2_resortFoldedNow);
            ThresholdList.Edge firstThreshEdge = ThresholdList.Edge.noEdge;

            // Outliers are only tossed when there are more than two points.
            if ( sens2List.thresholds.size() > 2 ) {
                TossOutliers(sens2List, minDist);            // toss any thresholds which are not adjacent to some other point
            }
            if ( sens2List.thresholds.size() == 0 )
                return firstThreshEdge;
            // points on one straight line are already sorted
            if ( allPointsColinear(sens2List) ) {
                firstThreshEdge = tlf_WhichEdge(sens2List.thresholds.get(0));
                return firstThreshEdge;
            }

            // Find the point on the line most likely to start the path.  Then I can start forming a line and use
            // the points that follow to flush out the remaining line.
            Threshold t1 = FindFirstPoint(sens2List);
            if ( t1 == null )
                return firstThreshEdge;
            firstThreshEdge = tlf_WhichEdge(t1);

            // The start point is moved to index 0, so the walk below begins from it.
            sens2List.movePointUp(t1, 0);
            double origX = t1.x, origY = t1.y;

            Threshold t11 = null;    // the previous point of the line
            ThresholdList.Edge last_newEdge = firstThreshEdge, newEdge;
            double sameEdgeDist, otherEdgeDist, x, y;
            Threshold sameEdgeClosestThreshold, otherEdgeClosestThreshold;
            Threshold tt;
            // Each step fixes the point at i + 1 from those after i. The last point has no
            // successor to choose.
            for (int i = 0; i < sens2List.thresholds.size() - 1; i++) {
                t1 = sens2List.thresholds.get(i);
                sameEdgeDist = -1;
                // The null checks make the first candidate win, whatever these starting values.
                otherEdgeDist = 100;
                sameEdgeClosestThreshold = null;      // cur point can never be set as closest to self
                otherEdgeClosestThreshold = null;
                for (int j = i + 1; j <  sens2List.thresholds.size(); ++j) {
                    Threshold t2 = sens2List.thresholds.get(j);
                    x = PointDist(t1, t2);
                    if( OnSameEdge(t1, t2) ) {	// same edge
                        // find closest point on edge
                        if (sameEdgeClosestThreshold == null || x < sameEdgeDist) {
                            sameEdgeDist = x;
                            sameEdgeClosestThreshold = t2;
                        }
                    } else {
                        boolean adjustedDist = false;
                        if ( (otherEdgeClosestThreshold == null) || PointDist( t1, t2 ) < otherEdgeDist ) {
                            sens2List.movePointUp(t2, i + 1);
                            adjustedDist = true;
                        }

                        // when resorting folded lines, prefer the continuation that keeps the direction from the
                        // previous point
                        if( detectFolds && otherEdgeClosestThreshold != null && t11 != null && !OnSameEdge(t1, t11) ) {
                            // get angles
                            double angPrev = getAngle(t11, t1);
                            // Angles are compared only when t1 was reached from a point not on its
                            // edge. Of two candidates that both lie ahead of t1, the one whose
                            // direction is closer to the step from t11 is kept.
                            double angOldCont = getAngle(t1, otherEdgeClosestThreshold);
                            double angNewCont = getAngle(t1, t2);

                            // This branch covers a nearer new candidate that is not on the way to
                            // the old one. The next branch covers a farther new candidate where
                            // the old one is not on the way to it.
                            if ((PointDist( t1, t2 ) < otherEdgeDist)
                                    && ThresholdBetweenXY(t11, t1, t2)
                                    && ThresholdBetweenXY(t11, t1, otherEdgeClosestThreshold)
                                    && !ThresholdBetweenXY(t1, t2, otherEdgeClosestThreshold)) {
                                adjustedDist = true;
                                // if the old continuation has the better angle from t11, keep it
                                if( Math.abs(angPrev - angOldCont) < Math.abs(angPrev - angNewCont) ) {
                                    adjustedDist = false;
                                    sens2List.movePointUp(otherEdgeClosestThreshold, i + 1);
                                }
                            } else if( PointDist( t1, t2 ) > otherEdgeDist
                                    && ThresholdBetweenXY(t11, t1, t2)
                                    && ThresholdBetweenXY(t11, t1, otherEdgeClosestThreshold)
                                    && !ThresholdBetweenXY(t1, otherEdgeClosestThreshold, t2)) {
                                // if new point has better angle from t11 replace old point with new
                                if( Math.abs(angPrev - angOldCont) > Math.abs(angPrev - angNewCont) ) {
                                    sens2List.movePointUp(t2, i + 1);
                                    adjustedDist = true;
                                }

                            }

                        }
                        if (adjustedDist) {
                            otherEdgeDist = PointDist(t1, t2);
                            otherEdgeClosestThreshold = t2;
                        }
                    }
                }
                // we have the closest same edge point and other edge point
                // compare their distances from t1 to see which is closer
                if ( otherEdgeClosestThreshold != null ) {
                    newEdge = tlf_WhichEdge(otherEdgeClosestThreshold);
                } else {
                    newEdge = ThresholdList.Edge.noEdge;      	// can happen at end of list
                }

                // use the same edge point unless this is the first point, the other edge point is near enough
                // and the same edge point is farther away
                if ( sameEdgeClosestThreshold != null && ( i > 0 || otherEdgeDist > minDist || ( sameEdgeDist <= otherEdgeDist) ) ) {
                    // This only happens when the other edge point lies on a different edge from
                    // the same edge point. Both are placed tentatively so the fold test can see
                    // them in order.
                    if( detectFolds && otherEdgeClosestThreshold != null && newEdge != tlf_WhichEdge(sameEdgeClosestThreshold) ) {
                        // drop the same edge point if taking it makes the line fold
                        sens2List.movePointUp(sameEdgeClosestThreshold, i + 1);
                        sens2List.movePointUp(otherEdgeClosestThreshold, i + 2);
                        // isFolding looks at the four points ending at i + 2 and needs that index
                        // to be at least 3. So at the first step the same edge point is never
                        // dropped here.
                        if( isFolding( sens2List, this, i + 2 )) {
                            sameEdgeClosestThreshold = null;
                        }
                    }
                    if ( sameEdgeClosestThreshold != null ) {
                        otherEdgeDist = sameEdgeDist;
                        otherEdgeClosestThreshold = sameEdgeClosestThreshold;
                        newEdge = tlf_WhichEdge(otherEdgeClosestThreshold);
                    }
                }
                // At the first step a corner is only considered for lists of fewer than four
                // points.
                if ( last_newEdge != ThresholdList.Edge.noEdge
                        && otherEdgeClosestThreshold != null && otherEdgeClosestThreshold != sameEdgeClosestThreshold     // never add a corner in front of a point on the path.
                        && (otherEdgeDist > minDist || newEdge != last_newEdge)       // the next point is far away or on another edge
                        && (i > 0 || sens2List.thresholds.size() < 4)
                ) {
                    tt = addCorner(t1, otherEdgeClosestThreshold, last_newEdge);
                    // if the corner point is the closest point, use it
                    if ( (PointDist(t1, tt) < otherEdgeDist)
                            || ((otherEdgeDist > minDist) && (sameEdgeClosestThreshold == null))
                            ) {
                        // The corner is also taken when the next point is farther than a cell
                        // diagonal and no same edge point exists, even if the corner is farther
                        // still.
                        otherEdgeClosestThreshold = tt;
                        newEdge = last_newEdge;
                    }
                }

                if (otherEdgeClosestThreshold != null) {   // use best continuation
                    sens2List.movePointUp(otherEdgeClosestThreshold,i + 1);
                    x = otherEdgeClosestThreshold.x;
                    y = otherEdgeClosestThreshold.y;
                    getAngle(t1, otherEdgeClosestThreshold);
                }
                t11 = t1;
                last_newEdge = newEdge;
            }
            // if the line crosses or folds on itself, resort it once more
            boolean seenFoldedLine = vect.hasValue(ThresholdList.Sens2Flags.s2_favorSameDir)
                    && CleanupLineAndFindFolding(sens2List, this, (int)xInterval, (int)yInterval);
            // The nested sort gets a new flag set, not vect, so it checks for folding again only
            // if that set has s2_favorSameDir. s2_resortFoldedNow is written to the new set, so
            // the nested sort handles folds.
            if ( seenFoldedLine ) {
                BitVect32 flagNew = new BitVect32(ThresholdList.Sens2Flags.SIZE);
                flagNew.setHasValue(ThresholdList.Sens2Flags.s2_resortFoldedNow, true);
                firstThreshEdge = sortLinePoints(sens2List, flagNew);
            }
            return firstThreshEdge;
        }
    }

    static final class ThreshLineFixerIso extends ThresholdLineFixer {

        ThreshLineFixerIso(ThresholdFinder2D thresholdFinder2D) {
            super(thresholdFinder2D);
        }

        /**
         * True if both thresholds are on the same edge
         * @param isoThreshold a threshold on the line
         * @param p2 another point
         * @return whether both points are on the same edge
         */
        boolean OnSameEdge( Threshold isoThreshold, Threshold p2 ) {
            // Corner points report leftEdge or rightEdge from tlf_WhichEdge. So, unlike
            // whichSameEdge in the sensitivity fixer, a corner and a point on the bottom or top
            // edge never count as the same edge here. Both sides of & are always evaluated.
            return tlf_WhichEdge(isoThreshold) != ThresholdList.Edge.noEdge & (tlf_WhichEdge(isoThreshold) == tlf_WhichEdge(p2));
        }

        /**
         * Sort a ThresholdList into the interconnected order it seems to be supposed to be in and close the loop
         * along the plot edges.
         *
         * @param list the iso list to sort
         */
        void FixThreshLine(ThresholdList list) {
            ThresholdList.Edge firstThreshEdge = SortLinePoints( list);
            debugPrintThreshList("FixThreshLine a",list);
            CloseLoop(list,firstThreshEdge);
            debugPrintThreshList("FixThreshLine b",list);
        }

        /**
         * Sort a threshold set into line order for IsoThresholds.
         *
         * @param isoPoints list of thresholds prior to final order
         * @return the edge of the first point of the line
         */
        ThresholdList.Edge SortLinePoints(ThresholdList isoPoints ) {
            double xInterval = (high1 - low1) / (cols -1);
            double yInterval = (high2 - low2) / (rows -1);

            // how near the thresholds need to be to each other: the diagonal of one grid cell,
            // slightly widened to account for rounding of values
            double wiVal = PointDist(
                    ThresholdList.createTempThreshold(0,0, low1, low2),
                    ThresholdList.createTempThreshold(0,0, low1+xInterval, low2+yInterval)
            );

            double minDist = wiVal * ThresholdLineFixer.OUTLIER_FACTOR;    // toss first thresholds that are too far from the others
            ThresholdList.Edge firstThreshEdge = ThresholdList.Edge.noEdge;

            if ( isoPoints.thresholds.size() > 2 ) {
                TossOutliers(isoPoints, minDist);            // toss any thresholds which are not adjacent to some other point
            }
            // points on one straight line are already sorted
            if ( allPointsColinear(isoPoints) ) {
                firstThreshEdge = tlf_WhichEdge(isoPoints.thresholds.get(0));
                return firstThreshEdge;
            }

            // Find the point on the line most likely to start the path.  Then I can start forming a line and use
            // the points that follow to flush out the remaining line.
            Threshold t1 = FindFirstPoint(isoPoints);
            if ( t1 == null )
                return firstThreshEdge;
            firstThreshEdge = tlf_WhichEdge(t1);

            isoPoints.movePointUp(t1, 0);
            double origX = t1.x, origY = t1.y;

            ThresholdList.Edge last_newEdge = firstThreshEdge, newEdge;
            double sameEdgeDist, otherEdgeDist, x, y;
            Threshold sameEdgeClosestThreshold, otherEdgeClosestThreshold;
            Threshold tt;
            for (int i = 0; i < isoPoints.thresholds.size() - 1; i++) {
                t1 = isoPoints.thresholds.get(i);
                sameEdgeDist = -1;
                otherEdgeDist = 100;
                sameEdgeClosestThreshold = null;      // cur point can never be set as closest to self
                otherEdgeClosestThreshold = null;
                for (int j = i + 1; j <  isoPoints.thresholds.size(); ++j) {
                    Threshold t2 = isoPoints.thresholds.get(j);
                    x = PointDist(t1, t2);
                    if( OnSameEdge(t1, t2) ) {	// same edge
                        // find closest point on edge
                        if (sameEdgeClosestThreshold == null || x < sameEdgeDist) {
                            sameEdgeDist = x;
                            sameEdgeClosestThreshold = t2;
                        }
                    } else {
                        if ( (otherEdgeClosestThreshold == null) || PointDist( t1, t2 ) < otherEdgeDist ) {
                            otherEdgeDist = PointDist(t1, t2);
                            otherEdgeClosestThreshold = t2;
                        }
                    }
                }
                // we have the closest same edge point and other edge point
                // compare their distances from t1 to see which is closer
                if ( otherEdgeClosestThreshold != null ) {
                    newEdge = tlf_WhichEdge(otherEdgeClosestThreshold);
                } else {
                    newEdge = ThresholdList.Edge.noEdge;      	// can happen at end of list
                }

                // use the same edge point unless this is the first point, the other edge point is near enough
                // and the same edge point is farther away
                if ( sameEdgeClosestThreshold != null && ( i > 0 || otherEdgeDist > minDist || ( sameEdgeDist <= otherEdgeDist) ) ) {
                    otherEdgeDist = sameEdgeDist;
                    otherEdgeClosestThreshold = sameEdgeClosestThreshold;
                    // Unlike the sensitivity sort, the edge carried forward stays the previous one
                    // rather than being read from the chosen point.
                    newEdge = last_newEdge;
                }
                if ( last_newEdge != ThresholdList.Edge.noEdge
                        && otherEdgeClosestThreshold != null && otherEdgeClosestThreshold != sameEdgeClosestThreshold     // never add a corner in front of a point on the path.
                        && (otherEdgeDist > minDist || newEdge != last_newEdge)       // the next point is far away or on another edge
                ) {
                    tt = addCorner(t1, otherEdgeClosestThreshold, last_newEdge);
                    // if the corner point is the closest point, use it
                    if ( PointDist(t1, tt) < otherEdgeDist ) {
                        otherEdgeClosestThreshold = tt;
                        newEdge = last_newEdge;
                    }
                }

                if (otherEdgeClosestThreshold != null) {   // use best continuation
                    isoPoints.movePointUp(otherEdgeClosestThreshold,i + 1);
                    x = otherEdgeClosestThreshold.x;
                    y = otherEdgeClosestThreshold.y;
                    getAngle(t1, otherEdgeClosestThreshold);
                }
                last_newEdge = newEdge;
            }
            return firstThreshEdge;
        }
    }

    private final class FirstThresholds {
        short leftCount, rightCount, upCount, downCount;
        Threshold firstL, firstR, firstU, firstD;

        public FirstThresholds(ThresholdList list) {
            // Points in plot corners count toward leftCount or rightCount only, as tlf_WhichEdge
            // reports them.
            leftCount = CountPointsOnEdge( list, ThresholdList.Edge.leftEdge );
            rightCount = CountPointsOnEdge( list, ThresholdList.Edge.rightEdge );
            upCount = CountPointsOnEdge( list, ThresholdList.Edge.topEdge );
            downCount = CountPointsOnEdge( list, ThresholdList.Edge.bottomEdge );
        }

        short CountPointsOnEdge( ThresholdList list, ThresholdList.Edge edge ) {
            Threshold t2;
            short counter = 0;
            for ( short i = 0; i<list.thresholds.size(); i++ ) {
                t2 = list.thresholds.get(i);
                if ( edge == tlf_WhichEdge(t2) ) {
                    counter++;
                    // keep track of a point on this edge
                    switch (edge) {
                        // Each field ends up holding the last point found on that edge, not the
                        // first.
                        case leftEdge:       firstL = t2;   break;
                        case rightEdge:      firstR = t2;   break;
                        case topEdge:        firstU = t2;   break;
                        case bottomEdge:     firstD = t2;   break;
                        default: ;
                    }
                }
            }
            return counter;
        }
    }

}
