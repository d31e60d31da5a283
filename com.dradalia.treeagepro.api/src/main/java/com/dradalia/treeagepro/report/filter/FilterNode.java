/*
 * Builds and evaluates a binary expression tree that selects Monte Carlo trial numbers from an
 * MCResults. Leaf nodes name a tracker, distribution or payoff by index, or hold a constant.
 * Comparison nodes pair a result leaf with a second leaf, and AND/OR nodes combine two subtrees.
 * The public evaluate walks the tree once per strategy; each walk yields a set of trial numbers,
 * and the sets are merged into one sorted set.
 */
package com.dradalia.treeagepro.report.filter;

import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

public final class FilterNode {
  /**
   * Mixes leaf kinds (tracker, distribution, payoff, constant value) with operator kinds. Only the
   * six comparison constants produce a result in operation, and only OP_AND and OP_OR are combined
   * by MCResults.filter.
   */
  public enum Type {
    UNDEFINED,
    TRACKER,
    DISTRIBUTION,
    PAYOFF,
    VALUE,
    OP_AND,
    OP_OR,
    OP_GREATER_THAN,
    OP_GREATER_THAN_EQUALS,
    OP_LESS_THAN,
    OP_LESS_THAN_EQUALS,
    OP_EQUALS,
    OP_NOT_EQUALS;

    /**
     * Maps operator text to its comparison constant. Because the switch is on a String, a null op
     * throws NullPointerException.
     */
    private static Type toType(final String op) {
      switch (op) {
      case "<":
        return OP_LESS_THAN;
      case "<=":
        return OP_LESS_THAN_EQUALS;
      case ">":
        return OP_GREATER_THAN;
      case ">=":
        return OP_GREATER_THAN_EQUALS;
      case "!=":
        return OP_NOT_EQUALS;
      default: // "=" and any other operator
        return OP_EQUALS;
      }
    }

    /**
     * Applies this comparison operator to the operands.
     *
     * @param operand1
     *          left operand
     * @param operand2
     *          right operand
     * @return result of the comparison, false for non-comparison types
     */
    public boolean operation(final Double operand1, final Double operand2) {
      // The four ordering cases auto-unbox both operands, so a null operand throws
      // NullPointerException.
      boolean ret = false;
      switch (this) {
      case OP_GREATER_THAN:
        ret = operand1 > operand2;
        break;
      case OP_GREATER_THAN_EQUALS:
        ret = operand1 >= operand2;
        break;
      case OP_LESS_THAN:
        ret = operand1 < operand2;
        break;
      case OP_LESS_THAN_EQUALS:
        ret = operand1 <= operand2;
        break;
      case OP_EQUALS:
        // Compares primitive values because == on two Double objects would compare references.
        // Since NaN never equals itself, a NaN operand makes OP_EQUALS false and OP_NOT_EQUALS
        // true.
        ret = operand1.doubleValue() == operand2.doubleValue();
        break;
      case OP_NOT_EQUALS:
        ret = operand1.doubleValue() != operand2.doubleValue();
        break;
      }
      return ret;
    }

    /**
     * Mirrors the operator for swapped operands, so 5 < x becomes x > 5. OP_EQUALS, OP_NOT_EQUALS
     * and non-operator types come back unchanged, since swapping does not affect them.
     */
    public static Type reverse(final Type comp) {
      Type reverse = comp;
      switch (comp) {
      case OP_GREATER_THAN:
        reverse = OP_LESS_THAN;
        break;
      case OP_GREATER_THAN_EQUALS:
        reverse = OP_LESS_THAN_EQUALS;
        break;
      case OP_LESS_THAN:
        reverse = OP_GREATER_THAN;
        break;
      case OP_LESS_THAN_EQUALS:
        reverse = OP_GREATER_THAN_EQUALS;
        break;
      default:
        break;
      }
      return reverse;
    }
  }

  private final Type type;
  private Object value;
  /**
   * Stays null until a child setter runs, then holds two slots: slot 0 is the left operand and
   * slot 1 the right. A slot that was never set stays null.
   */
  private FilterNode[] children;

  public FilterNode(final Type type, final Object value) {
    this.type = type;
    this.value = value;
  }

