// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): factory interface
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EFactory;

public interface NotationFactory extends EFactory {
	NotationFactory eINSTANCE = NotationPackage.eINSTANCE.getNotationFactory();

	FontStyle createFontStyle();

	DescriptionStyle createDescriptionStyle();

	FillStyle createFillStyle();

	LineStyle createLineStyle();

	TextStyle createTextStyle();

	LineTypeStyle createLineTypeStyle();

	ShapeStyle createShapeStyle();

	RoutingStyle createRoutingStyle();

	ConnectorStyle createConnectorStyle();

	PageStyle createPageStyle();

	Guide createGuide();

	GuideStyle createGuideStyle();

	DiagramStyle createDiagramStyle();

	DrawerStyle createDrawerStyle();

	TitleStyle createTitleStyle();

	CanonicalStyle createCanonicalStyle();

	NamedStyle createNamedStyle();

	BooleanValueStyle createBooleanValueStyle();

	IntValueStyle createIntValueStyle();

	StringValueStyle createStringValueStyle();

	Size createSize();

	Location createLocation();

	Bounds createBounds();

	Ratio createRatio();

	IdentityAnchor createIdentityAnchor();

	RelativeBendpoints createRelativeBendpoints();

	Node createNode();

	Edge createEdge();

	Diagram createDiagram();

	Shape createShape();

	Connector createConnector();

	NotationPackage getNotationPackage();
}
