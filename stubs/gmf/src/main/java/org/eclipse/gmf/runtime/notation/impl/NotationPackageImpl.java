// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): package implementation, builds the Ecore model in code
package org.eclipse.gmf.runtime.notation.impl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.gmf.runtime.notation.*;

/**
 * Builds the notation metamodel at run time from Ecore factory calls and declares only part of the
 * GMF notation classifiers. The library's package also defines further view and style classes,
 * such as BasicCompartment and DecorationNode, which are absent here, so looking those up by name
 * finds nothing.
 */
public class NotationPackageImpl extends EPackageImpl implements NotationPackage {
	private static NotationPackageImpl instance;
	private final Map<String, EClass> classes = new HashMap<>();
	private final Map<String, EEnum> enums = new HashMap<>();
	private final Map<String, EAttribute> attributes = new HashMap<>();
	private final Map<String, EReference> references = new HashMap<>();
	private EDataType relativeBendpointList;

	private NotationPackageImpl() {
		super(eNS_URI, new NotationFactoryImpl());
	}

	public static synchronized NotationPackage init() {
		if (instance != null) {
			return instance;
		}
		instance = new NotationPackageImpl();
		instance.setName(eNAME);
		instance.setNsPrefix(eNS_PREFIX);
		instance.setNsURI(eNS_URI);
		instance.build();
		instance.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, instance);
		return instance;
	}

	private EClass c(String name) {
		return classes.get(name);
	}

	private EClass newClass(String name, Class<?> instanceClass, boolean isAbstract, boolean isInterface) {
		EClass result = EcoreFactory.eINSTANCE.createEClass();
		result.setName(name);
		if (instanceClass != null) {
			result.setInstanceClass(instanceClass);
		} else {
			result.setInstanceClassName("java.util.Map$Entry");
		}
		result.setAbstract(isAbstract);
		result.setInterface(isInterface);
		getEClassifiers().add(result);
		classes.put(name, result);
		return result;
	}

	private EEnum newEnum(String name, Class<?> instanceClass, Enumerator[] literals) {
		EEnum result = EcoreFactory.eINSTANCE.createEEnum();
		result.setName(name);
		result.setInstanceClass(instanceClass);
		for (Enumerator e : literals) {
			EEnumLiteral l = EcoreFactory.eINSTANCE.createEEnumLiteral();
			l.setName(e.getName());
			l.setLiteral(e.getLiteral());
			l.setValue(e.getValue());
			l.setInstance(e);
			result.getELiterals().add(l);
		}
		getEClassifiers().add(result);
		enums.put(name, result);
		return result;
	}

	private void attr(String owner, String name, EClassifier type, String defaultValue, boolean unsettable, boolean isTransient) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		if (defaultValue != null) {
			a.setDefaultValueLiteral(defaultValue);
		}
		a.setUnsettable(unsettable);
		a.setTransient(isTransient);
		c(owner).getEStructuralFeatures().add(a);
		attributes.put(owner + "." + name, a);
	}

	private void ref(String owner, String name, EClass type, boolean many, boolean containment, boolean unsettable, boolean isTransient,
			boolean derived) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setUpperBound(many ? -1 : 1);
		r.setContainment(containment);
		r.setResolveProxies(!containment);
		r.setUnsettable(unsettable);
		r.setTransient(isTransient);
		if (derived) {
			r.setDerived(true);
			r.setVolatile(true);
			r.setChangeable(false);
		}
		c(owner).getEStructuralFeatures().add(r);
		references.put(owner + "." + name, r);
	}

	private void build() {
		relativeBendpointList = EcoreFactory.eINSTANCE.createEDataType();
		relativeBendpointList.setName("RelativeBendpointList");
		relativeBendpointList.setInstanceClass(java.util.List.class);
		getEClassifiers().add(relativeBendpointList);
		newEnum("MeasurementUnit", MeasurementUnit.class, MeasurementUnit.values());
		newEnum("Alignment", Alignment.class, Alignment.values());
		newEnum("Routing", Routing.class, Routing.values());
		newEnum("TextAlignment", TextAlignment.class, TextAlignment.values());
		newEnum("LineType", LineType.class, LineType.values());
		newClass("Style", Style.class, true, true);
		newClass("FontStyle", FontStyle.class, false, false);
		newClass("DescriptionStyle", DescriptionStyle.class, false, false);
		newClass("FillStyle", FillStyle.class, false, false);
		newClass("LineStyle", LineStyle.class, false, false);
		newClass("TextStyle", TextStyle.class, false, false);
		newClass("LineTypeStyle", LineTypeStyle.class, false, false);
		newClass("ShapeStyle", ShapeStyle.class, false, false);
		newClass("RoutingStyle", RoutingStyle.class, false, false);
		newClass("ConnectorStyle", ConnectorStyle.class, false, false);
		newClass("PageStyle", PageStyle.class, false, false);
		newClass("Guide", Guide.class, false, false);
		newClass("NodeEntry", null, false, false);
		newClass("GuideStyle", GuideStyle.class, false, false);
		newClass("DiagramStyle", DiagramStyle.class, false, false);
		newClass("DrawerStyle", DrawerStyle.class, false, false);
		newClass("TitleStyle", TitleStyle.class, false, false);
		newClass("CanonicalStyle", CanonicalStyle.class, false, false);
		newClass("NamedStyle", NamedStyle.class, false, false);
		newClass("BooleanValueStyle", BooleanValueStyle.class, false, false);
		newClass("IntValueStyle", IntValueStyle.class, false, false);
		newClass("StringValueStyle", StringValueStyle.class, false, false);
		newClass("LayoutConstraint", LayoutConstraint.class, true, true);
		newClass("Size", Size.class, false, false);
		newClass("Location", Location.class, false, false);
		newClass("Bounds", Bounds.class, false, false);
		newClass("Ratio", Ratio.class, false, false);
		newClass("Anchor", Anchor.class, true, true);
		newClass("IdentityAnchor", IdentityAnchor.class, false, false);
		newClass("Bendpoints", Bendpoints.class, true, true);
		newClass("RelativeBendpoints", RelativeBendpoints.class, false, false);
		newClass("View", View.class, true, false);
		newClass("Node", Node.class, false, false);
		newClass("Edge", Edge.class, false, false);
		newClass("Diagram", Diagram.class, false, false);
		newClass("Shape", Shape.class, false, false);
		newClass("Connector", Connector.class, false, false);
		c("FontStyle").getESuperTypes().add(c("Style"));
		c("DescriptionStyle").getESuperTypes().add(c("Style"));
		c("FillStyle").getESuperTypes().add(c("Style"));
		c("LineStyle").getESuperTypes().add(c("Style"));
		c("TextStyle").getESuperTypes().add(c("Style"));
		c("LineTypeStyle").getESuperTypes().add(c("Style"));
		c("ShapeStyle").getESuperTypes().add(c("FontStyle"));
		c("ShapeStyle").getESuperTypes().add(c("DescriptionStyle"));
		c("ShapeStyle").getESuperTypes().add(c("FillStyle"));
		c("ShapeStyle").getESuperTypes().add(c("LineStyle"));
		c("RoutingStyle").getESuperTypes().add(c("Style"));
		c("ConnectorStyle").getESuperTypes().add(c("RoutingStyle"));
		c("ConnectorStyle").getESuperTypes().add(c("LineStyle"));
		c("PageStyle").getESuperTypes().add(c("Style"));
		c("GuideStyle").getESuperTypes().add(c("Style"));
		c("DiagramStyle").getESuperTypes().add(c("PageStyle"));
		c("DiagramStyle").getESuperTypes().add(c("GuideStyle"));
		c("DiagramStyle").getESuperTypes().add(c("DescriptionStyle"));
		c("DrawerStyle").getESuperTypes().add(c("Style"));
		c("TitleStyle").getESuperTypes().add(c("Style"));
		c("CanonicalStyle").getESuperTypes().add(c("Style"));
		c("NamedStyle").getESuperTypes().add(c("Style"));
		c("BooleanValueStyle").getESuperTypes().add(c("NamedStyle"));
		c("IntValueStyle").getESuperTypes().add(c("NamedStyle"));
		c("StringValueStyle").getESuperTypes().add(c("NamedStyle"));
		c("Size").getESuperTypes().add(c("LayoutConstraint"));
		c("Location").getESuperTypes().add(c("LayoutConstraint"));
		c("Bounds").getESuperTypes().add(c("Location"));
		c("Bounds").getESuperTypes().add(c("Size"));
		c("Ratio").getESuperTypes().add(c("LayoutConstraint"));
		c("IdentityAnchor").getESuperTypes().add(c("Anchor"));
		c("RelativeBendpoints").getESuperTypes().add(c("Bendpoints"));
		c("View").getESuperTypes().add(EcorePackage.Literals.EMODEL_ELEMENT);
		c("Node").getESuperTypes().add(c("View"));
		c("Edge").getESuperTypes().add(c("View"));
		c("Diagram").getESuperTypes().add(c("View"));
		c("Shape").getESuperTypes().add(c("Node"));
		c("Shape").getESuperTypes().add(c("ShapeStyle"));
		c("Connector").getESuperTypes().add(c("Edge"));
		c("Connector").getESuperTypes().add(c("ConnectorStyle"));
		attr("FontStyle", "fontColor", EcorePackage.Literals.EINT, "0", false, false);
		attr("FontStyle", "fontName", EcorePackage.Literals.ESTRING, "Tahoma", false, false);
		attr("FontStyle", "fontHeight", EcorePackage.Literals.EINT, "9", false, false);
		attr("FontStyle", "bold", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("FontStyle", "italic", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("FontStyle", "underline", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("FontStyle", "strikeThrough", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("DescriptionStyle", "description", EcorePackage.Literals.ESTRING, "", false, false);
		attr("FillStyle", "fillColor", EcorePackage.Literals.EINT, "16777215", false, false);
		attr("LineStyle", "lineColor", EcorePackage.Literals.EINT, "11579568", false, false);
		attr("LineStyle", "lineWidth", EcorePackage.Literals.EINT, "-1", false, false);
		attr("TextStyle", "textAlignment", enums.get("TextAlignment"), "Left", false, false);
		attr("LineTypeStyle", "lineType", enums.get("LineType"), "Solid", false, false);
		attr("RoutingStyle", "routing", enums.get("Routing"), "Manual", false, false);
		attr("PageStyle", "pageX", EcorePackage.Literals.EINT, "0", false, false);
		attr("PageStyle", "pageY", EcorePackage.Literals.EINT, "0", false, false);
		attr("PageStyle", "pageWidth", EcorePackage.Literals.EINT, "100", false, false);
		attr("PageStyle", "pageHeight", EcorePackage.Literals.EINT, "100", false, false);
		attr("Guide", "position", EcorePackage.Literals.EINT, "0", false, false);
		ref("Guide", "nodeMap", c("NodeEntry"), true, true, false, false, false);
		attr("NodeEntry", "value", enums.get("Alignment"), "Left", false, false);
		ref("NodeEntry", "key", c("Node"), false, false, false, false, false);
		ref("GuideStyle", "horizontalGuides", c("Guide"), true, true, false, false, false);
		ref("GuideStyle", "verticalGuides", c("Guide"), true, true, false, false, false);
		attr("DrawerStyle", "collapsed", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("TitleStyle", "showTitle", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("CanonicalStyle", "canonical", EcorePackage.Literals.EBOOLEAN, "true", false, false);
		attr("NamedStyle", "name", EcorePackage.Literals.ESTRING, null, false, false);
		attr("BooleanValueStyle", "booleanValue", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		attr("IntValueStyle", "intValue", EcorePackage.Literals.EINT, "0", false, false);
		attr("StringValueStyle", "stringValue", EcorePackage.Literals.ESTRING, null, false, false);
		attr("Size", "width", EcorePackage.Literals.EINT, "-1", false, false);
		attr("Size", "height", EcorePackage.Literals.EINT, "-1", false, false);
		attr("Location", "x", EcorePackage.Literals.EINT, "0", false, false);
		attr("Location", "y", EcorePackage.Literals.EINT, "0", false, false);
		attr("Ratio", "value", EcorePackage.Literals.EDOUBLE, "-1.0", false, false);
		attr("IdentityAnchor", "id", EcorePackage.Literals.ESTRING, "", false, false);
		attr("RelativeBendpoints", "points", relativeBendpointList, null, false, false);
		attr("View", "visible", EcorePackage.Literals.EBOOLEAN, "true", false, false);
		attr("View", "type", EcorePackage.Literals.ESTRING, "", false, false);
		attr("View", "mutable", EcorePackage.Literals.EBOOLEAN, "false", false, false);
		ref("View", "sourceEdges", c("Edge"), true, false, false, false, false);
		ref("View", "targetEdges", c("Edge"), true, false, false, false, false);
		ref("View", "persistedChildren", c("Node"), true, true, false, false, false);
		ref("View", "styles", c("Style"), true, true, false, false, false);
		ref("View", "element", EcorePackage.Literals.EOBJECT, false, false, true, false, false);
		ref("View", "diagram", c("Diagram"), false, false, false, true, true);
		ref("View", "transientChildren", c("Node"), true, true, false, true, false);
		ref("Node", "layoutConstraint", c("LayoutConstraint"), false, true, false, false, false);
		ref("Edge", "source", c("View"), false, false, false, false, false);
		ref("Edge", "target", c("View"), false, false, false, false, false);
		ref("Edge", "bendpoints", c("Bendpoints"), false, true, false, false, false);
		ref("Edge", "sourceAnchor", c("Anchor"), false, true, false, false, false);
		ref("Edge", "targetAnchor", c("Anchor"), false, true, false, false, false);
		attr("Diagram", "name", EcorePackage.Literals.ESTRING, "", false, false);
		attr("Diagram", "measurementUnit", enums.get("MeasurementUnit"), "Himetric", true, false);
		ref("Diagram", "persistedEdges", c("Edge"), true, true, false, false, false);
		ref("Diagram", "transientEdges", c("Edge"), true, true, false, true, false);
		references.get("View.sourceEdges").setEOpposite(references.get("Edge.source"));
		references.get("View.targetEdges").setEOpposite(references.get("Edge.target"));
		references.get("Edge.source").setEOpposite(references.get("View.sourceEdges"));
		references.get("Edge.target").setEOpposite(references.get("View.targetEdges"));
		createResource(eNS_URI);
	}

	public EClass getStyle() {
		return c("Style");
	}

	public EClass getFontStyle() {
		return c("FontStyle");
	}

	public EAttribute getFontStyle_FontColor() {
		return attributes.get("FontStyle.fontColor");
	}

	public EAttribute getFontStyle_FontName() {
		return attributes.get("FontStyle.fontName");
	}

	public EAttribute getFontStyle_FontHeight() {
		return attributes.get("FontStyle.fontHeight");
	}

	public EAttribute getFontStyle_Bold() {
		return attributes.get("FontStyle.bold");
	}

	public EAttribute getFontStyle_Italic() {
		return attributes.get("FontStyle.italic");
	}

	public EAttribute getFontStyle_Underline() {
		return attributes.get("FontStyle.underline");
	}

	public EAttribute getFontStyle_StrikeThrough() {
		return attributes.get("FontStyle.strikeThrough");
	}

	public EClass getDescriptionStyle() {
		return c("DescriptionStyle");
	}

	public EAttribute getDescriptionStyle_Description() {
		return attributes.get("DescriptionStyle.description");
	}

	public EClass getFillStyle() {
		return c("FillStyle");
	}

	public EAttribute getFillStyle_FillColor() {
		return attributes.get("FillStyle.fillColor");
	}

	public EClass getLineStyle() {
		return c("LineStyle");
	}

	public EAttribute getLineStyle_LineColor() {
		return attributes.get("LineStyle.lineColor");
	}

	public EAttribute getLineStyle_LineWidth() {
		return attributes.get("LineStyle.lineWidth");
	}

	public EClass getTextStyle() {
		return c("TextStyle");
	}

	public EAttribute getTextStyle_TextAlignment() {
		return attributes.get("TextStyle.textAlignment");
	}

	public EClass getLineTypeStyle() {
		return c("LineTypeStyle");
	}

	public EAttribute getLineTypeStyle_LineType() {
		return attributes.get("LineTypeStyle.lineType");
	}

	public EClass getShapeStyle() {
		return c("ShapeStyle");
	}

	public EClass getRoutingStyle() {
		return c("RoutingStyle");
	}

	public EAttribute getRoutingStyle_Routing() {
		return attributes.get("RoutingStyle.routing");
	}

	public EClass getConnectorStyle() {
		return c("ConnectorStyle");
	}

	public EClass getPageStyle() {
		return c("PageStyle");
	}

	public EAttribute getPageStyle_PageX() {
		return attributes.get("PageStyle.pageX");
	}

	public EAttribute getPageStyle_PageY() {
		return attributes.get("PageStyle.pageY");
	}

	public EAttribute getPageStyle_PageWidth() {
		return attributes.get("PageStyle.pageWidth");
	}

	public EAttribute getPageStyle_PageHeight() {
		return attributes.get("PageStyle.pageHeight");
	}

	public EClass getGuide() {
		return c("Guide");
	}

	public EAttribute getGuide_Position() {
		return attributes.get("Guide.position");
	}

	public EReference getGuide_NodeMap() {
		return references.get("Guide.nodeMap");
	}

	public EClass getNodeEntry() {
		return c("NodeEntry");
	}

	public EAttribute getNodeEntry_Value() {
		return attributes.get("NodeEntry.value");
	}

	public EReference getNodeEntry_Key() {
		return references.get("NodeEntry.key");
	}

	public EClass getGuideStyle() {
		return c("GuideStyle");
	}

	public EReference getGuideStyle_HorizontalGuides() {
		return references.get("GuideStyle.horizontalGuides");
	}

	public EReference getGuideStyle_VerticalGuides() {
		return references.get("GuideStyle.verticalGuides");
	}

	public EClass getDiagramStyle() {
		return c("DiagramStyle");
	}

	public EClass getDrawerStyle() {
		return c("DrawerStyle");
	}

	public EAttribute getDrawerStyle_Collapsed() {
		return attributes.get("DrawerStyle.collapsed");
	}

	public EClass getTitleStyle() {
		return c("TitleStyle");
	}

	public EAttribute getTitleStyle_ShowTitle() {
		return attributes.get("TitleStyle.showTitle");
	}

	public EClass getCanonicalStyle() {
		return c("CanonicalStyle");
	}

	public EAttribute getCanonicalStyle_Canonical() {
		return attributes.get("CanonicalStyle.canonical");
	}

	public EClass getNamedStyle() {
		return c("NamedStyle");
	}

	public EAttribute getNamedStyle_Name() {
		return attributes.get("NamedStyle.name");
	}

	public EClass getBooleanValueStyle() {
		return c("BooleanValueStyle");
	}

	public EAttribute getBooleanValueStyle_BooleanValue() {
		return attributes.get("BooleanValueStyle.booleanValue");
	}

	public EClass getIntValueStyle() {
		return c("IntValueStyle");
	}

	public EAttribute getIntValueStyle_IntValue() {
		return attributes.get("IntValueStyle.intValue");
	}

	public EClass getStringValueStyle() {
		return c("StringValueStyle");
	}

	public EAttribute getStringValueStyle_StringValue() {
		return attributes.get("StringValueStyle.stringValue");
	}

	public EClass getLayoutConstraint() {
		return c("LayoutConstraint");
	}

	public EClass getSize() {
		return c("Size");
	}

	public EAttribute getSize_Width() {
		return attributes.get("Size.width");
	}

	public EAttribute getSize_Height() {
		return attributes.get("Size.height");
	}

	public EClass getLocation() {
		return c("Location");
	}

	public EAttribute getLocation_X() {
		return attributes.get("Location.x");
	}

	public EAttribute getLocation_Y() {
		return attributes.get("Location.y");
	}

	public EClass getBounds() {
		return c("Bounds");
	}

	public EClass getRatio() {
		return c("Ratio");
	}

	public EAttribute getRatio_Value() {
		return attributes.get("Ratio.value");
	}

	public EClass getAnchor() {
		return c("Anchor");
	}

	public EClass getIdentityAnchor() {
		return c("IdentityAnchor");
	}

	public EAttribute getIdentityAnchor_Id() {
		return attributes.get("IdentityAnchor.id");
	}

	public EClass getBendpoints() {
		return c("Bendpoints");
	}

	public EClass getRelativeBendpoints() {
		return c("RelativeBendpoints");
	}

	public EAttribute getRelativeBendpoints_Points() {
		return attributes.get("RelativeBendpoints.points");
	}

	public EClass getView() {
		return c("View");
	}

	public EAttribute getView_Visible() {
		return attributes.get("View.visible");
	}

	public EAttribute getView_Type() {
		return attributes.get("View.type");
	}

	public EAttribute getView_Mutable() {
		return attributes.get("View.mutable");
	}

	public EReference getView_SourceEdges() {
		return references.get("View.sourceEdges");
	}

	public EReference getView_TargetEdges() {
		return references.get("View.targetEdges");
	}

	public EReference getView_PersistedChildren() {
		return references.get("View.persistedChildren");
	}

	public EReference getView_Styles() {
		return references.get("View.styles");
	}

	public EReference getView_Element() {
		return references.get("View.element");
	}

	public EReference getView_Diagram() {
		return references.get("View.diagram");
	}

	public EReference getView_TransientChildren() {
		return references.get("View.transientChildren");
	}

	public EClass getNode() {
		return c("Node");
	}

	public EReference getNode_LayoutConstraint() {
		return references.get("Node.layoutConstraint");
	}

	public EClass getEdge() {
		return c("Edge");
	}

	public EReference getEdge_Source() {
		return references.get("Edge.source");
	}

	public EReference getEdge_Target() {
		return references.get("Edge.target");
	}

	public EReference getEdge_Bendpoints() {
		return references.get("Edge.bendpoints");
	}

	public EReference getEdge_SourceAnchor() {
		return references.get("Edge.sourceAnchor");
	}

	public EReference getEdge_TargetAnchor() {
		return references.get("Edge.targetAnchor");
	}

	public EClass getDiagram() {
		return c("Diagram");
	}

	public EAttribute getDiagram_Name() {
		return attributes.get("Diagram.name");
	}

	public EAttribute getDiagram_MeasurementUnit() {
		return attributes.get("Diagram.measurementUnit");
	}

	public EReference getDiagram_PersistedEdges() {
		return references.get("Diagram.persistedEdges");
	}

	public EReference getDiagram_TransientEdges() {
		return references.get("Diagram.transientEdges");
	}

	public EClass getShape() {
		return c("Shape");
	}

	public EClass getConnector() {
		return c("Connector");
	}

	public EEnum getMeasurementUnit() {
		return enums.get("MeasurementUnit");
	}

	public EEnum getAlignment() {
		return enums.get("Alignment");
	}

	public EEnum getRouting() {
		return enums.get("Routing");
	}

	public EEnum getTextAlignment() {
		return enums.get("TextAlignment");
	}

	public EEnum getLineType() {
		return enums.get("LineType");
	}

	EDataType getRelativeBendpointList() {
		return relativeBendpointList;
	}

	public NotationFactory getNotationFactory() {
		return (NotationFactory) getEFactoryInstance();
	}
}
