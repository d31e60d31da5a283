/*
 * Defines and registers the Ecore metamodel for influence diagrams: six classes (Container,
 * InfluenceNode, Variable, InfluenceArc, Branch, Influence), two enums and one data type, reached
 * through the registry under one namespace URI. The static init() builds the package in two
 * phases: createPackageContents makes the bare classifiers and features, then
 * initializePackageContents names them, types them, links them to the diagram package's supertypes
 * and adds enum literals. The feature getters read each class's own feature list by position, so
 * they depend on the order in which createPackageContents adds features. A boolean flag guards
 * each phase, so repeated calls do nothing.
 */
package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;
import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramPackageImpl;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.IndxPackage;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.indx.model.ValueRange;
import com.dradalia.treeagepro.indx.model.Variable;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * An implementation of the model <b>Package</b>.
 */
public class IndxPackageImpl extends EPackageImpl implements IndxPackage {
  /**
   * Each classifier field stays null until createPackageContents runs, so any getter called before
   * then returns null.
   */
  private EClass influenceNodeEClass = null;

  private EClass variableEClass = null;

  private EClass containerEClass = null;

  private EClass influenceArcEClass = null;

  private EClass branchEClass = null;

  private EClass influenceEClass = null;

  private EEnum influenceNodeTypeEEnum = null;

  private EEnum influenceTypeEEnum = null;

  private EDataType valueRangeEDataType = null;

  /**
   * Creates an instance of the model <b>Package</b>, registered with
   * {@link org.eclipse.emf.ecore.EPackage.Registry EPackage.Registry} by the package
   * package URI value.
   * <p>Note: the correct way to create the package is via the static
   * factory method {@link #init init()}, which also performs
   * initialization of the package, or returns the registered package,
   * if one already exists.
   * @see org.eclipse.emf.ecore.EPackage.Registry
   * @see #init()
   */
  private IndxPackageImpl()
  {
    // Passes the namespace URI and the generated factory singleton to EPackageImpl; the
    // constructor is private so instances come only from init().
    super("http://www.dradalia.com/modeldefs/indx", IndxFactory.eINSTANCE);
  }

  /**
   * Static, so it is shared by every instance: after the first init() call, later calls skip all
   * building and just look the package up in the global registry.
   */
  private static boolean isInited = false;

