package com.dradalia.model.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Distribution Type</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 * @see com.dradalia.model.tree.TreePackage#getDistributionType()
 * @model
 * @generated
 */
public enum DistributionType implements Enumerator {
	/**
	 * The '<em><b>NORMAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NORMAL_VALUE
	 * @generated
	 * @ordered
	 */
	NORMAL(0, "NORMAL", "NORMAL"),

	/**
	 * The '<em><b>BETA</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BETA_VALUE
	 * @generated
	 * @ordered
	 */
	BETA(1, "BETA", "BETA"),

	/**
	 * The '<em><b>GAMMA</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GAMMA_VALUE
	 * @generated
	 * @ordered
	 */
	GAMMA(2, "GAMMA", "GAMMA"),

	/**
	 * The '<em><b>LOG_NORMAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOG_NORMAL_VALUE
	 * @generated
	 * @ordered
	 */
	LOG_NORMAL(3, "LOG_NORMAL", "LOG_NORMAL"),

	/**
	 * The '<em><b>TRIANGULAR</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TRIANGULAR_VALUE
	 * @generated
	 * @ordered
	 */
	TRIANGULAR(4, "TRIANGULAR", "TRIANGULAR"),

	/**
	 * The '<em><b>UNIFORM</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #UNIFORM_VALUE
	 * @generated
	 * @ordered
	 */
	UNIFORM(5, "UNIFORM", "UNIFORM"),

	/**
	 * The '<em><b>EXPONENTIAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #EXPONENTIAL_VALUE
	 * @generated
	 * @ordered
	 */
	EXPONENTIAL(6, "EXPONENTIAL", "EXPONENTIAL"),

	/**
	 * The '<em><b>WEIBULL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #WEIBULL_VALUE
	 * @generated
	 * @ordered
	 */
	WEIBULL(7, "WEIBULL", "WEIBULL"),

	/**
	 * The '<em><b>POISSON</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #POISSON_VALUE
	 * @generated
	 * @ordered
	 */
	POISSON(8, "POISSON", "POISSON"),

	/**
	 * The '<em><b>BINOMIAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BINOMIAL_VALUE
	 * @generated
	 * @ordered
	 */
	BINOMIAL(9, "BINOMIAL", "BINOMIAL"),

	/**
	 * The '<em><b>DIRICHLET</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DIRICHLET_VALUE
	 * @generated
	 * @ordered
	 */
	DIRICHLET(10, "DIRICHLET", "DIRICHLET"),

	/**
	 * The '<em><b>PERT</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #PERT_VALUE
	 * @generated
	 * @ordered
	 */
	PERT(11, "PERT", "PERT"),

	/**
	 * The '<em><b>LOGISTIC</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOGISTIC_VALUE
	 * @generated
	 * @ordered
	 */
	LOGISTIC(12, "LOGISTIC", "LOGISTIC"),

	/**
	 * The '<em><b>LOG_LOGISTIC</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOG_LOGISTIC_VALUE
	 * @generated
	 * @ordered
	 */
	LOG_LOGISTIC(13, "LOG_LOGISTIC", "LOG_LOGISTIC"),

	/**
	 * The '<em><b>CHI</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHI_VALUE
	 * @generated
	 * @ordered
	 */
	CHI(14, "CHI", "CHI"),

	/**
	 * The '<em><b>CHI_SQUARED</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHI_SQUARED_VALUE
	 * @generated
	 * @ordered
	 */
	CHI_SQUARED(15, "CHI_SQUARED", "CHI_SQUARED"),

	/**
	 * The '<em><b>ERLANG</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ERLANG_VALUE
	 * @generated
	 * @ordered
	 */
	ERLANG(16, "ERLANG", "ERLANG"),

	/**
	 * The '<em><b>GOMPERTZ</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GOMPERTZ_VALUE
	 * @generated
	 * @ordered
	 */
	GOMPERTZ(17, "GOMPERTZ", "GOMPERTZ"),

	/**
	 * The '<em><b>GENERALIZED_GAMMA</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GENERALIZED_GAMMA_VALUE
	 * @generated
	 * @ordered
	 */
	GENERALIZED_GAMMA(18, "GENERALIZED_GAMMA", "GENERALIZED_GAMMA"),

