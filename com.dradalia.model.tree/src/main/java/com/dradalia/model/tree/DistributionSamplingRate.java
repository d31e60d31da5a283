package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Distribution Sampling Rate</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getDistributionSamplingRate()
 * @model
 * @generated
 */
public enum DistributionSamplingRate implements Enumerator {
	/**
	 * The '<em><b>SAMPLE2ND_ORDER_PSA</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE2ND_ORDER_PSA_VALUE
	 * @generated
	 * @ordered
	 */
	SAMPLE2ND_ORDER_PSA(0, "SAMPLE2ND_ORDER_PSA", "SAMPLE2ND_ORDER_PSA"),

	/**
	 * The '<em><b>SAMPLE_MARKOV_CYCLE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE_MARKOV_CYCLE_VALUE
	 * @generated
	 * @ordered
	 */
	SAMPLE_MARKOV_CYCLE(1, "SAMPLE_MARKOV_CYCLE", "SAMPLE_MARKOV_CYCLE"),

	/**
	 * The '<em><b>SAMPLE1ST_ORDER_TRIALS</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE1ST_ORDER_TRIALS_VALUE
	 * @generated
	 * @ordered
	 */
	SAMPLE1ST_ORDER_TRIALS(2, "SAMPLE1ST_ORDER_TRIALS", "SAMPLE1ST_ORDER_TRIALS");

	/**
	 * The '<em><b>SAMPLE2ND_ORDER_PSA</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE2ND_ORDER_PSA
	 * @model name="SAMPLE2ND_ORDER_PSA"
	 * @generated
	 * @ordered
	 */
	public static final int SAMPLE2ND_ORDER_PSA_VALUE = 0;

	/**
	 * The '<em><b>SAMPLE_MARKOV_CYCLE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE_MARKOV_CYCLE
	 * @model name="SAMPLE_MARKOV_CYCLE"
	 * @generated
	 * @ordered
	 */
	public static final int SAMPLE_MARKOV_CYCLE_VALUE = 1;

	/**
	 * The '<em><b>SAMPLE1ST_ORDER_TRIALS</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #SAMPLE1ST_ORDER_TRIALS
	 * @model name="SAMPLE1ST_ORDER_TRIALS"
	 * @generated
	 * @ordered
	 */
	public static final int SAMPLE1ST_ORDER_TRIALS_VALUE = 2;

	/**
	 * An array of all the '<em><b>Distribution Sampling Rate</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final DistributionSamplingRate[] VALUES_ARRAY = new DistributionSamplingRate[] { SAMPLE2ND_ORDER_PSA, SAMPLE_MARKOV_CYCLE, SAMPLE1ST_ORDER_TRIALS, };

	/**
	 * A public read-only list of all the '<em><b>Distribution Sampling Rate</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<DistributionSamplingRate> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Distribution Sampling Rate</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DistributionSamplingRate get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DistributionSamplingRate result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Distribution Sampling Rate</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static DistributionSamplingRate getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DistributionSamplingRate result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Distribution Sampling Rate</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DistributionSamplingRate get(int value) {
		switch (value) {
			case SAMPLE2ND_ORDER_PSA_VALUE: return SAMPLE2ND_ORDER_PSA;
			case SAMPLE_MARKOV_CYCLE_VALUE: return SAMPLE_MARKOV_CYCLE;
			case SAMPLE1ST_ORDER_TRIALS_VALUE: return SAMPLE1ST_ORDER_TRIALS;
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
	private DistributionSamplingRate(int value, String name, String literal) {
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

} //DistributionSamplingRate
