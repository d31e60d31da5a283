/*
 * Orders the scattered threshold points of a two-dimensional sensitivity plot into one line that
 * runs along and around the plot bounds, low1..high1 in x and low2..high2 in y. sortLinePoints
 * turns one diagonal grid step into a distance tolerance and drops points that have no neighbour
 * within it. sortLinePoints_Internal then picks a start point on an edge and orders the rest by
 * nearest neighbour, preferring points on the same edge. It inserts boundary corners where they
 * shorten the path and closes the loop back to the start. When s2_favorSameDir is set and the
 * closed line crosses or doubles back on itself, the list is sorted once more with
 * s2_resortFoldedNow set. PointDist measures in grid columns and rows, while ThresholdDist and the
 * line tests work in plot units.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.util.math.BitVect32;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * Sorts threshold points into a line and fixes lines that fold back on themselves.
 **/
public class ThresholdComplexLineFixer extends ThresholdLineFixer {

	/**
	 * Orders points by x, treating values that MathUtils.veryClose calls equal as ties. Because
	 * Collections.sort is stable, tied points keep their existing relative order.
	 */
	private class X_Comparator implements Comparator<Threshold> {
		@Override
		public int compare( Threshold a, Threshold b ) {			
			if( MathUtils.veryClose( a.x, b.x ) ) {
				return 0;	// a and b are equal;
			}
			else if( a.x < b.x ) {
				return -1;	// b is larger
			}
			else {
				return 1;	// a is larger
			}
		}
	}

	/**
	 * Same as X_Comparator but on y, with the same veryClose tie handling.
	 */
	private class Y_Comparator implements Comparator<Threshold> {
		@Override
		public int compare( Threshold a, Threshold b ) {			
			if( MathUtils.veryClose( a.y, b.y ) ) {
				return 0;	// a and b are equal
			}
			else if( a.y < b.y ) {
				return -1;	// b is larger
			}
			else {
				return 1;	// a is larger
			}
		}
	}
	
	ThresholdComplexLineFixer( ThresholdFinder2D tFinder ) {
		super( tFinder );
	}
	
	public static void debugPrintThreshList( String intro, ThresholdList threshList ) {
	}

	/**
	 * Converts both points to column and row positions through the finder before taking the
	 * Euclidean distance, so thresholds are measured in grid steps whatever the axis ranges are.
	 * For example, points at column 2, row 3 and column 5, row 7 give sqrt(9+16) = 5.
	 */
	@Override
	double PointDist( Threshold a, Threshold b ) {
		double xa, ya;
		xa = thresholdFinder.XtoCol( a.x );
		ya = thresholdFinder.YtoRow( a.y );
		
		double xb, yb;
		xb = thresholdFinder.XtoCol( b.x );
		yb = thresholdFinder.YtoRow( b.y );
		
		double xDist = xb-xa;
		double yDist = yb-ya;
		return Math.sqrt( (xDist*xDist)+(yDist*yDist) );
	}

	/**
	 * Among the points on the given edge, picks the one with the largest y on the left or right
	 * edge, or the largest x on the top or bottom edge. The test is strict, so on ties the earlier
	 * point wins. Returns null when no point lies on that edge.
	 */
	@Override
	Threshold FindBestStartPoint( ThresholdList threshList, ThresholdList.Edge whichEdgeStart ) {
		Threshold chosenFirst = null;
		
		for( short index = 0; index < threshList.thresholds.size(); ++index ) {
			Threshold thresh = threshList.thresholds.get( index );
			
			if( whichEdgeStart == tlf_WhichEdge( thresh ) ) {
				if( ( chosenFirst == null )
						|| ( ( whichEdgeStart == ThresholdList.Edge.leftEdge ) && (thresh.y > chosenFirst.y) )
						|| ( ( whichEdgeStart == ThresholdList.Edge.rightEdge ) && (thresh.y > chosenFirst.y) )
						|| ( ( whichEdgeStart == ThresholdList.Edge.bottomEdge ) && (thresh.x > chosenFirst.x) )
						|| ( ( whichEdgeStart == ThresholdList.Edge.topEdge ) && (thresh.x > chosenFirst.x) ) ) {
					chosenFirst = thresh;
				}
			}
		}
		return chosenFirst;
	}

	/**
	 * Counts the points on each edge in four passes over the list, remembering one point per edge.
	 * The remembered point matters only when its count is 1.
	 */
	private final class FirstThresholds {
		short		leftCount;
		short		rightCount;
		short		upCount;
		short		downCount;
		Threshold	firstL;
		Threshold	firstR;
		Threshold	firstU;
		Threshold	firstD;
		
		public FirstThresholds( ThresholdList threshList ) {
			leftCount  = CountPointsOnEdge( threshList, ThresholdList.Edge.leftEdge );
			rightCount = CountPointsOnEdge( threshList, ThresholdList.Edge.rightEdge );
			upCount    = CountPointsOnEdge( threshList, ThresholdList.Edge.topEdge );
			downCount  = CountPointsOnEdge( threshList, ThresholdList.Edge.bottomEdge );
		}
		
