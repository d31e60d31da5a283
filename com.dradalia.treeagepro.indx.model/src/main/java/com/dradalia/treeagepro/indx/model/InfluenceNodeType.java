package com.dradalia.treeagepro.indx.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Node Type</b></em>',
 * and utility methods for working with them. <!-- end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceNodeType()
 * @model
 * @generated
 */
public enum InfluenceNodeType implements Enumerator {
	/**
	 * The '<em><b>DECISION</b></em>' literal object. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #DECISION_VALUE
	 * @generated
	 * @ordered
	 */
	DECISION(0, "DECISION", "Decision"),

	/**
	 * The '<em><b>CHANCE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #CHANCE_VALUE
	 * @generated
	 * @ordered
	 */
	CHANCE(1, "CHANCE", "Chance"),

	/**
	 * The '<em><b>DETERMINISTIC</b></em>' literal object. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #DETERMINISTIC_VALUE
	 * @generated
	 * @ordered
	 */
	DETERMINISTIC(2, "DETERMINISTIC", "Deterministic"),

	/**
	 * The '<em><b>VALUE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #VALUE_VALUE
	 * @generated
	 * @ordered
	 */
	VALUE(3, "VALUE", "Value");

	/**
	 * The '<em><b>DECISION</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> Uncertainty lies with and at the discretion of the decision maker. <!--
	 * end-model-doc -->
	 * 
	 * @see #DECISION
	 * @model literal="Decision"
	 * @generated
	 * @ordered
	 */
	public static final int DECISION_VALUE = 0;

	/**
	 * The '<em><b>CHANCE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> Uncertainty lies with chance and is based on the measured tendency of
	 * an event. <!-- end-model-doc -->
	 * 
	 * @see #CHANCE
	 * @model literal="Chance"
	 * @generated
	 * @ordered
	 */
	public static final int CHANCE_VALUE = 1;

	/**
	 * The '<em><b>DETERMINISTIC</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc
	 * -->
	 * <!-- begin-model-doc --> Outcomes are certain, therefore have no uncertainty. <!-- end-model-doc -->
	 * 
	 * @see #DETERMINISTIC
	 * @model literal="Deterministic"
	 * @generated
	 * @ordered
	 */
	public static final int DETERMINISTIC_VALUE = 2;

	/**
	 * The '<em><b>VALUE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> end node that points to a utility <!-- end-model-doc -->
	 * 
	 * @see #VALUE
	 * @model literal="Value"
	 * @generated
	 * @ordered
	 */
	public static final int VALUE_VALUE = 3;

	/**
	 * An array of all the '<em><b>Node Type</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 */
	private static final InfluenceNodeType[] VALUES_ARRAY = new InfluenceNodeType[] {
			DECISION,
			CHANCE,
			DETERMINISTIC,
			VALUE,
	};

	/**
	 * A public read-only list of all the '<em><b>Node Type</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static final List<InfluenceNodeType> VALUES = Collections.unmodifiableList(Arrays
			.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified literal value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param literal
	 *            the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceNodeType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			InfluenceNodeType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified name. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @param name
	 *            the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceNodeType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			InfluenceNodeType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Node Type</b></em>' literal with the specified integer value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceNodeType get(int value) {
		switch (value) {
		case DECISION_VALUE:
			return DECISION;
		case CHANCE_VALUE:
			return CHANCE;
		case DETERMINISTIC_VALUE:
			return DETERMINISTIC;
		case VALUE_VALUE:
			return VALUE;
		}
		return null;
	}

	/**
	 * The value of the '<em><b>Node Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final int value;

	/**
	 * The name of the '<em><b>Node Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final String name;

	/**
	 * The literal of the '<em><b>Node Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final String literal;

	/**
	 * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private InfluenceNodeType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the integer value of the '<em><b>Node Type</b></em>' literal. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @return the integer value.
	 * @generated
	 */
	@Override
	public int getValue() {
	    return value;
	}

	/**
	 * Returns the name of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the name.
	 * @generated
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the literal used to print the enumerator. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the literal.
	 * @generated
	 */
	public String getLiteral() {
		return literal;
	}

	/**
	 * Returns the literal value of the enumerator, which is its string representation. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 */
	@Override
	public String toString() {
		return literal;
	}

} // InfluenceNodeType
