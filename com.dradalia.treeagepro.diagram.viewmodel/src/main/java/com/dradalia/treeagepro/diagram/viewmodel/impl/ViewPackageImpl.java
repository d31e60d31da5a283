/*
 * Builds the Ecore metamodel of the view model: four classes (ContainerView, NodeView,
 * ConnectionView, Properties) with their references and attributes, and three data types backed by
 * draw2d Point, draw2d Rectangle and HashMap. The static init runs the steps in a fixed order: it
 * obtains or constructs the package, then creates the contents of this package and of the diagram
 * source package. It then initializes both, freezes this one and puts it in the EPackage registry.
 * createPackageContents and initializePackageContents each run once per instance behind their own
 * flags. The feature getters fetch features by list position, so they depend on the order in which
 * createPackageContents adds them.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;
import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramPackageImpl;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.util.HashMap;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class ViewPackageImpl extends EPackageImpl implements ViewPackage
{
  /**
   * The classifier fields are filled by createPackageContents and stay null until it runs, so the
   * getters return null before then.
   */
  private EClass containerViewEClass = null;

  private EClass nodeViewEClass = null;

  private EClass connectionViewEClass = null;

  private EClass propertiesEClass = null;

  private EDataType pointEDataType = null;

  private EDataType rectangleEDataType = null;

  private EDataType mapEDataType = null;

	/**
	 * Creates an instance of the model <b>Package</b>, registered with
	 * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
	 * package URI value.
	 * <p>Note: the correct way to create the package is via the static
	 * factory method {@link #init init()}, which also performs
	 * initialization of the package, or returns the registered package,
	 * if one already exists.
	 * @see org.eclipse.emf.ecore.EPackage.Registry
	 * @see com.dradalia.treeagepro.diagram.viewmodel.impl.ViewPackageImpl#init()
	 */
	private ViewPackageImpl()
  {
    // Binds the package to the view factory singleton, which then handles object creation and
    // string conversion for this package's classes and data types.
    super(eNS_URI, ViewFactory.eINSTANCE);
  }

	/**
	 * Static guard shared by all calls to init; once it is set, init answers from the registry.
	 */
	private static boolean isInited = false;

	/**
	 * Creates, registers, and initializes the <b>Package</b> for this model, and for any others upon which it depends.
	 * @see #eNS_URI
	 * @see #createPackageContents()
	 * @see #initializePackageContents()
	 */
  public static ViewPackage init()
  {
    // Later calls skip all building and return whatever is registered under the namespace URI.
    if (isInited) return (ViewPackage)EPackage.Registry.INSTANCE.getEPackage(ViewPackage.eNS_URI);

    // Obtain or create and register package
    ViewPackageImpl theViewPackage = (ViewPackageImpl)(EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ViewPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ViewPackageImpl());

    // Set before the diagram package is touched, so a call to init made during that step takes the
    // early return instead of starting over.
    isInited = true;

    // Obtain or create and register interdependencies
    DiagramPackageImpl theDiagramPackage = (DiagramPackageImpl)(EPackage.Registry.INSTANCE.getEPackage(DiagramPackage.eNS_URI) instanceof DiagramPackageImpl ? EPackage.Registry.INSTANCE.getEPackage(DiagramPackage.eNS_URI) : DiagramPackage.eINSTANCE);

    // Create package meta-data objects
    theViewPackage.createPackageContents();
    // Both packages are created before either is initialized, because initializing this package
    // resolves the diagram package's container, node and connection classes.
    theDiagramPackage.createPackageContents();

    // Initialize created meta-data
    theViewPackage.initializePackageContents();
    theDiagramPackage.initializePackageContents();

    // Mark meta-data to indicate it can't be changed
    theViewPackage.freeze();

    // This registration is what the early return above and ViewFactoryImpl.init look up under the
    // same URI.
    EPackage.Registry.INSTANCE.put(ViewPackage.eNS_URI, theViewPackage);
    return theViewPackage;
  }


  public EClass getContainerView()
  {
    return containerViewEClass;
  }

  public EReference getContainerView_Nodes()
  {
    // Features are read by index: for ContainerView, nodes is 0, connections 1 and container 2,
    // following the createEReference order in createPackageContents. Reordering those calls would
    // make these getters return the wrong feature or fail the cast.
    return (EReference)containerViewEClass.getEStructuralFeatures().get(0);
  }

  public EReference getContainerView_Connections()
  {
    return (EReference)containerViewEClass.getEStructuralFeatures().get(1);
  }

  public EReference getContainerView_Container()
  {
    return (EReference)containerViewEClass.getEStructuralFeatures().get(2);
  }

  public EClass getNodeView()
  {
    return nodeViewEClass;
  }

  public EAttribute getNodeView_Constraints()
  {
    // NodeView holds constraints at index 0 and node at index 1, the order in which they are
    // created.
    return (EAttribute)nodeViewEClass.getEStructuralFeatures().get(0);
  }

  public EReference getNodeView_Node()
  {
    return (EReference)nodeViewEClass.getEStructuralFeatures().get(1);
  }

  public EClass getConnectionView()
  {
    return connectionViewEClass;
  }

  public EAttribute getConnectionView_CommentLocation()
  {
    // ConnectionView's five features sit at indexes 0 to 4 as commentLocation, source, target,
    // bendpoints and connection, mixing attributes and references in creation order.
    return (EAttribute)connectionViewEClass.getEStructuralFeatures().get(0);
  }

  public EReference getConnectionView_Source()
  {
    return (EReference)connectionViewEClass.getEStructuralFeatures().get(1);
  }

  public EReference getConnectionView_Target()
  {
    return (EReference)connectionViewEClass.getEStructuralFeatures().get(2);
  }

  public EAttribute getConnectionView_Bendpoints()
  {
    return (EAttribute)connectionViewEClass.getEStructuralFeatures().get(3);
  }

  public EReference getConnectionView_Connection()
  {
    return (EReference)connectionViewEClass.getEStructuralFeatures().get(4);
  }

  public EClass getProperties()
  {
    return propertiesEClass;
  }

  public EAttribute getProperties_Map()
  {
    // The map attribute is the sole feature of Properties, at index 0.
    return (EAttribute)propertiesEClass.getEStructuralFeatures().get(0);
  }

  public EDataType getPoint()
  {
    return pointEDataType;
  }

  public EDataType getRectangle()
  {
    return rectangleEDataType;
  }

  public EDataType getMap()
  {
    return mapEDataType;
  }

  public ViewFactory getViewFactory()
  {
    // The factory instance passed to the constructor, cast to the view factory type.
    return (ViewFactory)getEFactoryInstance();
  }

  /**
   * Per-instance flag, separate from the static isInited, so a second call on the same package
   * object leaves its contents alone.
   */
  private boolean isCreated = false;

  /**
   * Creates the meta-model objects for the package.  This method is
   * guarded to have no affect on any invocation but its first.
   */
  public void createPackageContents()
  {
    if (isCreated) return;
    isCreated = true;

    // Create classes and their features
    containerViewEClass = createEClass(CONTAINER_VIEW);
    // Each call appends to the class's feature list, so the order here fixes the indexes the
    // getters above rely on.
    createEReference(containerViewEClass, CONTAINER_VIEW__NODES);
    createEReference(containerViewEClass, CONTAINER_VIEW__CONNECTIONS);
    createEReference(containerViewEClass, CONTAINER_VIEW__CONTAINER);

    nodeViewEClass = createEClass(NODE_VIEW);
    createEAttribute(nodeViewEClass, NODE_VIEW__CONSTRAINTS);
    createEReference(nodeViewEClass, NODE_VIEW__NODE);

    connectionViewEClass = createEClass(CONNECTION_VIEW);
    createEAttribute(connectionViewEClass, CONNECTION_VIEW__COMMENT_LOCATION);
    createEReference(connectionViewEClass, CONNECTION_VIEW__SOURCE);
    createEReference(connectionViewEClass, CONNECTION_VIEW__TARGET);
    createEAttribute(connectionViewEClass, CONNECTION_VIEW__BENDPOINTS);
    createEReference(connectionViewEClass, CONNECTION_VIEW__CONNECTION);

    propertiesEClass = createEClass(PROPERTIES);
    createEAttribute(propertiesEClass, PROPERTIES__MAP);

    // Create data types
    pointEDataType = createEDataType(POINT);
    // Data types are created after the classes; they carry no features, only an instance class set
    // during initialization.
    rectangleEDataType = createEDataType(RECTANGLE);
    mapEDataType = createEDataType(MAP);
  }

  private boolean isInitialized = false;

  /**
   * Complete the initialization of the package and its meta-model.  This
   * method is guarded to have no affect on any invocation but its first.
   */
  public void initializePackageContents()
  {
    // Runs after createPackageContents, since every init call below reads the classifier fields it
    // filled.
    if (isInitialized) return;
    isInitialized = true;

    // Initialize package
    setName("diagram");
    setNsPrefix("diagram");
    // Name and prefix become diagram, and the namespace URI is the same one used for registry
    // lookups.
    setNsURI(eNS_URI);

    // Obtain other dependent packages
    DiagramPackage theDiagramPackage = (DiagramPackage)EPackage.Registry.INSTANCE.getEPackage(DiagramPackage.eNS_URI);

    // Initialize classes and features; add operations and parameters
    initEClass(containerViewEClass, ContainerView.class, "ContainerView", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Nodes and connections are unbounded lists (lower bound 0, upper -1) and composite, so a
    // ContainerView owns its node and connection views and does not resolve proxies for them.
    initEReference(getContainerView_Nodes(), this.getNodeView(), null, "nodes", null, 0, -1, ContainerView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getContainerView_Connections(), this.getConnectionView(), null, "connections", null, 0, -1, ContainerView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // container is a required single reference (1..1) into the diagram source model; it is not
    // composite and it resolves proxies, so it points at an object owned elsewhere.
    initEReference(getContainerView_Container(), theDiagramPackage.getDiagramContainer(), null, "container", null, 1, 1, ContainerView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(nodeViewEClass, NodeView.class, "NodeView", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // constraints is a required Rectangle, stored through the factory's x,y,width,height text
    // form.
    initEAttribute(getNodeView_Constraints(), this.getRectangle(), "constraints", null, 1, 1, NodeView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getNodeView_Node(), theDiagramPackage.getDiagramNode(), null, "node", null, 1, 1, NodeView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(connectionViewEClass, ConnectionView.class, "ConnectionView", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // The default literal "0,0" is parsed by createPointFromString into a point at the origin.
    initEAttribute(getConnectionView_CommentLocation(), this.getPoint(), "commentLocation", "0,0", 0, 1, ConnectionView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // source and target are optional single references to node views, not owned by the connection.
    initEReference(getConnectionView_Source(), this.getNodeView(), null, "source", null, 0, 1, ConnectionView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getConnectionView_Target(), this.getNodeView(), null, "target", null, 0, 1, ConnectionView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // bendpoints is a many-valued list of points and, unlike the other features, is flagged as
    // derived.
    initEAttribute(getConnectionView_Bendpoints(), this.getPoint(), "bendpoints", null, 0, -1, ConnectionView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, IS_DERIVED, IS_ORDERED);
    initEReference(getConnectionView_Connection(), theDiagramPackage.getDiagramConnection(), null, "connection", null, 1, 1, ConnectionView.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(propertiesEClass, Properties.class, "Properties", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // map is optional (0..1) and typed by the Map data type declared below.
    initEAttribute(getProperties_Map(), this.getMap(), "map", null, 0, 1, Properties.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Initialize data types
    initEDataType(pointEDataType, Point.class, "Point", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
    initEDataType(rectangleEDataType, Rectangle.class, "Rectangle", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);
    initEDataType(mapEDataType, HashMap.class, "Map", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

    // Create resource
    createResource(eNS_URI);
  }

}
