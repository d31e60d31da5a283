package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Node Type</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getNodeType()
 * @model
 * @generated
 */
public enum NodeType implements Enumerator {
	/**
	 * The '<em><b>DecisionNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DECISION_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	DECISION_NODE(0, "DecisionNode", "DecisionNode"),

	/**
	 * The '<em><b>ChanceNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHANCE_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	CHANCE_NODE(1, "ChanceNode", "ChanceNode"),

	/**
	 * The '<em><b>TerminalNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TERMINAL_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	TERMINAL_NODE(2, "TerminalNode", "TerminalNode"),

	/**
	 * The '<em><b>LogicNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOGIC_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	LOGIC_NODE(3, "LogicNode", "LogicNode"),

	/**
	 * The '<em><b>MarkovNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MARKOV_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	MARKOV_NODE(4, "MarkovNode", "MarkovNode"),

	/**
	 * The '<em><b>LabelNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LABEL_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	LABEL_NODE(5, "LabelNode", "LabelNode"),

	/**
	 * The '<em><b>SummationNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SUMMATION_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	SUMMATION_NODE(6, "SummationNode", "SummationNode"),

	/**
	 * The '<em><b>NadirNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NADIR_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	NADIR_NODE(7, "NadirNode", "NadirNode"),

	/**
	 * The '<em><b>TimeNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TIME_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	TIME_NODE(8, "TimeNode", "TimeNode"),

	/**
	 * The '<em><b>PartSANode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #PART_SA_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	PART_SA_NODE(9, "PartSANode", "PartSANode"),

	/**
	 * The '<em><b>AnonymousNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ANONYMOUS_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	ANONYMOUS_NODE(10, "AnonymousNode", "AnonymousNode");

	/**
	 * The '<em><b>DecisionNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DECISION_NODE
	 * @model name="DecisionNode"
	 * @generated
	 * @ordered
	 */
	public static final int DECISION_NODE_VALUE = 0;

	/**
	 * The '<em><b>ChanceNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHANCE_NODE
	 * @model name="ChanceNode"
	 * @generated
	 * @ordered
	 */
	public static final int CHANCE_NODE_VALUE = 1;

	/**
	 * The '<em><b>TerminalNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TERMINAL_NODE
	 * @model name="TerminalNode"
	 * @generated
	 * @ordered
	 */
	public static final int TERMINAL_NODE_VALUE = 2;

	/**
	 * The '<em><b>LogicNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOGIC_NODE
	 * @model name="LogicNode"
	 * @generated
	 * @ordered
	 */
	public static final int LOGIC_NODE_VALUE = 3;

	/**
	 * The '<em><b>MarkovNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MARKOV_NODE
	 * @model name="MarkovNode"
	 * @generated
	 * @ordered
	 */
	public static final int MARKOV_NODE_VALUE = 4;

	/**
	 * The '<em><b>LabelNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LABEL_NODE
	 * @model name="LabelNode"
	 * @generated
	 * @ordered
	 */
	public static final int LABEL_NODE_VALUE = 5;

	/**
	 * The '<em><b>SummationNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SUMMATION_NODE
	 * @model name="SummationNode"
	 * @generated
	 * @ordered
	 */
	public static final int SUMMATION_NODE_VALUE = 6;

	/**
	 * The '<em><b>NadirNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NADIR_NODE
	 * @model name="NadirNode"
	 * @generated
	 * @ordered
	 */
	public static final int NADIR_NODE_VALUE = 7;

	/**
	 * The '<em><b>TimeNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TIME_NODE
	 * @model name="TimeNode"
	 * @generated
	 * @ordered
	 */
	public static final int TIME_NODE_VALUE = 8;

	/**
	 * The '<em><b>PartSANode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #PART_SA_NODE
	 * @model name="PartSANode"
	 * @generated
	 * @ordered
	 */
	public static final int PART_SA_NODE_VALUE = 9;

	/**
	 * The '<em><b>AnonymousNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ANONYMOUS_NODE
	 * @model name="AnonymousNode"
	 * @generated
	 * @ordered
	 */
	public static final int ANONYMOUS_NODE_VALUE = 10;

	/**
	 * An array of all the '<em><b>Node Type</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final NodeType[] VALUES_ARRAY = new NodeType[] { DECISION_NODE, CHANCE_NODE, TERMINAL_NODE, LOGIC_NODE, MARKOV_NODE, LABEL_NODE, SUMMATION_NODE, NADIR_NODE, TIME_NODE, PART_SA_NODE, ANONYMOUS_NODE, };

	/**
	 * A public read-only list of all the '<em><b>Node Type</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<NodeType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static NodeType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			NodeType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static NodeType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			NodeType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static NodeType get(int value) {
		switch (value) {
			case DECISION_NODE_VALUE: return DECISION_NODE;
			case CHANCE_NODE_VALUE: return CHANCE_NODE;
			case TERMINAL_NODE_VALUE: return TERMINAL_NODE;
			case LOGIC_NODE_VALUE: return LOGIC_NODE;
			case MARKOV_NODE_VALUE: return MARKOV_NODE;
			case LABEL_NODE_VALUE: return LABEL_NODE;
			case SUMMATION_NODE_VALUE: return SUMMATION_NODE;
			case NADIR_NODE_VALUE: return NADIR_NODE;
			case TIME_NODE_VALUE: return TIME_NODE;
			case PART_SA_NODE_VALUE: return PART_SA_NODE;
			case ANONYMOUS_NODE_VALUE: return ANONYMOUS_NODE;
		}
		return null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private final int value;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private final String name;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private final String literal;

	/**
	 * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private NodeType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getValue() {
		return value;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		return literal;
	}

} //NodeType
