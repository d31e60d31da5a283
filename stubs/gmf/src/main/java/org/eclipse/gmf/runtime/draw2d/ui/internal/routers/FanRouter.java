// Stand-in for GMF's FanRouter: spreads connections that join the same two anchors, after the next router has routed them
package org.eclipse.gmf.runtime.draw2d.ui.internal.routers;

public class FanRouter extends org.eclipse.draw2d.FanRouter {
}