		/**
		 * Each match overwrites the remembered point for the edge, so after the pass it holds the
		 * last matching point in list order.
		 */
		short CountPointsOnEdge( ThresholdList threshList, ThresholdList.Edge whichEdge ) {
			short count = 0;
			
			for( short index = 0; index < threshList.thresholds.size(); ++index ) {
				Threshold thresh = threshList.thresholds.get( index );
				
				if( whichEdge == tlf_WhichEdge( thresh ) ) {
					++count;
					switch( whichEdge ) {
					case leftEdge:   firstL = thresh; break;
					case rightEdge:  firstR = thresh; break;
					case topEdge:    firstU = thresh; break;
					case bottomEdge: firstD = thresh; break;
					default: break;					
					}
				}
			}
			return count;
		}
	}

	/**
	 * Checks the edges in the order left, right, top, bottom, and a lone point on any of them
	 * beats several points on an earlier edge. For example, with two left points and one right
	 * point, the right point is chosen. Returns null only for an empty list.
	 */
	@Override
	Threshold FindFirstPoint( ThresholdList threshList ) {
		FirstThresholds first = new FirstThresholds( threshList );
		
		Threshold chosenFirst = null;
		// check if only one point is on the edge
		if( first.leftCount == 1 ) {
			chosenFirst = first.firstL;
		}
		else if( first.rightCount == 1 ) {
			chosenFirst = first.firstR;
		}
		else if( first.upCount == 1 ) {
			chosenFirst = first.firstU;
		}
		else if( first.downCount == 1 ) {
			chosenFirst = first.firstD;
		}
		else {
			// Each count here is either 0 or at least 2, so a non-zero sum means one of the
			// branches below runs and sets a point.
			if( ( first.leftCount + first.rightCount + first.upCount + first.downCount == 0 ) ) {
				// no points on the edge, return the first one
				chosenFirst = threshList.thresholds.isEmpty() ? null : threshList.thresholds.get( 0 );
			}
			else {
				// here we have points on the edge...now just pick one
				if( first.leftCount > 1 ) {
					// multiple points on left edge
					chosenFirst = FindBestStartPoint( threshList, ThresholdList.Edge.leftEdge );					
				}
				else if( first.rightCount > 1 ) {
					// multiple points on right edge
					chosenFirst = FindBestStartPoint( threshList, ThresholdList.Edge.rightEdge );
				}
				else if( first.upCount > 1 ) {
					// multiple points on top edge
					chosenFirst = FindBestStartPoint( threshList, ThresholdList.Edge.topEdge );					
				}
				else if( first.downCount > 1 ) {
					// multiple points on bottom edge
					chosenFirst = FindBestStartPoint( threshList, ThresholdList.Edge.bottomEdge );
				}
			} 
		}
		return chosenFirst;
	}

    /**
     * Needs at least three points and compares coordinates exactly, not with veryClose. The second
     * point decides the axis: if it shares y with the first, every point must share that y;
     * otherwise every point must share the first x. On success the list is sorted in place along
     * the free axis. For example, (1,5),(3,5),(2,5) becomes (1,5),(2,5),(3,5).
     */
    @Override
    boolean allPointsColinear( ThresholdList threshList ) {
    	if( threshList.thresholds.size() < 3 ) return false;
    	double xDiff, yDiff;

    	xDiff = threshList.thresholds.get( 0 ).x;
    	yDiff = threshList.thresholds.get( 0 ).y;

    	//  if all points share an x or a y value, sort them along that line
    	boolean colinear = ( xDiff == threshList.thresholds.get( 1 ).x )
    			|| ( yDiff == threshList.thresholds.get( 1 ).y );
    	boolean allSameY = ( yDiff == threshList.thresholds.get( 1 ).y );

    	int index = 2;
    	while( colinear && ( index < threshList.thresholds.size() ) ) {
    		if( allSameY ) {
    			colinear = ( yDiff == threshList.thresholds.get( index ).y );
    		}
    		else {
    			colinear = ( xDiff == threshList.thresholds.get( index ).x );
    		}
    		++index;
    	}
    	if( !colinear ) return false;

    	if( allSameY ) {
    		Collections.sort( threshList.thresholds, new X_Comparator() );
    	}
    	else {
    		Collections.sort( threshList.thresholds, new Y_Comparator() );
    	}
    	return true;
    }

