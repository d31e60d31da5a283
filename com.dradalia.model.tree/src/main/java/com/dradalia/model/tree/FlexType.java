package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Flex Type</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getFlexType()
 * @model
 * @generated
 */
public enum FlexType implements Enumerator {
	/**
	 * The '<em><b>Default</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DEFAULT_VALUE
	 * @generated
	 * @ordered
	 */
	DEFAULT(0, "Default", "Default"),

	/**
	 * The '<em><b>NotAllow</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NOT_ALLOW_VALUE
	 * @generated
	 * @ordered
	 */
	NOT_ALLOW(1, "NotAllow", "NotAllow"),

	/**
	 * The '<em><b>Allow</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ALLOW_VALUE
	 * @generated
	 * @ordered
	 */
	ALLOW(2, "Allow", "Allow"),

	/**
	 * The '<em><b>Normalize</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NORMALIZE_VALUE
	 * @generated
	 * @ordered
	 */
	NORMALIZE(3, "Normalize", "Normalize");

	/**
	 * The '<em><b>Default</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DEFAULT
	 * @model name="Default"
	 * @generated
	 * @ordered
	 */
	public static final int DEFAULT_VALUE = 0;

	/**
	 * The '<em><b>NotAllow</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NOT_ALLOW
	 * @model name="NotAllow"
	 * @generated
	 * @ordered
	 */
	public static final int NOT_ALLOW_VALUE = 1;

	/**
	 * The '<em><b>Allow</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ALLOW
	 * @model name="Allow"
	 * @generated
	 * @ordered
	 */
	public static final int ALLOW_VALUE = 2;

	/**
	 * The '<em><b>Normalize</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NORMALIZE
	 * @model name="Normalize"
	 * @generated
	 * @ordered
	 */
	public static final int NORMALIZE_VALUE = 3;

	/**
	 * An array of all the '<em><b>Flex Type</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final FlexType[] VALUES_ARRAY = new FlexType[] { DEFAULT, NOT_ALLOW, ALLOW, NORMALIZE, };

	/**
	 * A public read-only list of all the '<em><b>Flex Type</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<FlexType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Flex Type</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static FlexType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FlexType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Flex Type</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static FlexType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			FlexType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Flex Type</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static FlexType get(int value) {
		switch (value) {
			case DEFAULT_VALUE: return DEFAULT;
			case NOT_ALLOW_VALUE: return NOT_ALLOW;
			case ALLOW_VALUE: return ALLOW;
			case NORMALIZE_VALUE: return NORMALIZE;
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
	private FlexType(int value, String name, String literal) {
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

} //FlexType