  /**
   * This method is used to initialize IndxPackage.eINSTANCE when that field is accessed.
   * Clients should not invoke it directly. Instead, they should simply access that field to obtain the package.
   * @see #createPackageContents()
   * @see #initializePackageContents()
   */
  public static IndxPackage init()
  {
    // Later calls return whatever the registry holds under this URI, which is the instance stored
    // at the end of the first call.
    if (isInited) return (IndxPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.dradalia.com/modeldefs/indx");

    // Obtain or create and register package
    IndxPackageImpl theIndxPackage = (IndxPackageImpl)(EPackage.Registry.INSTANCE.get("http://www.dradalia.com/modeldefs/indx") instanceof IndxPackageImpl ? EPackage.Registry.INSTANCE.get("http://www.dradalia.com/modeldefs/indx") : new IndxPackageImpl());

    // Set before the diagram package is touched, so a nested call to init() made while that
    // package is being obtained returns early instead of building a second indx package.
    isInited = true;

    // Obtain or create and register interdependencies
    DiagramPackageImpl theDiagramPackage = (DiagramPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("http://www.dradalia.com/modeldefs/diagram") instanceof DiagramPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("http://www.dradalia.com/modeldefs/diagram") : DiagramPackage.eINSTANCE);

    // Create package meta-data objects
    theIndxPackage.createPackageContents();
    // Both packages are created before either is initialized, because initializePackageContents
    // here reads DiagramPackage classifiers to set supertypes, and those must exist first.
    theDiagramPackage.createPackageContents();

    // Initialize created meta-data
    theIndxPackage.initializePackageContents();
    // Only the indx package is frozen below; the diagram package is initialized here but left
    // unfrozen.
    theDiagramPackage.initializePackageContents();

    // Mark meta-data to indicate it can't be changed
    theIndxPackage.freeze();

  
    // Update the registry and return the package
    EPackage.Registry.INSTANCE.put("http://www.dradalia.com/modeldefs/indx", theIndxPackage);
    // The registry entry now points at the fully built, frozen instance.
    return theIndxPackage;
  }

  public EClass getInfluenceNode()
  {
    return influenceNodeEClass;
  }

  /**
   * Indexes 0, 1 and 2 are positions in InfluenceNode's own feature list, matching the order type,
   * variable, branches are created in createPackageContents; reordering those calls changes what
   * these getters return.
   */
  public EAttribute getInfluenceNode_Type()
  {
    return (EAttribute)influenceNodeEClass.getEStructuralFeatures().get(0);
  }

  public EReference getInfluenceNode_Variable()
  {
    return (EReference)influenceNodeEClass.getEStructuralFeatures().get(1);
  }

  public EReference getInfluenceNode_Branches()
  {
    return (EReference)influenceNodeEClass.getEStructuralFeatures().get(2);
  }

  public EClass getVariable()
  {
    return variableEClass;
  }

  /**
   * Positions 0 to 2 follow the creation order name, value, range.
   */
  public EAttribute getVariable_Name()
  {
    return (EAttribute)variableEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getVariable_Value()
  {
    return (EAttribute)variableEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getVariable_Range()
  {
    return (EAttribute)variableEClass.getEStructuralFeatures().get(2);
  }

  public EClass getContainer()
  {
    return containerEClass;
  }

  public EReference getContainer_Variables()
  {
    return (EReference)containerEClass.getEStructuralFeatures().get(0);
  }

  public EClass getInfluenceArc()
  {
    return influenceArcEClass;
  }

  /**
   * Position 0 is gray and 1 is influences, as created in createPackageContents.
   */
  public EAttribute getInfluenceArc_Gray()
  {
    return (EAttribute)influenceArcEClass.getEStructuralFeatures().get(0);
  }

  public EReference getInfluenceArc_Influences()
  {
    return (EReference)influenceArcEClass.getEStructuralFeatures().get(1);
  }

  public EClass getBranch()
  {
    return branchEClass;
  }

  public EClass getInfluence()
  {
    return influenceEClass;
  }

  /**
   * Influence's own features are, by position, probs, values, type, conditioningBranch,
   * conditionedBranches; these five getters depend on that order.
   */
  public EAttribute getInfluence_Probs()
  {
    return (EAttribute)influenceEClass.getEStructuralFeatures().get(0);
  }

  public EAttribute getInfluence_Values()
  {
    return (EAttribute)influenceEClass.getEStructuralFeatures().get(1);
  }

  public EAttribute getInfluence_Type()
  {
    return (EAttribute)influenceEClass.getEStructuralFeatures().get(2);
  }

  public EReference getInfluence_ConditioningBranch()
  {
    return (EReference)influenceEClass.getEStructuralFeatures().get(3);
  }

  public EReference getInfluence_ConditionedBranches()
  {
    return (EReference)influenceEClass.getEStructuralFeatures().get(4);
  }

  public EEnum getInfluenceNodeType()
  {
    return influenceNodeTypeEEnum;
  }

  public EEnum getInfluenceType()
  {
    return influenceTypeEEnum;
  }

  public EDataType getValueRange()
  {
    return valueRangeEDataType;
  }

  /**
   * Casts the factory passed to the constructor back to the generated factory interface.
   */
  public IndxFactory getIndxFactory()
  {
    return (IndxFactory)getEFactoryInstance();
  }

  /**
   * Per-instance guard; unlike isInited it only stops this instance's contents from being created
   * twice.
   */
  private boolean isCreated = false;

  /**
   * Creates the meta-model objects for the package.  This method is
   * guarded to have no affect on any invocation but its first.
   */
  public void createPackageContents()
  {
    // A second call returns here, keeping the classifier fields already built.
    if (isCreated) return;
    isCreated = true;

    // Create classes and their features
    containerEClass = createEClass(0);
    // The second argument is a feature ID counted over inherited features as well, so Container's
    // only own feature, variables, gets ID 2 while sitting at index 0 of its own list; IDs 0 and 1
    // belong to features inherited from the diagram container supertype.
    createEReference(containerEClass, 2);

    influenceNodeEClass = createEClass(1);
    // IDs start at 4 because InfluenceNode inherits features from the diagram node supertype;
    // branches ends up as ID 6, the value the influence adapter tests for.
    createEAttribute(influenceNodeEClass, 4);
    createEReference(influenceNodeEClass, 5);
    createEReference(influenceNodeEClass, 6);

    variableEClass = createEClass(2);
    // Variable has no supertype, so its feature IDs start at 0 and equal its list positions.
    createEAttribute(variableEClass, 0);
    createEAttribute(variableEClass, 1);
    createEAttribute(variableEClass, 2);

    influenceArcEClass = createEClass(3);
    // Gray is ID 4 and influences ID 5, the IDs InfluenceArcImpl switches on in eGet, eSet, eUnset
    // and eIsSet.
    createEAttribute(influenceArcEClass, 4);
    createEReference(influenceArcEClass, 5);

    // Branch gets no features of its own; all of its features come from the diagram element
    // supertype.
    branchEClass = createEClass(4);

    influenceEClass = createEClass(5);
    // Influence has no supertype, so IDs 0 to 4 match its list positions.
    createEAttribute(influenceEClass, 0);
    createEAttribute(influenceEClass, 1);
    createEAttribute(influenceEClass, 2);
    createEReference(influenceEClass, 3);
    createEReference(influenceEClass, 4);

    // Create enums
    influenceNodeTypeEEnum = createEEnum(6);
    // Enum and data type IDs continue the same classifier numbering after the six classes, giving
    // 6, 7 and 8.
    influenceTypeEEnum = createEEnum(7);

    // Create data types
    valueRangeEDataType = createEDataType(8);
  }

  /**
   * Per-instance guard for the second phase, so a repeated call neither adds duplicate supertypes
   * nor duplicate enum literals.
   */
  private boolean isInitialized = false;

  /**
   * Complete the initialization of the package and its meta-model.  This
   * method is guarded to have no affect on any invocation but its first.
   */
  public void initializePackageContents()
  {
    if (isInitialized) return;
    isInitialized = true;

    // Initialize package
    setName("indx");
    // The prefix and URI set here are what the package carries once frozen.
    setNsPrefix("com.dradalia.treeagepro.model.indx");
    setNsURI("http://www.dradalia.com/modeldefs/indx");

    // Obtain other dependent packages
    DiagramPackage theDiagramPackage = (DiagramPackage)EPackage.Registry.INSTANCE.getEPackage("http://www.dradalia.com/modeldefs/diagram");

    // Add supertypes to classes
    containerEClass.getESuperTypes().add(theDiagramPackage.getDiagramContainer());
    // Requires the diagram package to be registered and its contents created; init() guarantees
    // this by creating both before initializing either.
    influenceNodeEClass.getESuperTypes().add(theDiagramPackage.getDiagramNode());
    influenceArcEClass.getESuperTypes().add(theDiagramPackage.getDiagramConnection());
    branchEClass.getESuperTypes().add(theDiagramPackage.getDiagramElement());

    // Initialize classes and features; add operations and parameters
    initEClass(containerEClass, Container.class, "Container", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Containment with upper bound -1 (unbounded): variables are owned by the container, and
    // proxies are not resolved.
    initEReference(getContainer_Variables(), this.getVariable(), null, "variables", null, 0, -1, Container.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(influenceNodeEClass, InfluenceNode.class, "InfluenceNode", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Required single value (bounds 1..1) whose default literal is "Decision".
    initEAttribute(getInfluenceNode_Type(), this.getInfluenceNodeType(), "type", "Decision", 1, 1, InfluenceNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Non-containment and optional: the node only points at a Variable, and proxy resolution is
    // on, so the target may live in another resource.
    initEReference(getInfluenceNode_Variable(), this.getVariable(), null, "variable", null, 0, 1, InfluenceNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Containment, unbounded: a node owns its branches, so removing the node removes them too.
    initEReference(getInfluenceNode_Branches(), this.getBranch(), null, "branches", null, 0, -1, InfluenceNode.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(variableEClass, Variable.class, "Variable", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getVariable_Name(), ecorePackage.getEString(), "name", null, 0, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getVariable_Value(), ecorePackage.getEString(), "value", null, 0, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getVariable_Range(), this.getValueRange(), "range", null, 0, 1, Variable.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // InfluenceArc adds only gray and a contained list of influences to what it inherits.
    initEClass(influenceArcEClass, InfluenceArc.class, "InfluenceArc", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    initEAttribute(getInfluenceArc_Gray(), ecorePackage.getEBoolean(), "gray", null, 0, 1, InfluenceArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Influences are owned by the arc, in order, with no upper bound.
    initEReference(getInfluenceArc_Influences(), this.getInfluence(), null, "influences", null, 0, -1, InfluenceArc.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    initEClass(branchEClass, Branch.class, "Branch", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

    initEClass(influenceEClass, Influence.class, "Influence", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
    // Both probs and values default to the string "true", which Ecore converts through the
    // EBoolean type.
    initEAttribute(getInfluence_Probs(), ecorePackage.getEBoolean(), "probs", "true", 0, 1, Influence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEAttribute(getInfluence_Values(), ecorePackage.getEBoolean(), "values", "true", 0, 1, Influence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // Required, defaulting to the SYMM literal.
    initEAttribute(getInfluence_Type(), this.getInfluenceType(), "type", "SYMM", 1, 1, Influence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    // The conditioning branch and conditioned branches are plain references, not containment, so
    // an Influence never owns the branches it names.
    initEReference(getInfluence_ConditioningBranch(), this.getBranch(), null, "conditioningBranch", null, 0, 1, Influence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
    initEReference(getInfluence_ConditionedBranches(), this.getBranch(), null, "conditionedBranches", null, 0, -1, Influence.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

    // Initialize enums and add enum literals
    initEEnum(influenceNodeTypeEEnum, InfluenceNodeType.class, "InfluenceNodeType");
    // Literals are added in this order, which fixes their order in the EEnum.
    addEEnumLiteral(influenceNodeTypeEEnum, InfluenceNodeType.DECISION);
    addEEnumLiteral(influenceNodeTypeEEnum, InfluenceNodeType.CHANCE);
    addEEnumLiteral(influenceNodeTypeEEnum, InfluenceNodeType.DETERMINISTIC);
    addEEnumLiteral(influenceNodeTypeEEnum, InfluenceNodeType.VALUE);

    // The influence type enum gets four literals, beginning with SYMM, the default of
    // Influence.type.
    initEEnum(influenceTypeEEnum, InfluenceType.class, "InfluenceType");
    addEEnumLiteral(influenceTypeEEnum, InfluenceType.SYMM);
    addEEnumLiteral(influenceTypeEEnum, InfluenceType.SKIP);
    addEEnumLiteral(influenceTypeEEnum, InfluenceType.SKIP_ALL);
    addEEnumLiteral(influenceTypeEEnum, InfluenceType.CUSTOM);

    // Initialize data types
    initEDataType(valueRangeEDataType, ValueRange.class, "ValueRange", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS);

    // Create resource
    createResource("http://www.dradalia.com/modeldefs/indx");
  }

} //IndxPackageImpl
