package com.dradalia.treeagepro.util.math.distributions;

import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.ParseableI;
import com.dradalia.treeagepro.util.math.TableLookup;

import java.util.Optional;

/**
 * Defines the methods of a distribution sampler that aren't specific to a particular distribution algorithm.
 */
public interface TreeDistSamplerI {

  /**
   * Get how many variables this algorithm supports
   */
  int getMultiVar();

  /**
   * Get the configured pseudorandom generator
   */
  MyRandGen getRandGen();

  /**
   * Unlike the getParseableParam methods, which return a parseable view, this returns a numeric
   * value.
   */
  double calculateParam(ParseableI param, int def, String label);

  /**
   * Get the indexed parameter from its name. Ex. <tt>getParseableParam("p",1)</tt>
   *
   * @param name  e.g. "lambda"
   * @param index e.g. 1
   * @return Parseable view of the given parameter
   */
  ParseableI getParseableParam(String name, int index);

  /**
   * Get the named parameter from its name.   Ex. <tt>getParseableParam("initialSurvival")</tt>
   *
   * @param name e.g. "initialSurvival"
   * @return Parseable view of the given parameter, or empty optional if not specified
   */
  Optional<ParseableI> getParseableParam(String name);

  /**
   * Get the named list parameter from its name.
   *
   * @param name e.g. "parameters"
   * @return Parseable view of the given parameter
   */
  ParseableI[] getParseableParamArray(String name, int multiVar);

  /**
   * Create a parseable from an expression string.
   *
   * @param expression String like "V1 + abs( 3-2*alpha)"
   * @return Parseable viewing the expression
   */
  ParseableI createParseable(String expression);

  double[] getSamp();

  /**
   * Returned as Optional so that a sampler without a table answers empty rather than null.
   */
  Optional<TableLookup> getTreeTable();

  String getName();

  String getTableName();

  CalculationErrorData getErrorInfo();


}