	/**
	 * The '<em><b>HYPER_EXPONENTIAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HYPER_EXPONENTIAL_VALUE
	 * @generated
	 * @ordered
	 */
	HYPER_EXPONENTIAL(19, "HYPER_EXPONENTIAL", "HYPER_EXPONENTIAL"),

	/**
	 * The '<em><b>LAPLACE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LAPLACE_VALUE
	 * @generated
	 * @ordered
	 */
	LAPLACE(20, "LAPLACE", "LAPLACE"),

	/**
	 * The '<em><b>MAXWELL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MAXWELL_VALUE
	 * @generated
	 * @ordered
	 */
	MAXWELL(21, "MAXWELL", "MAXWELL"),

	/**
	 * The '<em><b>RAYLEIGH</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #RAYLEIGH_VALUE
	 * @generated
	 * @ordered
	 */
	RAYLEIGH(22, "RAYLEIGH", "RAYLEIGH"),

	/**
	 * The '<em><b>MULTI_NORMAL</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MULTI_NORMAL_VALUE
	 * @generated
	 * @ordered
	 */
	MULTI_NORMAL(23, "MULTI_NORMAL", "MULTI_NORMAL"),

	/**
	 * The '<em><b>FRACTILE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #FRACTILE_VALUE
	 * @generated
	 * @ordered
	 */
	FRACTILE(24, "FRACTILE", "FRACTILE"),

	/**
	 * The '<em><b>TABLE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TABLE_VALUE
	 * @generated
	 * @ordered
	 */
	TABLE(25, "TABLE", "TABLE"),

	/**
	 * The '<em><b>TABLE_PROB</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TABLE_PROB_VALUE
	 * @generated
	 * @ordered
	 */
	TABLE_PROB(26, "TABLE_PROB", "TABLE_PROB"),

	/**
	 * The '<em><b>HAZARD_TABLE</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HAZARD_TABLE_VALUE
	 * @generated
	 * @ordered
	 */
	HAZARD_TABLE(27, "HAZARD_TABLE", "HAZARD_TABLE"),

	/**
	 * The '<em><b>HAZARD_EXPRESSION</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HAZARD_EXPRESSION_VALUE
	 * @generated
	 * @ordered
	 */
	HAZARD_EXPRESSION(28, "HAZARD_EXPRESSION", "HAZARD_EXPRESSION"),

	/**
	 * The '<em><b>CORRELATION</b></em>' literal object. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CORRELATION_VALUE
	 * @generated
	 * @ordered
	 */
	CORRELATION(29, "CORRELATION", "CORRELATION");

	/**
	 * The '<em><b>NORMAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #NORMAL
	 * @model name="NORMAL"
	 * @generated
	 * @ordered
	 */
	public static final int NORMAL_VALUE = 0;

	/**
	 * The '<em><b>BETA</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BETA
	 * @model name="BETA"
	 * @generated
	 * @ordered
	 */
	public static final int BETA_VALUE = 1;

	/**
	 * The '<em><b>GAMMA</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GAMMA
	 * @model name="GAMMA"
	 * @generated
	 * @ordered
	 */
	public static final int GAMMA_VALUE = 2;

	/**
	 * The '<em><b>LOG_NORMAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOG_NORMAL
	 * @model name="LOG_NORMAL"
	 * @generated
	 * @ordered
	 */
	public static final int LOG_NORMAL_VALUE = 3;

	/**
	 * The '<em><b>TRIANGULAR</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TRIANGULAR
	 * @model name="TRIANGULAR"
	 * @generated
	 * @ordered
	 */
	public static final int TRIANGULAR_VALUE = 4;

	/**
	 * The '<em><b>UNIFORM</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #UNIFORM
	 * @model name="UNIFORM"
	 * @generated
	 * @ordered
	 */
	public static final int UNIFORM_VALUE = 5;

	/**
	 * The '<em><b>EXPONENTIAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #EXPONENTIAL
	 * @model name="EXPONENTIAL"
	 * @generated
	 * @ordered
	 */
	public static final int EXPONENTIAL_VALUE = 6;