  public FilterNode(final Type type) {
    this.type = type;
    this.value = null;
  }

  /**
   * Replaces both slots, reusing the array if it exists, and returns this so construction can be
   * chained.
   */
  public FilterNode setChildren(final FilterNode left, final FilterNode right) {
    if (children == null)
      children = new FilterNode[2];
    children[0] = left;
    children[1] = right;
    return this;
  }

  private FilterNode setLeftChild(final FilterNode left) {
    if (children == null)
      children = new FilterNode[2];
    children[0] = left;
    return this;
  }

  private FilterNode setRightChild(final FilterNode right) {
    if (children == null)
      children = new FilterNode[2];
    children[1] = right;
    return this;
  }

  public FilterNode getChild(final int position) {
    if (children == null || children.length == 0)
      return null;
    // Any position other than 0 reads the right slot, so getChild(1) and getChild(5) both return
    // children[1].
    return position == 0 ? children[0] : children[1];
  }

  @Override
  public String toString() {
    return "FilterNode [type=" + type.name() + ", value=" + value + "]";
  }

  public Object getValue() {
    return value;
  }

  public Type getType() {
    return type;
  }

  /**
   *
   * @param op
   *          one of {<, <=, >, >=, !=, =}
   * @param operand1
   *          type Integer, FilterNode
   * @param operand2
   *          type Integer, FilterNode
   * @return comparison node
   */
  public static FilterNode comparative(final String op, final Object operand1, final Object operand2) {
    // An unrecognised operator becomes OP_EQUALS through toType.
    final Type type = Type.toType(op);
    FilterNode ret = new FilterNode(type);

    FilterNode filterNode;
    Object constValue;
    // When both operands are nodes, operand1 goes left and operand2 right, with the operator
    // unchanged.
    if (operand1 instanceof FilterNode && operand2 instanceof FilterNode) {
      filterNode = (FilterNode) operand1;
      constValue = operand2;
      ret.setLeftChild(filterNode);
      ret.setRightChild((FilterNode) constValue);
      return ret;
    } else if (operand2 instanceof FilterNode) {
      // Example: comparative("<", 5, node) puts node on the left and VALUE 5 on the right under
      // OP_GREATER_THAN, which reads as node > 5.
      filterNode = (FilterNode) operand2;
      constValue = operand1;
      // operands are swapped, so the comparison direction flips
      ret = new FilterNode(Type.reverse(type));
    } else {
      // Reached when operand2 is not a node, so operand1 must be one or this cast throws
      // ClassCastException. operand2 is then wrapped as a VALUE leaf on the right.
      filterNode = (FilterNode) operand1;
      constValue = operand2;
    }
    ret.setLeftChild(filterNode);
    ret.setRightChild(new FilterNode(Type.VALUE, constValue));
    return ret;
  }

  /**
   * Evaluates the tree for each strategy from 0 to getStrategiesNum() - 1. Every per-strategy
   * result must be a Set, so a root of type VALUE fails the assertion. ImmutableSortedSet.copyOf
   * sorts the merged trials and drops repeats, so trial 3 matched under strategies 0 and 1 appears
   * once. With zero strategies the result is empty.
   */
  public Set<Integer> evaluate(final MCResults results) {
    final List<Set<? extends Integer>> tmpList = new ArrayList<>();
    for (int i = 0; i < results.getStrategiesNum(); i++) {
      final Object res = evaluate(results, Integer.valueOf(i));
      Assert.isTrue(res instanceof Set);
      @SuppressWarnings("unchecked")
      final Set<? extends Integer> set = (Set<? extends Integer>) res;
      tmpList.add(set);
    }
    return ImmutableSortedSet.copyOf(Iterables.concat(tmpList));
  }

