package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Table Missing Row Col Lookup</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getTableMissingRowColLookup()
 * @model
 * @generated
 */
public enum TableMissingRowColLookup implements Enumerator {
	/**
	 * The '<em><b>ROW_COL_EXACT</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_EXACT_VALUE
	 * @generated
	 * @ordered
	 */
	ROW_COL_EXACT(0, "ROW_COL_EXACT", "ROW_COL_EXACT"),

	/**
	 * The '<em><b>ROW_COL_INTERPOLATE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_INTERPOLATE_VALUE
	 * @generated
	 * @ordered
	 */
	ROW_COL_INTERPOLATE(1, "ROW_COL_INTERPOLATE", "ROW_COL_INTERPOLATE"),

	/**
	 * The '<em><b>ROW_COL_TRUNCATE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_TRUNCATE_VALUE
	 * @generated
	 * @ordered
	 */
	ROW_COL_TRUNCATE(2, "ROW_COL_TRUNCATE", "ROW_COL_TRUNCATE"),

	/**
	 * The '<em><b>ROW_NON_LINEAR_INTERPOLATE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_NON_LINEAR_INTERPOLATE_VALUE
	 * @generated
	 * @ordered
	 */
	ROW_NON_LINEAR_INTERPOLATE(3, "ROW_NON_LINEAR_INTERPOLATE", "ROW_NON_LINEAR_INTERPOLATE"),

	/**
	 * The '<em><b>ROW_COL_DEFAULT</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_DEFAULT_VALUE
	 * @generated
	 * @ordered
	 */
	ROW_COL_DEFAULT(4, "ROW_COL_DEFAULT", "ROW_COL_DEFAULT");

	/**
	 * The '<em><b>ROW_COL_EXACT</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_EXACT
	 * @model name="ROW_COL_EXACT"
	 * @generated
	 * @ordered
	 */
	public static final int ROW_COL_EXACT_VALUE = 0;

	/**
	 * The '<em><b>ROW_COL_INTERPOLATE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_INTERPOLATE
	 * @model name="ROW_COL_INTERPOLATE"
	 * @generated
	 * @ordered
	 */
	public static final int ROW_COL_INTERPOLATE_VALUE = 1;

	/**
	 * The '<em><b>ROW_COL_TRUNCATE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_TRUNCATE
	 * @model name="ROW_COL_TRUNCATE"
	 * @generated
	 * @ordered
	 */
	public static final int ROW_COL_TRUNCATE_VALUE = 2;

	/**
	 * The '<em><b>ROW_NON_LINEAR_INTERPOLATE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_NON_LINEAR_INTERPOLATE
	 * @model name="ROW_NON_LINEAR_INTERPOLATE"
	 * @generated
	 * @ordered
	 */
	public static final int ROW_NON_LINEAR_INTERPOLATE_VALUE = 3;

	/**
	 * The '<em><b>ROW_COL_DEFAULT</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ROW_COL_DEFAULT
	 * @model name="ROW_COL_DEFAULT"
	 * @generated
	 * @ordered
	 */
	public static final int ROW_COL_DEFAULT_VALUE = 4;

	/**
	 * An array of all the '<em><b>Table Missing Row Col Lookup</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final TableMissingRowColLookup[] VALUES_ARRAY = new TableMissingRowColLookup[] { ROW_COL_EXACT, ROW_COL_INTERPOLATE, ROW_COL_TRUNCATE, ROW_NON_LINEAR_INTERPOLATE, ROW_COL_DEFAULT, };

	/**
	 * A public read-only list of all the '<em><b>Table Missing Row Col Lookup</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<TableMissingRowColLookup> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Table Missing Row Col Lookup</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static TableMissingRowColLookup get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TableMissingRowColLookup result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Table Missing Row Col Lookup</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static TableMissingRowColLookup getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			TableMissingRowColLookup result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Table Missing Row Col Lookup</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static TableMissingRowColLookup get(int value) {
		switch (value) {
			case ROW_COL_EXACT_VALUE: return ROW_COL_EXACT;
			case ROW_COL_INTERPOLATE_VALUE: return ROW_COL_INTERPOLATE;
			case ROW_COL_TRUNCATE_VALUE: return ROW_COL_TRUNCATE;
			case ROW_NON_LINEAR_INTERPOLATE_VALUE: return ROW_NON_LINEAR_INTERPOLATE;
			case ROW_COL_DEFAULT_VALUE: return ROW_COL_DEFAULT;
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
	private TableMissingRowColLookup(int value, String name, String literal) {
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

} //TableMissingRowColLookup