	/**
	 * The '<em><b>WEIBULL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #WEIBULL
	 * @model name="WEIBULL"
	 * @generated
	 * @ordered
	 */
	public static final int WEIBULL_VALUE = 7;

	/**
	 * The '<em><b>POISSON</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #POISSON
	 * @model name="POISSON"
	 * @generated
	 * @ordered
	 */
	public static final int POISSON_VALUE = 8;

	/**
	 * The '<em><b>BINOMIAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #BINOMIAL
	 * @model name="BINOMIAL"
	 * @generated
	 * @ordered
	 */
	public static final int BINOMIAL_VALUE = 9;

	/**
	 * The '<em><b>DIRICHLET</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #DIRICHLET
	 * @model name="DIRICHLET"
	 * @generated
	 * @ordered
	 */
	public static final int DIRICHLET_VALUE = 10;

	/**
	 * The '<em><b>PERT</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #PERT
	 * @model name="PERT"
	 * @generated
	 * @ordered
	 */
	public static final int PERT_VALUE = 11;

	/**
	 * The '<em><b>LOGISTIC</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOGISTIC
	 * @model name="LOGISTIC"
	 * @generated
	 * @ordered
	 */
	public static final int LOGISTIC_VALUE = 12;

	/**
	 * The '<em><b>LOG_LOGISTIC</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LOG_LOGISTIC
	 * @model name="LOG_LOGISTIC"
	 * @generated
	 * @ordered
	 */
	public static final int LOG_LOGISTIC_VALUE = 13;

	/**
	 * The '<em><b>CHI</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHI
	 * @model name="CHI"
	 * @generated
	 * @ordered
	 */
	public static final int CHI_VALUE = 14;

	/**
	 * The '<em><b>CHI_SQUARED</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CHI_SQUARED
	 * @model name="CHI_SQUARED"
	 * @generated
	 * @ordered
	 */
	public static final int CHI_SQUARED_VALUE = 15;

	/**
	 * The '<em><b>ERLANG</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #ERLANG
	 * @model name="ERLANG"
	 * @generated
	 * @ordered
	 */
	public static final int ERLANG_VALUE = 16;

	/**
	 * The '<em><b>GOMPERTZ</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GOMPERTZ
	 * @model name="GOMPERTZ"
	 * @generated
	 * @ordered
	 */
	public static final int GOMPERTZ_VALUE = 17;

	/**
	 * The '<em><b>GENERALIZED_GAMMA</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #GENERALIZED_GAMMA
	 * @model name="GENERALIZED_GAMMA"
	 * @generated
	 * @ordered
	 */
	public static final int GENERALIZED_GAMMA_VALUE = 18;

	/**
	 * The '<em><b>HYPER_EXPONENTIAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HYPER_EXPONENTIAL
	 * @model name="HYPER_EXPONENTIAL"
	 * @generated
	 * @ordered
	 */
	public static final int HYPER_EXPONENTIAL_VALUE = 19;

	/**
	 * The '<em><b>LAPLACE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #LAPLACE
	 * @model name="LAPLACE"
	 * @generated
	 * @ordered
	 */
	public static final int LAPLACE_VALUE = 20;

	/**
	 * The '<em><b>MAXWELL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MAXWELL
	 * @model name="MAXWELL"
	 * @generated
	 * @ordered
	 */
	public static final int MAXWELL_VALUE = 21;

	/**
	 * The '<em><b>RAYLEIGH</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #RAYLEIGH
	 * @model name="RAYLEIGH"
	 * @generated
	 * @ordered
	 */
	public static final int RAYLEIGH_VALUE = 22;

	/**
	 * The '<em><b>MULTI_NORMAL</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #MULTI_NORMAL
	 * @model name="MULTI_NORMAL"
	 * @generated
	 * @ordered
	 */
	public static final int MULTI_NORMAL_VALUE = 23;

	/**
	 * The '<em><b>FRACTILE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #FRACTILE
	 * @model name="FRACTILE"
	 * @generated
	 * @ordered
	 */
	public static final int FRACTILE_VALUE = 24;

	/**
	 * The '<em><b>TABLE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TABLE
	 * @model name="TABLE"
	 * @generated
	 * @ordered
	 */
	public static final int TABLE_VALUE = 25;

