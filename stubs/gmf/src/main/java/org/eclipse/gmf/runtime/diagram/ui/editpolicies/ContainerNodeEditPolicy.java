// Stand-in for GMF's ContainerNodeEditPolicy: the connection policy of a container node
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

public class ContainerNodeEditPolicy extends GraphicalNodeEditPolicy {
}
