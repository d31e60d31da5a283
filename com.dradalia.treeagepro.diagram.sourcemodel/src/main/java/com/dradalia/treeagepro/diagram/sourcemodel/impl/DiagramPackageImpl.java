/*
 * Builds and registers the Ecore metadata for the diagram model. The model has four classes:
 * container, node, connection, and an element base that carries a name and a comment. init() is
 * the entry point: it obtains a package instance, runs createPackageContents() to allocate the
 * classes and features by id, then runs initializePackageContents() to give them names, types,
 * bounds and supertypes. It then freezes the package and puts it in the global EPackage registry
 * under its namespace URI. The getters read fields that those two steps fill and look features up
 * by position, so they work only after createPackageContents() has run.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramFactory;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

public class DiagramPackageImpl extends EPackageImpl implements DiagramPackage {
    /**
     * Each EClass field stays null until createPackageContents() assigns it, and every getter and
     * initializer below goes through these fields.
     */
    private EClass diagramContainerEClass = null;

    private EClass diagramNodeEClass = null;

    private EClass diagramConnectionEClass = null;

    private EClass diagramElementEClass = null;

    /**
     * Private, so instances come only through init(); the superclass receives the namespace URI
     * and the factory singleton that getDiagramFactory() later returns.
     */
    private DiagramPackageImpl() {
        super("http://www.dradalia.com/modeldefs/diagram", DiagramFactory.eINSTANCE);
    }

    /**
     * Static, so once init() has set it, later calls in the same class loader look the package up
     * in the registry instead of building it again.
     */
    private static boolean isInited = false;

    public static DiagramPackage init() {
        if (isInited) {
            return (DiagramPackage) EPackage.Registry.INSTANCE.getEPackage("http://www.dradalia.com/modeldefs/diagram");
        }

        // Obtain or create and register package
        DiagramPackageImpl theDiagramPackage = (DiagramPackageImpl) (EPackage.Registry.INSTANCE.get(
                "http://www.dradalia.com/modeldefs/diagram") instanceof DiagramPackageImpl
                        ? EPackage.Registry.INSTANCE.get("http://www.dradalia.com/modeldefs/diagram")
                        : new DiagramPackageImpl());

        // Set before the contents are built, so a call to init() made while building returns at
        // once instead of starting a second build.
        isInited = true;

        // Create package meta-data objects
        theDiagramPackage.createPackageContents();

        // Initialize created meta-data
        theDiagramPackage.initializePackageContents();

        // Mark meta-data to indicate it can't be changed
        theDiagramPackage.freeze();

        // Update the registry and return the package
        EPackage.Registry.INSTANCE.put("http://www.dradalia.com/modeldefs/diagram", theDiagramPackage);
        // The instance returned is the one just put in the registry, so later init() calls hand
        // back the same object.
        return theDiagramPackage;
    }

    public EClass getDiagramContainer() {
        return diagramContainerEClass;
    }

    /**
     * Index 0 of the container's own feature list is the nodes reference because
     * createPackageContents() creates it first; reordering those calls would make this getter and
     * the next return the wrong feature or fail the cast.
     */
    public EReference getDiagramContainer_Nodes() {
        return (EReference) diagramContainerEClass.getEStructuralFeatures().get(0);
    }

    public EReference getDiagramContainer_Connections() {
        return (EReference) diagramContainerEClass.getEStructuralFeatures().get(1);
    }

    public EClass getDiagramNode() {
        return diagramNodeEClass;
    }

    /**
     * get(0) and get(1) index this class's own feature list, not feature ids: the node's
     * references carry ids 2 and 3 but sit at positions 0 and 1 of that list.
     */
    public EReference getDiagramNode_SourceConnections() {
        return (EReference) diagramNodeEClass.getEStructuralFeatures().get(0);
    }

    public EReference getDiagramNode_TargetConnections() {
        return (EReference) diagramNodeEClass.getEStructuralFeatures().get(1);
    }

    public EClass getDiagramConnection() {
        return diagramConnectionEClass;
    }

    public EReference getDiagramConnection_Source() {
        return (EReference) diagramConnectionEClass.getEStructuralFeatures().get(0);
    }

    public EReference getDiagramConnection_Target() {
        return (EReference) diagramConnectionEClass.getEStructuralFeatures().get(1);
    }

    public EClass getDiagramElement() {
        return diagramElementEClass;
    }

    /**
     * Name and comment sit at positions 0 and 1 of the element class; nodes and connections reach
     * them through their supertype, not through their own lists.
     */
    public EAttribute getDiagramElement_Name() {
        return (EAttribute) diagramElementEClass.getEStructuralFeatures().get(0);
    }

    public EAttribute getDiagramElement_Comment() {
        return (EAttribute) diagramElementEClass.getEStructuralFeatures().get(1);
    }

    public DiagramFactory getDiagramFactory() {
        return (DiagramFactory) getEFactoryInstance();
    }

    private boolean isCreated = false;

    /**
     * Allocates the classes and features with their ids only; names, types and supertypes are set
     * later in initializePackageContents(), and the isCreated flag makes a second call do nothing.
     */
    public void createPackageContents() {
        if (isCreated) {
            return;
        }
        isCreated = true;

        // Feature ids of node and connection start at 2, after the inherited name and comment
        diagramContainerEClass = createEClass(0);
        // The order of these calls fixes each feature's position in its class list, which the
        // positional getters depend on.
        createEReference(diagramContainerEClass, 0);
        createEReference(diagramContainerEClass, 1);

        // Classifier ids 0 to 3 given here are the values DiagramSwitch matches in its cases, so
        // id 1 always means a node there.
        diagramNodeEClass = createEClass(1);
        createEReference(diagramNodeEClass, 2);
        createEReference(diagramNodeEClass, 3);

        diagramConnectionEClass = createEClass(2);
        createEReference(diagramConnectionEClass, 2);
        createEReference(diagramConnectionEClass, 3);

        diagramElementEClass = createEClass(3);
        createEAttribute(diagramElementEClass, 0);
        createEAttribute(diagramElementEClass, 1);
    }

    private boolean isInitialized = false;

    /**
     * Must run after createPackageContents(), because the calls below dereference the EClass
     * fields that step assigns; called first, it would throw NullPointerException.
     */
    public void initializePackageContents() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;

        setName("diagram");
        setNsPrefix("diagram");
        setNsURI("http://www.dradalia.com/modeldefs/diagram");

        // Node and connection both get DiagramElement as their supertype, so each of them also
        // carries name and comment, while the container does not.
        diagramNodeEClass.getESuperTypes().add(this.getDiagramElement());
        diagramConnectionEClass.getESuperTypes().add(this.getDiagramElement());

        initEClass(diagramContainerEClass, DiagramContainer.class, "DiagramContainer", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Bounds 0 and -1 make nodes an unbounded list; being composite, it makes the container
        // own its nodes, so a node belongs to at most one container at a time.
        initEReference(getDiagramContainer_Nodes(), this.getDiagramNode(), null, "nodes", null, 0, -1,
                DiagramContainer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE,
                IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDiagramContainer_Connections(), this.getDiagramConnection(), null,
                "connections", null, 0, -1, DiagramContainer.class, !IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(diagramNodeEClass, DiagramNode.class, "DiagramNode", !IS_ABSTRACT, !IS_INTERFACE,
                IS_GENERATED_INSTANCE_CLASS);
        // Transient, so sourceConnections and targetConnections are not written when a resource is
        // saved; no opposite is given, so the framework does not update them when a connection's
        // source or target changes.
        initEReference(getDiagramNode_SourceConnections(), this.getDiagramConnection(), null,
                "sourceConnections", null, 0, -1, DiagramNode.class, IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEReference(getDiagramNode_TargetConnections(), this.getDiagramConnection(), null,
                "targetConnections", null, 0, -1, DiagramNode.class, IS_TRANSIENT,
                !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
                !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        initEClass(diagramConnectionEClass, DiagramConnection.class, "DiagramConnection",
                !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Source and target are single-valued (bounds 0 and 1), not composite, and resolve
        // proxies, so a connection refers to nodes it does not own.
        initEReference(getDiagramConnection_Source(), this.getDiagramNode(), null, "source", null, 0,
                1, DiagramConnection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);
        initEReference(getDiagramConnection_Target(), this.getDiagramNode(), null, "target", null, 0,
                1, DiagramConnection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
                IS_ORDERED);

        initEClass(diagramElementEClass, DiagramElement.class, "DiagramElement", !IS_ABSTRACT,
                !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
        // Both attributes are optional single EStrings, and neither is marked as an ID.
        initEAttribute(getDiagramElement_Name(), ecorePackage.getEString(), "name", null, 0, 1,
                DiagramElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
        initEAttribute(getDiagramElement_Comment(), ecorePackage.getEString(), "comment", null, 0, 1,
                DiagramElement.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
                !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

        // Gives the package a resource under its namespace URI, so model objects can refer to its
        // classes by that URI.
        createResource("http://www.dradalia.com/modeldefs/diagram");
    }
}
