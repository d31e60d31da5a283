package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Node Subtype</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getNodeSubtype()
 * @model
 * @generated
 */
public enum NodeSubtype implements Enumerator {
	/**
	 * The '<em><b>DESNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DES_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	DES_NODE(0, "DESNode", "DESNode"),

	/**
	 * The '<em><b>EntryNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ENTRY_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	ENTRY_NODE(1, "EntryNode", "EntryNode"),

	/**
	 * The '<em><b>StopNode</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #STOP_NODE_VALUE
	 * @generated
	 * @ordered
	 */
	STOP_NODE(2, "StopNode", "StopNode");

	/**
	 * The '<em><b>DESNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DES_NODE
	 * @model name="DESNode"
	 * @generated
	 * @ordered
	 */
	public static final int DES_NODE_VALUE = 0;

	/**
	 * The '<em><b>EntryNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ENTRY_NODE
	 * @model name="EntryNode"
	 * @generated
	 * @ordered
	 */
	public static final int ENTRY_NODE_VALUE = 1;

	/**
	 * The '<em><b>StopNode</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #STOP_NODE
	 * @model name="StopNode"
	 * @generated
	 * @ordered
	 */
	public static final int STOP_NODE_VALUE = 2;

	/**
	 * An array of all the '<em><b>Node Subtype</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final NodeSubtype[] VALUES_ARRAY = new NodeSubtype[] { DES_NODE, ENTRY_NODE, STOP_NODE, };

	/**
	 * A public read-only list of all the '<em><b>Node Subtype</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<NodeSubtype> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Node Subtype</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static NodeSubtype get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			NodeSubtype result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Subtype</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static NodeSubtype getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			NodeSubtype result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Subtype</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static NodeSubtype get(int value) {
		switch (value) {
			case DES_NODE_VALUE: return DES_NODE;
			case ENTRY_NODE_VALUE: return ENTRY_NODE;
			case STOP_NODE_VALUE: return STOP_NODE;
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
	private NodeSubtype(int value, String name, String literal) {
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

} //NodeSubtype
