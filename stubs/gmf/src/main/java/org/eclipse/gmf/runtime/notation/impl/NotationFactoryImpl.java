// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): factory implementation
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.gmf.runtime.notation.*;

public class NotationFactoryImpl extends EFactoryImpl implements NotationFactory {

	@Override
	public EObject create(EClass eClass) {
		switch (eClass.getName()) {
		case "FontStyle":
			return createFontStyle();
		case "DescriptionStyle":
			return createDescriptionStyle();
		case "FillStyle":
			return createFillStyle();
		case "LineStyle":
			return createLineStyle();
		case "TextStyle":
			return createTextStyle();
		case "LineTypeStyle":
			return createLineTypeStyle();
		case "ShapeStyle":
			return createShapeStyle();
		case "RoutingStyle":
			return createRoutingStyle();
		case "ConnectorStyle":
			return createConnectorStyle();
		case "PageStyle":
			return createPageStyle();
		case "Guide":
			return createGuide();
		case "GuideStyle":
			return createGuideStyle();
		case "DiagramStyle":
			return createDiagramStyle();
		case "DrawerStyle":
			return createDrawerStyle();
		case "TitleStyle":
			return createTitleStyle();
		case "CanonicalStyle":
			return createCanonicalStyle();
		case "NamedStyle":
			return createNamedStyle();
		case "BooleanValueStyle":
			return createBooleanValueStyle();
		case "IntValueStyle":
			return createIntValueStyle();
		case "StringValueStyle":
			return createStringValueStyle();
		case "Size":
			return createSize();
		case "Location":
			return createLocation();
		case "Bounds":
			return createBounds();
		case "Ratio":
			return createRatio();
		case "IdentityAnchor":
			return createIdentityAnchor();
		case "RelativeBendpoints":
			return createRelativeBendpoints();
		case "Node":
			return createNode();
		case "Edge":
			return createEdge();
		case "Diagram":
			return createDiagram();
		case "Shape":
			return createShape();
		case "Connector":
			return createConnector();
		// Names not listed above, such as NodeEntry, fall through to EFactoryImpl.create, which
		// builds a dynamic object for a concrete class of this package. A generated EMF factory
		// throws IllegalArgumentException for any class it does not list.
		default:
			return super.create(eClass);
		}
	}

	@Override
	public Object createFromString(EDataType eDataType, String value) {
		if ("RelativeBendpointList".equals(eDataType.getName())) {
			return RelativeBendpointListConverter.parse(value);
		}
		if (eDataType instanceof EEnum) {
			EEnumLiteral literal = ((EEnum) eDataType).getEEnumLiteralByLiteral(value);
			if (literal == null) {
				throw new IllegalArgumentException("'" + value + "' is not a literal of " + eDataType.getName());
			}
			return literal.getInstance();
		}
		return super.createFromString(eDataType, value);
	}

	@Override
	public String convertToString(EDataType eDataType, Object value) {
		if ("RelativeBendpointList".equals(eDataType.getName())) {
			return RelativeBendpointListConverter.format((java.util.List<?>) value);
		}
		if (eDataType instanceof EEnum) {
			return value == null ? null : ((Enumerator) value).getLiteral();
		}
		return super.convertToString(eDataType, value);
	}

	public FontStyle createFontStyle() {
		return new FontStyleImpl();
	}

	public DescriptionStyle createDescriptionStyle() {
		return new DescriptionStyleImpl();
	}

	public FillStyle createFillStyle() {
		return new FillStyleImpl();
	}

	public LineStyle createLineStyle() {
		return new LineStyleImpl();
	}

	public TextStyle createTextStyle() {
		return new TextStyleImpl();
	}

	public LineTypeStyle createLineTypeStyle() {
		return new LineTypeStyleImpl();
	}

	public ShapeStyle createShapeStyle() {
		return new ShapeStyleImpl();
	}

	public RoutingStyle createRoutingStyle() {
		return new RoutingStyleImpl();
	}

	public ConnectorStyle createConnectorStyle() {
		return new ConnectorStyleImpl();
	}

	public PageStyle createPageStyle() {
		return new PageStyleImpl();
	}

	public Guide createGuide() {
		return new GuideImpl();
	}

	public GuideStyle createGuideStyle() {
		return new GuideStyleImpl();
	}

	public DiagramStyle createDiagramStyle() {
		return new DiagramStyleImpl();
	}

	public DrawerStyle createDrawerStyle() {
		return new DrawerStyleImpl();
	}

	public TitleStyle createTitleStyle() {
		return new TitleStyleImpl();
	}

	public CanonicalStyle createCanonicalStyle() {
		return new CanonicalStyleImpl();
	}

	public NamedStyle createNamedStyle() {
		return new NamedStyleImpl();
	}

	public BooleanValueStyle createBooleanValueStyle() {
		return new BooleanValueStyleImpl();
	}

	public IntValueStyle createIntValueStyle() {
		return new IntValueStyleImpl();
	}

	public StringValueStyle createStringValueStyle() {
		return new StringValueStyleImpl();
	}

	public Size createSize() {
		return new SizeImpl();
	}

	public Location createLocation() {
		return new LocationImpl();
	}

	public Bounds createBounds() {
		return new BoundsImpl();
	}

	public Ratio createRatio() {
		return new RatioImpl();
	}

	public IdentityAnchor createIdentityAnchor() {
		return new IdentityAnchorImpl();
	}

	public RelativeBendpoints createRelativeBendpoints() {
		return new RelativeBendpointsImpl();
	}

	public Node createNode() {
		return new NodeImpl();
	}

	public Edge createEdge() {
		return new EdgeImpl();
	}

	public Diagram createDiagram() {
		return new DiagramImpl();
	}

	public Shape createShape() {
		return new ShapeImpl();
	}

	public Connector createConnector() {
		return new ConnectorImpl();
	}

	public NotationPackage getNotationPackage() {
		return (NotationPackage) getEPackage();
	}
}
