package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Range Type</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getRangeType()
 * @model
 * @generated
 */
public enum RangeType implements Enumerator {
	/**
	 * The '<em><b>DEFAULT</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DEFAULT_VALUE
	 * @generated
	 * @ordered
	 */
	DEFAULT(0, "DEFAULT", "DEFAULT"),

	/**
	 * The '<em><b>BY_PERCENTAGE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BY_PERCENTAGE_VALUE
	 * @generated
	 * @ordered
	 */
	BY_PERCENTAGE(1, "BY_PERCENTAGE", "BY_PERCENTAGE"),

	/**
	 * The '<em><b>BY_VALUE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BY_VALUE_VALUE
	 * @generated
	 * @ordered
	 */
	BY_VALUE(2, "BY_VALUE", "BY_VALUE");

	/**
	 * The '<em><b>DEFAULT</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DEFAULT
	 * @model name="DEFAULT"
	 * @generated
	 * @ordered
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * The '<em><b>BY_PERCENTAGE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BY_PERCENTAGE
	 * @model name="BY_PERCENTAGE"
	 * @generated
	 * @ordered
	 */
	public static final int BY_PERCENTAGE_VALUE = 1;

	/**
	 * The '<em><b>BY_VALUE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BY_VALUE
	 * @model name="BY_VALUE"
	 * @generated
	 * @ordered
	 */
	public static final int BY_VALUE_VALUE = 2;

	/**
	 * An array of all the '<em><b>Range Type</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final RangeType[] VALUES_ARRAY = new RangeType[] { DEFAULT, BY_PERCENTAGE, BY_VALUE, };

	/**
	 * A public read-only list of all the '<em><b>Range Type</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<RangeType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Range Type</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static RangeType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RangeType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Range Type</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static RangeType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			RangeType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Range Type</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static RangeType get(int value) {
		switch (value) {
			case DEFAULT_VALUE: return DEFAULT;
			case BY_PERCENTAGE_VALUE: return BY_PERCENTAGE;
			case BY_VALUE_VALUE: return BY_VALUE;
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
	private RangeType(int value, String name, String literal) {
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

} //RangeType