    /**
     * Removes every point that has no other point within halfDistDiag + 0.0001 grid units.
     * PointDist is symmetric, so a removed point was never another point's only neighbour, and the
     * order of removal does not change which points remain. The check is quadratic in the number
     * of points.
     */
    @Override
    void TossOutliers( ThresholdList threshList, double halfDistDiag ) {
    	Threshold a, b;
    	boolean foundMatch = false;
    	
    	double distLimit = ( halfDistDiag + 0.0001 );
    	
    	// got to do a nested loop, we must check all points everywhere
    	for( int index = 0; index < threshList.thresholds.size(); ++index ) {
    		a = threshList.thresholds.get( index );
    		// check if any other point lies within the distance limit
    		foundMatch = false;
    		for( int secondIndex = 0; ( secondIndex < threshList.thresholds.size() ) && ( !foundMatch ); ++secondIndex ) {
    			if( index != secondIndex ) {
    				b = threshList.thresholds.get( secondIndex );
    				// Stops at the first close neighbour; one is enough to keep the point.
    				if( PointDist( a, b ) <= distLimit ) {
    					foundMatch = true;
    				}
    			}
    		}
    		if( foundMatch == false ) {
    			// no point is close to the point under consideration
    			// toss it, on the best guess that it is an outlier
    			threshList.thresholds.remove( index );
    			// Steps back so that the point shifted into this slot by the removal is checked as
    			// well.
    			--index;
    		}
    	}
    }

    /**
     * Returns the angle of the line through the two points in grid units, using atan of the slope,
     * so the result lies between -pi/2 and pi/2 and a-to-b gives the same angle as b-to-a. For
     * example, a difference of 2 columns and 2 rows gives pi/4.
     */
    @Override
    double getAngle( Threshold a, Threshold b ) {
    	double aX, aY, bX, bY;

    	aX = thresholdFinder.XtoCol( b.x );
    	aY = thresholdFinder.YtoRow( b.y );

    	bX = thresholdFinder.XtoCol( a.x );
    	bY = thresholdFinder.YtoRow( a.y );

    	double diffX = (aX-bX);
    	double diffY = (aY-bY);

    	// A column difference of at most 0.01 counts as vertical, which avoids dividing by a
    	// near-zero value.
    	if( Math.abs( diffX ) <= 0.01 ) {
    		return Math.PI/2.0;
    	}
    	else {
    		return Math.atan( diffY / diffX );
    	}
     }

    /**
     * Builds the plot corner at the end of the edge last travelled, on the side toward b, and sets
     * its edge to the edge that corner leads onto. For example, with leftEdge and b.y > a.y the
     * result is (low1, high2) with edge topEdge. Equal coordinates take the low side. Any other
     * edge gives (0,0) with noEdge.
     */
    Threshold createCorner( Threshold a, Threshold b, ThresholdList.Edge lastGood ) {
    	double corX = 0, corY = 0;
    	ThresholdList.Edge cornerEdge = ThresholdList.Edge.noEdge;

    	switch( lastGood ) {
    	case leftEdge:
    		corX = low1;
    		if( b.y > a.y ) {
    			corY = high2;
    			cornerEdge = ThresholdList.Edge.topEdge;
    		}
    		else {
    			corY = low2;
    			cornerEdge = ThresholdList.Edge.bottomEdge;
    		}
    		break;

    	case topEdge:
    		corY = high2;
    		if( b.x > a.x ) {
    			corX = high1;
    			cornerEdge = ThresholdList.Edge.rightEdge;
    		}
    		else {
    			corX = low1;
    			cornerEdge = ThresholdList.Edge.leftEdge;
    		}
    		break;

    	case rightEdge:
    		corX = high1;
    		if( b.y > a.y ) {
    			corY = high2;
    			cornerEdge = ThresholdList.Edge.topEdge;
    		}
    		else {
    			corY = low2;
    			cornerEdge = ThresholdList.Edge.bottomEdge;
    		}
    		break;

    	case bottomEdge:
    		corY = low2;
    		if( b.x > a.x ) {
    			corX = high1;
    			cornerEdge = ThresholdList.Edge.rightEdge;
    		}
    		else {
    			corX = low1;
    			cornerEdge = ThresholdList.Edge.leftEdge;
    		}
    		break;

    	default:
    		break;
    	}

    	Threshold corner = ThresholdList.createTempThreshold( 0, 0, corX, corY );
    	corner.edge = cornerEdge;
    	return corner;
    }