	/**
	 * The '<em><b>TABLE_PROB</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #TABLE_PROB
	 * @model name="TABLE_PROB"
	 * @generated
	 * @ordered
	 */
	public static final int TABLE_PROB_VALUE = 26;

	/**
	 * The '<em><b>HAZARD_TABLE</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HAZARD_TABLE
	 * @model name="HAZARD_TABLE"
	 * @generated
	 * @ordered
	 */
	public static final int HAZARD_TABLE_VALUE = 27;

	/**
	 * The '<em><b>HAZARD_EXPRESSION</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #HAZARD_EXPRESSION
	 * @model name="HAZARD_EXPRESSION"
	 * @generated
	 * @ordered
	 */
	public static final int HAZARD_EXPRESSION_VALUE = 28;

	/**
	 * The '<em><b>CORRELATION</b></em>' literal value. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #CORRELATION
	 * @model name="CORRELATION"
	 * @generated
	 * @ordered
	 */
	public static final int CORRELATION_VALUE = 29;

	/**
	 * An array of all the '<em><b>Distribution Type</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final DistributionType[] VALUES_ARRAY = new DistributionType[] { NORMAL, BETA, GAMMA, LOG_NORMAL, TRIANGULAR, UNIFORM, EXPONENTIAL, WEIBULL, POISSON, BINOMIAL, DIRICHLET, PERT, LOGISTIC, LOG_LOGISTIC, CHI, CHI_SQUARED, ERLANG, GOMPERTZ, GENERALIZED_GAMMA, HYPER_EXPONENTIAL, LAPLACE, MAXWELL, RAYLEIGH, MULTI_NORMAL, FRACTILE, TABLE, TABLE_PROB, HAZARD_TABLE, HAZARD_EXPRESSION, CORRELATION, };

	/**
	 * A public read-only list of all the '<em><b>Distribution Type</b></em>' enumerators. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static final List<DistributionType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the '<em><b>Distribution Type</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DistributionType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DistributionType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Distribution Type</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * @generated
	 */
	public static DistributionType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			DistributionType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * Returns the '<em><b>Distribution Type</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public static DistributionType get(int value) {
		switch (value) {
			case NORMAL_VALUE: return NORMAL;
			case BETA_VALUE: return BETA;
			case GAMMA_VALUE: return GAMMA;
			case LOG_NORMAL_VALUE: return LOG_NORMAL;
			case TRIANGULAR_VALUE: return TRIANGULAR;
			case UNIFORM_VALUE: return UNIFORM;
			case EXPONENTIAL_VALUE: return EXPONENTIAL;
			case WEIBULL_VALUE: return WEIBULL;
			case POISSON_VALUE: return POISSON;
			case BINOMIAL_VALUE: return BINOMIAL;
			case DIRICHLET_VALUE: return DIRICHLET;
			case PERT_VALUE: return PERT;
			case LOGISTIC_VALUE: return LOGISTIC;
			case LOG_LOGISTIC_VALUE: return LOG_LOGISTIC;
			case CHI_VALUE: return CHI;
			case CHI_SQUARED_VALUE: return CHI_SQUARED;
			case ERLANG_VALUE: return ERLANG;
			case GOMPERTZ_VALUE: return GOMPERTZ;
			case GENERALIZED_GAMMA_VALUE: return GENERALIZED_GAMMA;
			case HYPER_EXPONENTIAL_VALUE: return HYPER_EXPONENTIAL;
			case LAPLACE_VALUE: return LAPLACE;
			case MAXWELL_VALUE: return MAXWELL;
			case RAYLEIGH_VALUE: return RAYLEIGH;
			case MULTI_NORMAL_VALUE: return MULTI_NORMAL;
			case FRACTILE_VALUE: return FRACTILE;
			case TABLE_VALUE: return TABLE;
			case TABLE_PROB_VALUE: return TABLE_PROB;
			case HAZARD_TABLE_VALUE: return HAZARD_TABLE;
			case HAZARD_EXPRESSION_VALUE: return HAZARD_EXPRESSION;
			case CORRELATION_VALUE: return CORRELATION;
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
	private DistributionType(int value, String name, String literal) {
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

} //DistributionType