  @SuppressWarnings("unchecked")
  private Object evaluate(final MCResults results, final Integer strategy) {
    Object ret = null;
    switch (getType()) {
    case TRACKER:
      //-- Return all tracker matching iteration numbers
      final TrackerPredicate trackerPredicate = new TrackerPredicate(((Integer) getValue()).intValue());
      trackerPredicate.setStrategyConstraint(strategy);
      ret = results.filterTrackers(trackerPredicate);
      break;
    case DISTRIBUTION:
      //-- Return all dist matching iteration numbers
      ret = results.filterDists(new DistPredicate(((Integer) getValue()).intValue()));
      break;
    case PAYOFF:
      //-- Return all payoff matching iteration numbers
      final PayoffPredicate payoffPredicate = new PayoffPredicate(((Integer) getValue()).intValue());
      payoffPredicate.setStrategyConstraint(strategy);
      ret = results.filterPayoffs(payoffPredicate);
      break;
    case VALUE:
      ret = getValue();
      break;
    case OP_AND:
    case OP_OR:
      //-- Return set of iteration numbers
      final FilterNode left = getChild(0); // Filter
      final FilterNode right = getChild(1); // Filter
      // Both children must be set and must evaluate to Sets. A VALUE child returns its raw
      // constant and fails the assertion below.
      final Object leftEval = left.evaluate(results, strategy);
      final Object rightEval = right.evaluate(results, strategy);
      Assert.isTrue(leftEval instanceof Set);
      Assert.isTrue(rightEval instanceof Set);
      ret = results.filter(getType(), (Set<Integer>) leftEval, (Set<Integer>) rightEval);
      break;
    case OP_GREATER_THAN:
    case OP_GREATER_THAN_EQUALS:
    case OP_LESS_THAN:
    case OP_LESS_THAN_EQUALS:
    case OP_EQUALS:
    case OP_NOT_EQUALS: {
      final FilterNode leftChild = getChild(0);
      final FilterNode rightChild = getChild(1);
      // Taken when either side is a constant. The switch reads only the left child's type, so a
      // VALUE on the left falls to default and ret stays null.
      if (leftChild.getType() == Type.VALUE || rightChild.getType() == Type.VALUE) {
        switch (leftChild.getType()) {
        case TRACKER: {
          final Object keyId = leftChild.getValue();
          final Object right1 = rightChild.evaluate(results, strategy);
          Object key2 = right1;
          // An Integer constant is widened, so 5 becomes 5.0, because the predicate takes a
          // Double. Any other non-Double constant makes the cast below throw ClassCastException.
          if (right1 instanceof Integer) {
            key2 = Double.valueOf(((Integer) right1).doubleValue());
          }
          final TrackerPredicate tPred = new TrackerPredicate(getType(), ((Integer) keyId).intValue(), (Double) key2);
          tPred.setStrategyConstraint(strategy);
          ret = results.filterTrackers(tPred);
          break;
        }
        case DISTRIBUTION: {
          final Object keyId = leftChild.getValue();
          final Object right1 = rightChild.evaluate(results, strategy);
          Object key2 = right1;
          if (right1 instanceof Integer) {
            key2 = Double.valueOf(((Integer) right1).doubleValue());
          }

          ret = results.filterDists(new DistPredicate(getType(), ((Integer) keyId).intValue(), (Double) key2));
          break;
        }
        case PAYOFF: {
          final Object keyId = leftChild.getValue();
          final Object right1 = rightChild.evaluate(results, strategy);
          Object key2 = right1;
          if (right1 instanceof Integer) {
            key2 = Double.valueOf(((Integer) right1).doubleValue());
          }
          final PayoffPredicate pPred = new PayoffPredicate(getType(), ((Integer) keyId).intValue(), (Double) key2);
          pPred.setStrategyConstraint(strategy);
          ret = results.filterPayoffs(pPred);
          break;
        }
        default:
          // do nothing
        }
      } else {
        // Node-against-node branch: both leaves must hold a Short or Integer index, which is
        // narrowed to short. compareValuesPerTrial then pairs the two subsets element by element
        // in iteration order and requires them to be the same size.
        Assert.isTrue(leftChild.getValue() instanceof Short || leftChild.getValue() instanceof Integer);
        Assert.isTrue(rightChild.getValue() instanceof Short || rightChild.getValue() instanceof Integer);
        // Each subset is looked up with its own child's type, so each index is read as the kind
        // of result it refers to.
        ret = results.compareValuesPerTrial(
            results.indexSubset(leftChild.getType(), ((Number) leftChild.getValue()).shortValue()),
            results.indexSubset(rightChild.getType(), ((Number) rightChild.getValue()).shortValue()), getType());
      }
      break;
    }
    default:
    }

    return ret;
  }
}