    /**
     * If the last point lies on a different edge than the start edge, adds boundary corners in a
     * fixed direction, at most three, stopping once a corner touches the start edge. It then adds
     * a copy of the first point so the line closes. For example, last on topEdge and start on
     * bottomEdge adds (low1,high2), then (low1,low2), then the first point. The list must not be
     * empty.
     */
    @Override
    void CloseLoop( ThresholdList threshList, ThresholdList.Edge whichEdgeStart ) {
    	Threshold workThresh;
    	// check whether the last point is on the same edge as the start
    	ThresholdList.Edge whichEdge = tlf_WhichEdge( threshList.thresholds.get( threshList.thresholds.size() - 1 ) );
    	if( whichEdgeStart != whichEdge ) {
    		// add corners until the start edge is reached
    		switch( whichEdge ) {
    		case leftEdge: 
    			threshList.add( 0, 0, low1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.bottomEdge ) break;
    			threshList.add( 0, 0, high1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.rightEdge ) break;
    			threshList.add( 0, 0, high1, high2 );
    			break;

    		case bottomEdge: 
    			threshList.add( 0, 0, low1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.leftEdge ) break;
    			threshList.add( 0, 0, low1, high2 );
    			if( whichEdgeStart == ThresholdList.Edge.topEdge ) break;
    			threshList.add( 0, 0, high1, high2 );
    			break;

    		case topEdge: 
    			threshList.add( 0, 0, low1, high2 );
    			if( whichEdgeStart == ThresholdList.Edge.leftEdge ) break;
    			threshList.add( 0, 0, low1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.bottomEdge ) break;
    			threshList.add( 0, 0, high1, low2 );
    			break;

    		case rightEdge: 
    			threshList.add( 0, 0, high1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.bottomEdge ) break;
    			threshList.add( 0, 0, low1, low2 );
    			if( whichEdgeStart == ThresholdList.Edge.leftEdge ) break;
    			threshList.add( 0, 0, low1, high2 );
    			break;

    		default:
    			break;
    		} // switch
    	}
    	// Read only after the corners are added, and index 0 is unaffected by them, so the closing
    	// copy is always the start point.
    	workThresh = threshList.thresholds.get( 0 );
    	threshList.add( 0, 0, workThresh.x, workThresh.y );
    }

    /**
     * True when b lies inside the axis-aligned box spanned by a and c, including its border, which
     * is checked per axis as a sign test on the two differences. For example, a=(0,0), b=(1,2),
     * c=(3,3) gives 1*-2 <= 0 and 2*-1 <= 0, so the result is true. Returns false if any point is
     * null.
     */
    static boolean ThresholdBetweenXY( Threshold a, Threshold b, Threshold c ) {
    	if( ( a == null ) || ( b == null ) || ( c == null ) ) {
    		return false;
    	}

    	double bax, bay;
    	double bcx, bcy;
    	bax = ( b.x - a.x );
    	bay = ( b.y - a.y );

    	bcx = ( b.x - c.x );
    	bcy = ( b.y - c.y );

    	if( ( bax*bcx <= 0 ) && ( bay*bcy <= 0 ) ) {
    		// b lies between a and c
    		return true;
    	}
    	return false;
    }

    /**
     * Compares the cross-multiplied slopes of a-b and b-c within veryClose, which avoids division
     * for vertical lines. For example, (0,0),(1,1),(3,3) gives 1*2 against 1*2, so the result is
     * true.
     */
    static boolean ThresholdOnLine( Threshold a, Threshold b, Threshold c ) {
    	return MathUtils.veryClose( ( b.x - a.x )*( c.y - b.y ), ( b.y - a.y )*( c.x - b.x ) );
    }

    /**
     * Checks only that b lies between a and c in x, inclusively; y is not compared.
     */
    static boolean ThresholdOnLineSegment( Threshold a, Threshold b, Threshold c ) {
    	if( ThresholdOnLine( a, b, c ) && ( ( a.x - b.x )*( b.x - c.x ) >= 0 ) ) {
    		// on the line, and b lies between a and c in x
    		return true;
    	}
    	return false;
    }

    /**
     * Plain Euclidean distance in plot units, unlike PointDist, which works in grid steps.
     */
    static double ThresholdDist( Threshold a, Threshold b ) {
    	return Math.sqrt( Math.pow( a.x - b.x, 2 ) + Math.pow( a.y - b.y, 2 ) );
    }

