/*
 * Holds the results of a price threshold analysis for one named variable and two named strategies,
 * with fields that are all final and set only through constructors. The results hold an ordered
 * list of variable sets. Each set carries the evaluated variables, a base price value, a base ICER
 * and a list of rows. Each row pairs a wtp value with a threshold and an iteration count. The
 * outer class, its two nested classes and their lists all implement or use Serializable types, so
 * a finished result can be serialized as one graph.
 */
package com.dradalia.treeagepro.analysis.pricethreshold;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.analysis.reports.util.EvaluatedVariable;

import java.io.Serializable;
import java.util.Objects;

public final class PriceThresholdAnalysisResults implements Serializable {
  public static final String PRICE_THRESHOLD_RESULTS = "PriceThresholdResults";
  public static final String PRICE_THRESHOLD_GRAPH_SETS = "PriceThresholdGraphSets";

  /**
   * One result line; threshold is a boxed Double and may be null, while wtp and iterations are
   * primitives that always hold a number.
   */
  public static final class PriceThresholdAnalysisRow implements Serializable {
    private final double wtp;
    private final Double threshold;
    private final int iterations;

    public PriceThresholdAnalysisRow(final double wtp, final Double threshold, final int iterations) {
      this.wtp = wtp;
      this.threshold = threshold;
      this.iterations = iterations;
    }

    public double wtp() {
      return wtp;
    }

    public Double threshold() {
      return threshold;
    }

    public int iterations() {
      return iterations;
    }
  }

  /**
   * One set of results; the constructor throws NullPointerException at once if name, variables or
   * rows is null, while the two doubles are stored unchecked.
   */
  public static final class PriceThresholdAnalysisVariableSet implements Serializable {

    private final String name;
    private final ImmutableList<EvaluatedVariable> variables;
    private final ImmutableList<PriceThresholdAnalysisRow> rows;
    private final double basePriceValue;
    private final double baseICER;

    public PriceThresholdAnalysisVariableSet(final String name,
                                             final ImmutableList<EvaluatedVariable> variables,
                                             final ImmutableList<PriceThresholdAnalysisRow> rows,
                                             final double basePriceValue,
                                             final double baseICER) {
      this.name = Objects.requireNonNull(name);
      this.variables = Objects.requireNonNull(variables);
      this.rows = Objects.requireNonNull(rows);
      this.basePriceValue = basePriceValue;
      this.baseICER = baseICER;
    }

    public String name() {
      return name;
    }

    public ImmutableList<EvaluatedVariable> variables() {
      return variables;
    }

    public ImmutableList<PriceThresholdAnalysisRow> rows() {
      return rows;
    }

    public double basePriceValue() {
      return basePriceValue;
    }

    public double baseICER() {
      return baseICER;
    }
  }

  /**
   * The outer constructor stores all five arguments without null checks, so any getter here may
   * return null if the caller passed null.
   */
  private final ImmutableList<PriceThresholdAnalysisVariableSet> variableSets;
  private final String variableName;
  private final String variableDescription;
  private final String strategy1Name, strategy2Name;

  public PriceThresholdAnalysisResults(final ImmutableList<PriceThresholdAnalysisVariableSet> variableSets,
                                       final String variableName,
                                       final String variableDescription,
                                       final String strategy1Name,
                                       final String strategy2Name) {
    this.variableSets = variableSets;
    this.variableName = variableName;
    this.variableDescription = variableDescription;
    this.strategy1Name = strategy1Name;
    this.strategy2Name = strategy2Name;
  }

  public ImmutableList<PriceThresholdAnalysisVariableSet> variableSets() {
    return variableSets;
  }

  public String variableName() {
    return variableName;
  }

  public String variableDescription() {
    return variableDescription;
  }

  public String strategy1Name() {
    return strategy1Name;
  }

  public String strategy2Name() {
    return strategy2Name;
  }
}
