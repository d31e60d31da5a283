package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Tree Node</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getTreeNode()
 * @model
 * @generated
 */
public interface TreeNode extends TreeElement {
	/**
	 * Returns the value of the '<em><b>Parent</b></em>' container reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Parent</em>' container reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Parent()
	 * @model opposite="children"
	 * @generated
	 */
	TreeNode getParent();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getParent <em>Parent</em>}' container reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Parent</em>' container reference.
	 * @see #getParent()
	 * @generated
	 */
	void setParent(TreeNode value);

	/**
	 * Returns the value of the '<em><b>Node Subtype</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Node Subtype</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_NodeSubtype()
	 * @model
	 * @generated
	 */
	NodeSubtype getNodeSubtype();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getNodeSubtype <em>Node Subtype</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Node Subtype</em>' attribute.
	 * @see #getNodeSubtype()
	 * @generated
	 */
	void setNodeSubtype(NodeSubtype value);

	/**
	 * Returns the value of the '<em><b>Prob</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Prob</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Prob()
	 * @model containment="true"
	 * @generated
	 */
	Probability getProb();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getProb <em>Prob</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Prob</em>' containment reference.
	 * @see #getProb()
	 * @generated
	 */
	void setProb(Probability value);

	/**
	 * Returns the value of the '<em><b>Prob Coherency</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Prob Coherency</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_ProbCoherency()
	 * @model
	 * @generated
	 */
	FlexType getProbCoherency();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getProbCoherency <em>Prob Coherency</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Prob Coherency</em>' attribute.
	 * @see #getProbCoherency()
	 * @generated
	 */
	void setProbCoherency(FlexType value);

	/**
	 * Returns the value of the '<em><b>Node Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Node Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_NodeType()
	 * @model
	 * @generated
	 */
	NodeType getNodeType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getNodeType <em>Node Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Node Type</em>' attribute.
	 * @see #getNodeType()
	 * @generated
	 */
	void setNodeType(NodeType value);

	/**
	 * Returns the value of the '<em><b>Clone Master Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Clone Master Index</em>' attribute.
	 * @see #isSetCloneMasterIndex()
	 * @see #unsetCloneMasterIndex()
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_CloneMasterIndex()
	 * @model unsettable="true"
	 * @generated
	 */
	int getCloneMasterIndex();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getCloneMasterIndex <em>Clone Master Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Clone Master Index</em>' attribute.
	 * @see #getCloneMasterIndex()
	 * @generated
	 */
	void setCloneMasterIndex(int value);

	/**
	 * Unsets the value of the '{@link com.dradalia.model.tree.TreeNode#getCloneMasterIndex <em>Clone Master Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	void unsetCloneMasterIndex();

	/**
	 * Returns whether the value of the '{@link com.dradalia.model.tree.TreeNode#getCloneMasterIndex <em>Clone Master Index</em>}' attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	boolean isSetCloneMasterIndex();

	/**
	 * Returns the value of the '<em><b>Attach To Clone Master</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Attach To Clone Master</em>' attribute.
	 * @see #isSetAttachToCloneMaster()
	 * @see #unsetAttachToCloneMaster()
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_AttachToCloneMaster()
	 * @model unsettable="true"
	 * @generated
	 */
	int getAttachToCloneMaster();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getAttachToCloneMaster <em>Attach To Clone Master</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Attach To Clone Master</em>' attribute.
	 * @see #getAttachToCloneMaster()
	 * @generated
	 */
	void setAttachToCloneMaster(int value);

	/**
	 * Unsets the value of the '{@link com.dradalia.model.tree.TreeNode#getAttachToCloneMaster <em>Attach To Clone Master</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	void unsetAttachToCloneMaster();

	/**
	 * Returns whether the value of the '{@link com.dradalia.model.tree.TreeNode#getAttachToCloneMaster <em>Attach To Clone Master</em>}' attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	boolean isSetAttachToCloneMaster();

	/**
	 * Returns the value of the '<em><b>Definitions</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Definitions</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Definitions()
	 * @model containment="true"
	 * @generated
	 */
	EList<VariableDefinition> getDefinitions();

	/**
	 * Returns the value of the '<em><b>Terminations</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Terminations</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Terminations()
	 * @model containment="true"
	 * @generated
	 */
	EList<TerminationCondition> getTerminations();

	/**
	 * Returns the value of the '<em><b>Resampled Distributions</b></em>' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Resampled Distributions</em>' reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_ResampledDistributions()
	 * @model
	 * @generated
	 */
	EList<DistributionSampler> getResampledDistributions();

	/**
	 * Returns the value of the '<em><b>Markov Data</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Markov Data</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_MarkovData()
	 * @model containment="true"
	 * @generated
	 */
	MarkovAnalysisData getMarkovData();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getMarkovData <em>Markov Data</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Markov Data</em>' containment reference.
	 * @see #getMarkovData()
	 * @generated
	 */
	void setMarkovData(MarkovAnalysisData value);

	/**
	 * Returns the value of the '<em><b>Children</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Children</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Children()
	 * @model containment="true" opposite="parent"
	 * @generated
	 */
	EList<TreeNode> getChildren();

	/**
	 * Returns the value of the '<em><b>Payoffs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Payoffs</em>' containment reference list.
	 * @see #isSetPayoffs()
	 * @see #unsetPayoffs()
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_Payoffs()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	EList<Payoff> getPayoffs();

	/**
	 * Unsets the value of the '{@link com.dradalia.model.tree.TreeNode#getPayoffs <em>Payoffs</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	void unsetPayoffs();

	/**
	 * Returns whether the value of the '{@link com.dradalia.model.tree.TreeNode#getPayoffs <em>Payoffs</em>}' containment reference list is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	boolean isSetPayoffs();

	/**
	 * Returns the value of the '<em><b>Clone Master Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Clone Master Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_CloneMasterName()
	 * @model
	 * @generated
	 */
	String getCloneMasterName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getCloneMasterName <em>Clone Master Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Clone Master Name</em>' attribute.
	 * @see #getCloneMasterName()
	 * @generated
	 */
	void setCloneMasterName(String value);

	/**
	 * Returns the value of the '<em><b>Resource Path</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Resource Path</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_ResourcePath()
	 * @model
	 * @generated
	 */
	String getResourcePath();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#getResourcePath <em>Resource Path</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Resource Path</em>' attribute.
	 * @see #getResourcePath()
	 * @generated
	 */
	void setResourcePath(String value);

	/**
	 * Returns the value of the '<em><b>Strategy Excluded</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Strategy Excluded</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_StrategyExcluded()
	 * @model
	 * @generated
	 */
	boolean isStrategyExcluded();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#isStrategyExcluded <em>Strategy Excluded</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Strategy Excluded</em>' attribute.
	 * @see #isStrategyExcluded()
	 * @generated
	 */
	void setStrategyExcluded(boolean value);

	/**
	 * Returns the value of the '<em><b>Keep Probability Proportions</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Keep Probability Proportions</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getTreeNode_KeepProbabilityProportions()
	 * @model
	 * @generated
	 */
	boolean isKeepProbabilityProportions();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.TreeNode#isKeepProbabilityProportions <em>Keep Probability Proportions</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Keep Probability Proportions</em>' attribute.
	 * @see #isKeepProbabilityProportions()
	 * @generated
	 */
	void setKeepProbabilityProportions(boolean value);

	/**
	 * Whether the node has no parent node.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	boolean isRoot();

	/**
	 * The definitions, or <code>null</code> when the node defines no variable.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<VariableDefinition> getVariableDefinitionsOrNull();

	/**
	 * The node's definition of the named variable (names ignore case), or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	VariableDefinition findVariableDefinition(String variableName);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	VariableDefinition findVariableDefinition(Variable variable);

	/**
	 * The tracker modifications held in the node's analysis data, or <code>null</code> when there are none.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<TrackerModification> getTrackerModificationsOrNull();

	/**
	 * The node's modification of the tracker (names ignore case), or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	TrackerModification findTrackerModification(Tracker tracker);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<MarkovBinding> getMarkovStateBindingsOrNull();

	/**
	 * The clone master this node is attached to (the master whose clone master index equals
	 * {@link #getAttachToCloneMaster()}), or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	TreeNode getCloneMaster();

} // TreeNode