    /**
     * Looks at q, r, s and t at positions here-3 to here. It reports a fold when t is closer to r
     * than to q, while q-t is no longer than q-s, meaning t has come back inside the stretch
     * already drawn. For example, interior points q(0,0), r(1,0), s(2,0) and t(0.8,0) give 0.8 >
     * 0.2 and 0.8 <= 2, so the result is true. Runs along an edge are excused by the checks below.
     */
    static boolean isFolding( ThresholdList threshList, ThreshComplexLineFixerSensAn init, int here ) {
    	// looks back over the last four points for a line folding back on itself
    	if( ( here >= 3 ) && ( here < threshList.thresholds.size() ) ) {
    		Threshold q = threshList.thresholds.get( here - 3 );
    		Threshold r = threshList.thresholds.get( here - 2 );
    		Threshold s = threshList.thresholds.get( here - 1 );
    		Threshold t = threshList.thresholds.get( here );

    		// When r and s share an edge, the quartet is not a fold unless q shares that edge too.
    		// It is also not a fold when q leaves the edge of s at corners in the tested patterns.
    		if( init.OnSameEdge( r, s ) ) {
    			if( !init.OnSameEdge( q, r ) ) {
    				return false;
    			}
    			if( !init.OnSameEdge( q, s )
    					&& ( ( init.OnCornerEdge( q ) && init.OnCornerEdge( r ) )
    							|| ( init.OnCornerEdge( s ) && !init.OnCornerEdge( r ) ) ) ) {
    				return false;
    			}
    		}

    		if( ( ThresholdDist( q, t ) > ThresholdDist( r, t ) )
    				&& ( ThresholdDist( q, t ) <= ThresholdDist( q, s ) ) ) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Intersects the full lines through a-b and c-d in slope-intercept form, then accepts the
     * point only if it lies within both segments in x, inclusively. For example, a(0,0), b(2,2),
     * c(0,2) and d(2,0) give slopes 1 and -1, so the crossing is at x = 2/2 = 1, y = 1, and the
     * result is true. Segments sharing an endpoint count as intersecting. Vertical segments return
     * false.
     */
    static boolean ThresholdIntersect( Threshold a, Threshold b, Threshold c, Threshold d ) {
    	double ab_x = a.x - b.x;
    	double ab_y = a.y - b.y;
    	double cd_x = c.x - d.x;
    	double cd_y = c.y - d.y;

    	// vertical segments are not checked
    	if( MathUtils.veryClose( ab_x, 0. ) || MathUtils.veryClose( cd_x, 0. ) ) {
    		return false;
    	}

    	double m_ab = ab_y / ab_x;
    	double m_cb = cd_y / cd_x;

    	// Comes from solving m_ab(x - a.x) + a.y = m_cb(x - c.x) + c.y for x.
    	double intersectX = ( ( m_ab*a.x ) - ( m_cb*c.x ) + c.y - a.y )
    			/ ( m_ab - m_cb );
    	double intersectY = m_ab*( intersectX - a.x ) + a.y;

    	Threshold intersectPoint = ThresholdList.createTempThreshold( 0, 0, intersectX, intersectY );

    	return ( ThresholdOnLineSegment( a, intersectPoint, b ) && ThresholdOnLineSegment( c, intersectPoint, d ) );
    }

    /**
     * Returns true if any two non-adjacent segments of the line cross, or if isFolding reports a
     * fold at any point from index 3 on. Lists with fewer than four points return false at once.
     */
    static boolean CleanupLineAndFindFolding( ThresholdList threshList, ThreshComplexLineFixerSensAn init, int xIncr, int yIncr ) {
    	boolean foldedLine = false;

    	int intersectionCount = 0;
    	int max = threshList.thresholds.size();

    	if( max < 4 ) {
    		// fewer than 4 points cannot cross
    		return false;
    	}

    	Threshold a, b, c, d;
    	// Each outer segment a-b is tested only against segments starting two or more points
    	// later, because the neighbouring segment shares b and would always count as touching.
    	for( int outerIndex = 0; outerIndex < ( max - 3 ); ++outerIndex ) {
    		a = threshList.thresholds.get( outerIndex );
    		b = threshList.thresholds.get( outerIndex + 1 );
    		boolean crossFound = false;
    		// The inner loop stops after the first crossing for this outer segment, so
    		// intersectionCount counts outer segments that cross something. Only whether it is
    		// non-zero matters.
    		for( int innerIndex = outerIndex + 2; ( !crossFound ) && ( innerIndex < max - 1 ); ++innerIndex ) {
    			c = threshList.thresholds.get( innerIndex );
    			d = threshList.thresholds.get( innerIndex + 1 );			
    			// The closing segment ends on the first point, so it is not tested against the first segment.
    			crossFound = !( ( outerIndex == 0 ) && ( innerIndex == max - 2 ) && ( d.x == a.x ) && ( d.y == a.y ) )
    					&& ThresholdIntersect( a, b, c, d );
    			if( crossFound ) ++intersectionCount; 
    		}
    	}

    	if( intersectionCount != 0 ) {
    		return true;
    	}
    	
    	int secondMax = threshList.thresholds.size();
    	for( int index = 3; index < secondMax; ++index ) {
    		if( isFolding( threshList, init, index ) ) {
    			return true;
    		}
    	}
    	return foldedLine;
    }
    
    /**
     * Adds edge tests against the plot bounds and the sorting entry points that work on a
     * ThresholdList.
     */
    static public final class ThreshComplexLineFixerSensAn extends ThresholdComplexLineFixer {
    	
    	public ThreshComplexLineFixerSensAn( ThresholdFinder2D threshFinder ) {
    		super( threshFinder );
    	}
    	
    	/**
    	 * True when both points sit on a common boundary line within veryClose. A corner therefore
    	 * shares an edge with points on either of its two edges. Returns false for null.
    	 */
    	boolean OnSameEdge( Threshold thresh1, Threshold thresh2 ) {
    		return !whichSameEdge( thresh1, thresh2 ).equals( ThresholdList.Edge.noEdge );
    	}

    	boolean OnCornerEdge( Threshold thresh ) {
    		return !CornerEdge( thresh ).equals( ThresholdList.Edge.noEdge );
    	}
    	
    	/**
    	 * Tests left, right, bottom, then top, so for two corner points that share two lines the
    	 * first match wins. For example, (low1,low2) and (low1,high2) give leftEdge.
    	 */
    	private ThresholdList.Edge whichSameEdge( Threshold thresh1, Threshold thresh2 ) {
    		if( thresh1 == null || thresh2 == null ) return ThresholdList.Edge.noEdge;

    		if( MathUtils.veryClose( thresh1.x, low1  ) && MathUtils.veryClose( thresh2.x, low1  ) ) return ThresholdList.Edge.leftEdge;
    		if( MathUtils.veryClose( thresh1.x, high1 ) && MathUtils.veryClose( thresh2.x, high1 ) ) return ThresholdList.Edge.rightEdge;
    		if( MathUtils.veryClose( thresh1.y, low2  ) && MathUtils.veryClose( thresh2.y, low2  ) ) return ThresholdList.Edge.bottomEdge;
    		if( MathUtils.veryClose( thresh1.y, high2 ) && MathUtils.veryClose( thresh2.y, high2 ) ) return ThresholdList.Edge.topEdge;

    		return ThresholdList.Edge.noEdge;
    	}

    	/**
    	 * Reports which corner a point sits on, when both of its coordinates match a bound within
    	 * veryClose.
    	 */
    	ThresholdList.Edge CornerEdge( Threshold thresh ) {
    		if( MathUtils.veryClose( thresh.x, low1  ) && MathUtils.veryClose( thresh.y, low2  ) ) return ThresholdList.Edge.bottomLeftCorner;
    		if( MathUtils.veryClose( thresh.x, high1 ) && MathUtils.veryClose( thresh.y, low2  ) ) return ThresholdList.Edge.bottomRightCorner;
    		if( MathUtils.veryClose( thresh.x, high1 ) && MathUtils.veryClose( thresh.y, high2 ) ) return ThresholdList.Edge.topRightCorner;
    		if( MathUtils.veryClose( thresh.x, low1  ) && MathUtils.veryClose( thresh.y, high2 ) ) return ThresholdList.Edge.topLeftCorner;
    		return ThresholdList.Edge.noEdge;
    	}

    	/**
    	 * Sorts in place and discards the start edge that sortLinePoints returns.
    	 */
    	public void fixThreshLine( ThresholdList threshList, BitVect32 sens2Flags ) {
    	   	sortLinePoints( threshList, sens2Flags );
    	}

    	/**
    	 * A grid with cols points from low1 to high1 has cols-1 steps, so low1=0, high1=10 and
    	 * cols=11 give an x step of 1. The distance from the origin to one diagonal step, scaled
    	 * up by 0.0001, becomes the neighbour tolerance. That is about 1.414 grid units when one
    	 * step maps to one column and one row.
    	 */
    	public ThresholdList.Edge sortLinePoints( ThresholdList threshList, BitVect32 sens2Flags ) {
    		double discreteXStepSize = ( high1 - low1 ) / ( double )( cols - 1 );
    		double discreteYStepSize = ( high2 - low2 )/ ( double )( rows - 1 );

    		Threshold originPoint = ThresholdList.createTempThreshold( 0, 0, low1, low2 );
    		Threshold nextToOrigin = ThresholdList.createTempThreshold( 0, 0, low1 + discreteXStepSize, low2 + discreteYStepSize );

    		double rectilinearDist = PointDist( originPoint, nextToOrigin );
    		rectilinearDist *= 1.0001;		// small tolerance

    		// Only lists with more than two points are thinned; otherwise two distant points would
    		// both be dropped.
    		if( threshList.thresholds.size() > 2 )
    			TossOutliers( threshList, rectilinearDist );
    		
    		return sortLinePoints_Internal( threshList, sens2Flags, discreteXStepSize, discreteYStepSize, rectilinearDist );
    	}

    	/**
    	 * Returns the edge of the chosen start point, or noEdge when the list is empty. If the
    	 * list is already monotone in x or in y, it is left in order and only closed. Otherwise
    	 * each position is filled with the best next point, and the loop bound is read on every
    	 * pass, so added corners are visited too.
    	 */
    	private ThresholdList.Edge sortLinePoints_Internal( ThresholdList threshList, BitVect32 sens2Flags, double discreteXStepSize, double discreteYStepSize, double rectilinearDist ) {
    		Threshold firstThresh = FindFirstPoint( threshList );
    		if( firstThresh == null ) {
    			return ThresholdList.Edge.noEdge;
    		}

    		// when re-sorting a folded line, chase points on the same edge
    		boolean chaseAdjacentPoints = sens2Flags.hasValue( ThresholdList.Sens2Flags.s2_resortFoldedNow );
    		final double ROOT_TWO = Math.sqrt( 2 );
    		ThresholdList.Edge firstThreshOnEdge = tlf_WhichEdge( firstThresh );
    		
    		if( ( isSortedByX( threshList ) ) || ( isSortedByY( threshList ) ) ) {
    			CloseLoop( threshList, firstThreshOnEdge );
    		}
    		else {
    			// nearest neighbor sort starting at the first point;
    			// 		points on the same edge are kept together and corner
    			// 		points are added to shorten the way around the plot
    			ThresholdList.Edge lastEdge = firstThreshOnEdge;

    			// move the first point to the front
    			threshList.movePointUp( firstThresh, 0 );

    			// prev holds the point before a, so the turn checks can compare the direction
    			// coming into a with the direction of each candidate.
    			Threshold prev = null;
    			boolean usedCorner = false;
    			for( int index = 0; index < threshList.thresholds.size() - 1; ++index ) {
    				// This starting value is never compared while next is null, because the first
    				// off-edge candidate is always taken.
    				double minDist = 100.;
    				double sameEdgeDist = -1.;
    				Threshold next = null;
    				Threshold sameEdgeMatch = null;
    				Threshold corner = null;

    				Threshold a = threshList.thresholds.get( index );
    				if( a.edge == null )
    					a.edge = tlf_WhichEdge( a );

    				int secondIndex = index + 1;

    				while( secondIndex < threshList.thresholds.size() ) {
    					Threshold b = threshList.thresholds.get( secondIndex );
    					if( b.edge == null )
    						b.edge = tlf_WhichEdge( b );

    					double dist = PointDist( a, b );

    					// Points on the same edge as a are tracked apart from the rest as
    					// sameEdgeMatch, the nearest one, so a run along a boundary can be
    					// followed even when an inner point is closer.
    					if( OnSameEdge( a, b ) ) {
    						if( sameEdgeMatch == null || dist < sameEdgeDist ) {
    							sameEdgeDist = dist;
    							sameEdgeMatch = b;
    						}
    					}
    					else {
    						boolean updatedPrev = false;
    						if( next == null || dist < minDist ) {
    							// Each new nearest off-edge point is moved straight to the slot
    							// after a, so the best candidate found so far already sits in
    							// place.
    							threshList.movePointUp( b, index + 1 );
    							updatedPrev = true;
    						}

    						// The turn checks need a known incoming direction and a candidate to
    						// compare against, and they are skipped when a continues along the
    						// same edge as prev.
    						if( ( next != null ) && ( prev != null ) && ( !OnSameEdge( a, prev ) ) ) {
    							updatedPrev = foldChecks( threshList, index, minDist, dist, b, next, a, prev, updatedPrev );
    						}

    						if( updatedPrev ) {
    							minDist = dist;
    							next = b;
    						}
    					}
    					++secondIndex;
    				}

    				ThresholdList.Edge nextThreshEdge = ( next != null ) ? next.edge : ThresholdList.Edge.noEdge;

    				// decide whether to follow a point on the same edge
    				// 		or to jump to a different point
    				if( ( sameEdgeMatch != null ) && ( index > 0 || minDist > rectilinearDist || sameEdgeDist <= minDist ) ) {
    					// During a fold re-sort, when the two candidates lie on different edges,
    					// the code tries the same-edge point followed by the other candidate and
    					// drops the same-edge point if that order folds.
    					if( chaseAdjacentPoints && ( next != null ) && ( nextThreshEdge != tlf_WhichEdge( sameEdgeMatch ) ) ) {
    						threshList.movePointUp( sameEdgeMatch, index + 1 );
    						threshList.movePointUp( next, index + 2 );

    						if( isFolding( threshList, this, index + 2 ) ) {
    							sameEdgeMatch = null;
    						}
    					}
    					else if( sameEdgeDist > minDist ) {
    						if( ( sameEdgeDist > ROOT_TWO ) && ( minDist > ROOT_TWO ) && ( PointDist( sameEdgeMatch, next ) < ROOT_TWO ) ) {
    							PointDist( sameEdgeMatch, next );
    						}
    						else
    							sameEdgeMatch = null;
    					}
    					if( sameEdgeMatch != null ) {
    						next = sameEdgeMatch;
    						minDist = sameEdgeDist;
    						nextThreshEdge = tlf_WhichEdge( sameEdgeMatch );
    					}
    				} // if case for same edge was chosen as the next

    				// add a corner point if it shortens the way to the next point
    				if( !usedCorner && ( lastEdge != ThresholdList.Edge.noEdge )
    						&& ( next != null ) && ( next != sameEdgeMatch )
    						&& ( ( minDist > rectilinearDist )
    								|| ( nextThreshEdge != lastEdge ) )
    						&& ( index > 0
    								|| ( threshList.thresholds.size() < 4 ) ) ) {

    					corner = createCorner( a, next, lastEdge );
						// The corner is used when it is closer to a than the candidate, or when
						// the gap is large and no same-edge point was chosen.
						if( ( PointDist( a, corner ) < minDist )
								|| ( ( minDist > rectilinearDist ) && ( sameEdgeMatch == null ) ) ) {
				
							// The corner is skipped for a short step when prev, a and the corner
							// already lie on one line.
							if( !(( prev != null ) && ( minDist < ROOT_TWO ) && ThresholdOnLine( prev, a, corner ) ) ) {
        						next = corner;
        						// the corner carries the edge it leads to; give it its own edge
        						ThresholdList.Edge cornerDirection = corner.edge;
        						corner.edge = tlf_WhichEdge( corner );
        						nextThreshEdge = cornerDirection;
        					}
    					}
    				}

					// usedCorner blocks a corner right after a corner, so corners are never
					// chained between two real points.
					if( next != null ) {
						if( next == corner )
							usedCorner = true;
						else
							usedCorner = false;

						threshList.movePointUp( next, index + 1 );
					}

    				prev = a;

    				// update the last edge from whichever point became the next
    				lastEdge = nextThreshEdge;
    			} // for main index
    			
    			CloseLoop( threshList, firstThreshOnEdge );
    			
    			// The crossing and fold test runs only when s2_favorSameDir is set. The nested
    			// call gets a flag set without it, so the re-sort happens at most once.
    			if( sens2Flags.hasValue( ThresholdList.Sens2Flags.s2_favorSameDir ) ) {
    				if( CleanupLineAndFindFolding( threshList, this, ( int )discreteXStepSize, ( int )discreteYStepSize ) ) {
    					// The fold re-sort passes a fresh flag set holding only the resort flag, so
    					// the nested call chases same-edge points but does not re-check folding,
    					// and recursion stops after one level. The nested call sorts the already closed list again,
    					// including added corners and the closing copy of the first point.
    					BitVect32 foldingFixingFlags = new BitVect32( ThresholdList.Sens2Flags.SIZE );
    					foldingFixingFlags.setHasValue( ThresholdList.Sens2Flags.s2_resortFoldedNow, true );
    					sortLinePoints( threshList, foldingFixingFlags );
    				}
    			}
    			
    		} // end ---> sorting of scattered points
    		return firstThreshOnEdge;
    	}

    	/**
    	 * Checks that x never decreases, using exact comparisons. An empty or one-point list
    	 * counts as sorted.
    	 */
    	private static boolean isSortedByX( ThresholdList threshList ) {
    		for( int i = 0; i < threshList.thresholds.size() - 1; ++i ) {
    			if( threshList.thresholds.get( i ).x > threshList.thresholds.get( i + 1 ).x )
    				return false;
    		}
    		return true;
    	}
    	
    	/**
    	 * Same as isSortedByX but on y.
    	 */
    	private static boolean isSortedByY( ThresholdList threshList ) {
    		for( int i = 0; i < threshList.thresholds.size() - 1; ++i ) {
    			if( threshList.thresholds.get( i ).y > threshList.thresholds.get( i + 1 ).y )
    				return false;
    		}
    		return true;
    	}    	

    	// decides between the current candidate and b by comparing the turn angles
    	// 		coming from prev through a
    	private boolean foldChecks( ThresholdList threshList, int index, double minDist, double dist, Threshold b,
    			Threshold next, Threshold a, Threshold prev, boolean updatedPrev ) {
    		// angleX is the incoming direction prev-to-a, and angleY and angleZ are the directions
    		// from a to the current candidate next and to the new point b.
    		double angleX, angleY, angleZ;
    		angleX = getAngle( prev, a );
    		angleY = getAngle( a, next );
    		angleZ = getAngle( a, b );

    		// b was just taken as nearer, but both candidates carry on forward past a and next
    		// turns less from the incoming direction, so next is kept and moved back after a.
    		if( updatedPrev && ( dist < minDist ) && ThresholdBetweenXY( prev, a, b )
    				&& ThresholdBetweenXY( prev, a, next ) && !ThresholdBetweenXY( a, b, next )
    				&& ( Math.abs( angleX - angleY ) < Math.abs( angleX - angleZ ) ) ) {
    			updatedPrev = false;
    			threshList.movePointUp( next, index + 1 );
    		}
    		else if( !updatedPrev && ( dist > minDist ) && ThresholdBetweenXY( prev, a, b )
    				&& ThresholdBetweenXY( prev, a, next ) && !ThresholdBetweenXY( a, next, b )
    				&& ( Math.abs( angleX - angleY ) > Math.abs( angleX - angleZ ) ) ) {
    			threshList.movePointUp( b, index + 1 );
    			updatedPrev = true;
    		}
    		return updatedPrev;
    	}
    }
}
