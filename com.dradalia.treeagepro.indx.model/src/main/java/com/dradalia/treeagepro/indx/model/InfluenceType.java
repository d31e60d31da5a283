package com.dradalia.treeagepro.indx.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Influence Type</b></em>',
 * and utility methods for working with them. <!-- end-user-doc -->
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceType()
 * @model
 * @generated
 */
public enum InfluenceType implements Enumerator {
	/**
	 * The '<em><b>SYMM</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #SYMM_VALUE
	 * @generated
	 * @ordered
	 */
	SYMM(0, "SYMM", "Symmetric"),

	/**
	 * The '<em><b>SKIP</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #SKIP_VALUE
	 * @generated
	 * @ordered
	 */
	SKIP(1, "SKIP", "Skip"),

	/**
	 * The '<em><b>SKIP ALL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #SKIP_ALL_VALUE
	 * @generated
	 * @ordered
	 */
	SKIP_ALL(2, "SKIP_ALL", "Skip All"),

	/**
	 * The '<em><b>CUSTOM</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #CUSTOM_VALUE
	 * @generated
	 * @ordered
	 */
	CUSTOM(3, "CUSTOM", "Custom");

	/**
	 * The '<em><b>SYMM</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> symmetric <!-- end-model-doc -->
	 * 
	 * @see #SYMM
	 * @model literal="Symmetric"
	 * @generated
	 * @ordered
	 */
	public static final int SYMM_VALUE = 0;

	/**
	 * The '<em><b>SKIP</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> skip [parent, ...], [child, ...] <!-- end-model-doc -->
	 * 
	 * @see #SKIP
	 * @model literal="Skip"
	 * @generated
	 * @ordered
	 */
	public static final int SKIP_VALUE = 1;

	/**
	 * The '<em><b>SKIP ALL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> *X skip [], [child] <!-- end-model-doc -->
	 * 
	 * @see #SKIP_ALL
	 * @model literal="Skip All"
	 * @generated
	 * @ordered
	 */
	public static final int SKIP_ALL_VALUE = 2;

	/**
	 * The '<em><b>CUSTOM</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * <!-- begin-model-doc --> X:[parent,...]; for [child, parent, ...] <!-- end-model-doc -->
	 * 
	 * @see #CUSTOM
	 * @model literal="Custom"
	 * @generated
	 * @ordered
	 */
	public static final int CUSTOM_VALUE = 3;

	/**
	 * An array of all the '<em><b>Influence Type</b></em>' enumerators. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	private static final InfluenceType[] VALUES_ARRAY =
			new InfluenceType[] {
				SYMM,
				SKIP,
				SKIP_ALL,
				CUSTOM,
			};

	/**
	 * A public read-only list of all the '<em><b>Influence Type</b></em>' enumerators. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public static final List<InfluenceType> VALUES = Collections.unmodifiableList(Arrays
			.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Influence Type</b></em>' literal with the specified literal value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param literal
	 *            the literal.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			InfluenceType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Influence Type</b></em>' literal with the specified name. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param name
	 *            the name.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			InfluenceType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Influence Type</b></em>' literal with the specified integer value. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the integer value.
	 * @return the matching enumerator or <code>null</code>.
	 * @generated
	 */
	public static InfluenceType get(int value) {
		switch (value) {
		case SYMM_VALUE:
			return SYMM;
		case SKIP_VALUE:
			return SKIP;
		case SKIP_ALL_VALUE:
			return SKIP_ALL;
		case CUSTOM_VALUE:
			return CUSTOM;
		}
		return null;
	}

	/**
	 * The value of the '<em><b>Influence Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final int value;

	/**
	 * The name of the '<em><b>Influence Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	private final String name;

	/**
	 * The literal of the '<em><b>Influence Type</b></em>' literal. <!-- begin-user-doc --> <!--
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
	private InfluenceType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	/**
	 * Returns the integer value of the '<em><b>Influence Type</b></em>' literal. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @return the integer value.
	 * @generated
	 */
	@Override
	public int getValue() {
	    return value;
	}

	/**
	 * Returns the name of the '<em><b>Influence Type</b></em>' literal. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the name.
	 * @generated
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the literal value of the '<em><b>Influence Type</b></em>' literal. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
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

} // InfluenceType
