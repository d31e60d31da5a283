/*
 * Checks that, for each enabled payoff index, the expressions that discount terminal payoffs and
 * Markov rewards use the same discounting arguments. validate collects the non-Markov terminal
 * nodes and the Markov nodes once. For each index it passes every non-ignored terminal payoff,
 * state incremental and final reward, and transition reward to fillDiscountArgsLists. That method
 * parses the expression, counts it as discounted when a three-argument discount call is found, and
 * records the second argument (and, for rewards only, the third) in two maps keyed per expression.
 * When at least half the expressions at an index are discounted, each recorded argument that
 * differs from its map's most common value yields an error, and products or quotients with both
 * operands discounted yield warnings. A success status is added only if no error was raised for
 * any index.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.TreeNodeInheritanceProxy;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationContext;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;
import com.dradalia.treeagepro.validation.utils.TreeModelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/**
 * Validates that discounting quantities are consistent across all terminal payoffs and all markov node rewards. The
 * inconsistency detection is performed by first looking for the common discounting application quantities for the terminal
 * payoffs, and then separately the common application quantities for the markov rewards. This information is used to check for
 * mixed discounting.
 */
public final class DiscountingConsistencyProcessor extends ValidationProcessor {

    /**
     * The pattern that is used to retrieve the parsable value of the discounting declaring variables.
     */
    private static final Pattern DISCOUNT_PATTERN = Pattern.compile("Discount\\s*\\((.*?)\\)", Pattern.DOTALL);

    public DiscountingConsistencyProcessor(ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject target) {
        // The target must be a diagram whose semantic element is a tree document; any other target
        // fails these casts with a ClassCastException.
        DiagramImpl diagram = (DiagramImpl) target;
        TreeDocument document = (TreeDocument) diagram.getElement();
        // Only the first payoffCount payoff or reward columns are examined, and a node that has
        // fewer entries than the current index is skipped for that index.
        int payoffCount = TreePreferencesRegistry.getTreePreferences(document).numberOfEnabledPayoffs();

        // Cleared by any inconsistency error at any payoff index; the mixed-discounting warnings
        // leave it unchanged.
        boolean valid = true;

        TreeNode rootNode = document.getActiveRootNode();

        List<TreeNode> terminalPayoffs = new ArrayList<>();
        // Both node lists are gathered once and reused for every payoff index.
        TreeModelUtils.collectNonMarkovTerminalNodes(rootNode, terminalPayoffs);

        List<TreeNode> markovNodes = new ArrayList<>();
        TreeModelUtils.collectMarkovNodes(rootNode, markovNodes);

        for (int i = 0; i < payoffCount; i++) {
            // Takes the set value of the first expression met at this index, whether a terminal
            // payoff, a state reward or a transition reward, and uses it as the column for every
            // error status of this index.
            int currentPayoffCalculation = 0;
            boolean calculationSet = false;

            // The first map holds each discounted expression's second discount argument and the
            // second map its third; the second map is filled for Markov rewards only.
            // ExpressionInfo keys compare by identity, so every put made with a new instance is
            // its own entry.
            Map<ExpressionInfo, String> args1List = new HashMap<>();
            Map<ExpressionInfo, String> args2List = new HashMap<>();
            // totalExpCount counts every non-ignored expression, including ones that fail to
            // parse, while discountedExpCount adds what fillDiscountArgsLists returns: 0, 1 or 2
            // per expression.
            int discountedExpCount = 0;
            int totalExpCount = 0;

            // Expressions in which both operands of a multiplication or division are discounted
            List<ExpressionInfo> infoListMotitoCheck = new ArrayList<>();

            for (final TreeNode terminalPayoff : terminalPayoffs) {
                if (terminalPayoff.getPayoffs().size() > i) {
                    String terminal = terminalPayoff.getPayoffs().get(i).getValue().trim();
                    if (!calculationSet) {
                        currentPayoffCalculation = terminalPayoff.getPayoffs().get(i).getSet();
                        calculationSet = true;
                    }

                    if (!TreeModelUtils.isIgnored(terminal)) {
                        totalExpCount++;
                        // Passing true keeps terminal payoffs out of the third-argument map.
                        discountedExpCount += fillDiscountArgsLists(terminalPayoff, terminal,
                                ValidationContext.ExpressionType.TERMINAL_PAYOFF, true, args1List, args2List,
                                infoListMotitoCheck);
                    }
                }
            }

            for (final TreeNode markovNode : markovNodes) {
                for (final TreeNode state : markovNode.getChildren()) {

                    // Each child of a Markov node is cast to state data; a child carrying other
                    // Markov data would raise a ClassCastException here.
                    MarkovStateData stateData = (MarkovStateData) state.getMarkovData();
                    List<StateRewards> stateRewardsList = stateData.getRewards();

                    if (stateRewardsList.size() > i) {
                        String iExpr = stateRewardsList.get(i).getIncr().getValue().trim();
                        if (!calculationSet) {
                            // The set value is read from the state reward entry, which holds both
                            // the incremental and the final expression.
                            currentPayoffCalculation = stateRewardsList.get(i).getSet();
                            calculationSet = true;
                        }

                        if (!TreeModelUtils.isIgnored(iExpr)) {
                            totalExpCount++;
                            discountedExpCount += fillDiscountArgsLists(state, iExpr,
                                    ValidationContext.ExpressionType.INCREMENTAL_REWARD, false, args1List, args2List,
                                    infoListMotitoCheck);
                        }

                        // The final reward is counted and checked independently of whether the
                        // incremental reward was ignored.
                        String fExpr = stateRewardsList.get(i).getFinal().getValue().trim();
                        if (!TreeModelUtils.isIgnored(fExpr)) {
                            totalExpCount++;
                            discountedExpCount += fillDiscountArgsLists(state, fExpr,
                                    ValidationContext.ExpressionType.FINAL_REWARD, false, args1List, args2List,
                                    infoListMotitoCheck);
                        }
                    }

                    for (final TreeNode transition : state.getChildren()) {
                        MarkovAnalysisData md = transition.getMarkovData();
                        // Transitions without transition data, or whose rewards are unset, are
                        // skipped and add nothing to either count.
                        if (md instanceof MarkovTransitionData) {
                            MarkovTransitionData mtd = (MarkovTransitionData) md;
                            if (mtd.isSetRewards()) {
                                List<TransitionReward> rewards = mtd.getRewards();
                                if (rewards.size() > i) {
                                    String tExpr = rewards.get(i).getValue().trim();
                                    if (!calculationSet) {
                                        currentPayoffCalculation = rewards.get(i).getSet();
                                        calculationSet = true;
                                    }

                                    if (!TreeModelUtils.isIgnored(tExpr)) {
                                        totalExpCount++;
                                        discountedExpCount += fillDiscountArgsLists(transition, tExpr,
                                                ValidationContext.ExpressionType.TRANSITIONAL_REWARD, false, args1List,
                                                args2List, infoListMotitoCheck);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // We care about discounting consistency only if at least half the expressions are discounted
            if (discountedExpCount * 2 >= totalExpCount) {
                // Reached when discounted expressions are at least half the total: 3 of 5 gives 6
                // >= 5, while 2 of 5 gives 4 < 5 and nothing is reported for this index. With no
                // expressions at all the test passes, but the maps are empty and nothing is
                // compared.
                String commonArg1 = getMostCommonArgument(args1List.values());
                String commonArg2 = getMostCommonArgument(args2List.values());

                // Add statuses for expressions whose discount args differ from the most common values
                Set<Map.Entry<ExpressionInfo, String>> entrySet = args1List.entrySet();
                for (Map.Entry<ExpressionInfo, String> anEntrySet : entrySet) {
                    // Example: second arguments 0.03, 0.03 and 0.05 make 0.03 the common value, so
                    // only the 0.05 expression gets an error. An expression recorded in both maps
                    // can receive two errors, one per differing argument.
                    if (!anEntrySet.getValue().equals(commonArg1)) {
                        valid = false;
                        ValidationStatus status = createInconsistencyStatus(anEntrySet, currentPayoffCalculation);
                        addStatus(status);
                    }
                }

                // Third arguments are compared on their own, so a reward that matches on the
                // second argument but differs on the third is still reported.
                entrySet = args2List.entrySet();
                for (Map.Entry<ExpressionInfo, String> anEntrySet : entrySet) {
                    if (!anEntrySet.getValue().equals(commonArg2)) {
                        valid = false;
                        ValidationStatus status = createInconsistencyStatus(anEntrySet, currentPayoffCalculation);
                        addStatus(status);
                    }
                }

                // One warning per product or quotient whose operands are both discounted; warnings
                // do not clear valid.
                for (final ExpressionInfo info : infoListMotitoCheck) {
                    ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING, Messages
                            .DiscountingConsistencyProcessor_mixedDiscounting, "");
                    // The warning carries the bare node as extended data, whereas error statuses
                    // carry a full ValidationContext.
                    status.setExtendedData(info.node);
                    addStatus(status);
                }
            }
        }

        // Evaluated once after all payoff indexes, so a single error anywhere suppresses the
        // success status.
        if (valid) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * Builds an error from the entry's node and expression type; the entry's argument value itself
     * is not included in the status.
     */
    private static ValidationStatus createInconsistencyStatus(
            final Map.Entry<ExpressionInfo, String> anEntrySet,
            int payoffColumn) {
        return createErrorStatus(Messages.DiscountingConsistencyProcessor_inconsistentDiscounting, anEntrySet
                .getKey().node, payoffColumn, anEntrySet.getKey().expressionType);
    }

    /**
     * Counts the occurrences of each argument string and returns the one with the highest count. A
     * tie goes to whichever tied key the HashMap iterates first, because only a strictly greater
     * count replaces the current choice. An empty collection returns "".
     */
    private static String getMostCommonArgument(Collection<String> args) {
        String mostCommonArg = "";
        HashMap<String, Integer> countMap = new HashMap<>(args.size());

        for (final String arg : args) {
            if (countMap.containsKey(arg)) {
                int count = countMap.get(arg);
                count++;
                countMap.put(arg, count);
            } else {
                countMap.put(arg, 1);
            }
        }

        int maxCount = 0;
        for (Map.Entry<String, Integer> aCountMap : countMap.entrySet()) {
            if (aCountMap.getValue() > maxCount) {
                maxCount = aCountMap.getValue();
                mostCommonArg = aCountMap.getKey();
            }
        }

        return mostCommonArg;
    }

    /**
     * Handles three expression shapes: a lone variable, a single function call, or a binary
     * operator at the top level. For each, it records the discount arguments in the maps and
     * returns how many discounted parts count toward the ratio in validate. Any other shape, or a
     * part without exactly three discount arguments, contributes 0.
     */
    private static int fillDiscountArgsLists(
            TreeNode node, String itemExpressionString, ValidationContext.ExpressionType expressionType,
            boolean isTerminalPayoff, Map<ExpressionInfo, String> disArgs1List,
            Map<ExpressionInfo, String> disArgs2List, List<ExpressionInfo> infoListMotitoCheck) {
        int discountedExpCountContribution = 0;

        try {
            TreeDocumentProxy docProxy = TreeDocumentProxy.getAdapter(node.getDocument());
            // Variable definitions referenced by the expression are looked up through this table,
            // which is built from an inheritance proxy of the node and the document's numeric
            // formatting.
            VariableTable variables = VariableTable.create(new TreeNodeInheritanceProxy.TreeNodeParentInheritanceProxy(
                    node), docProxy.getNumericFormatting());

            // A parse failure jumps to the catch block and returns 0, so the expression still
            // counts in the caller's total but not as discounted.
            ASTNode expressionNode = Parser.parse(itemExpressionString, docProxy.getNumericFormatting());

            /* The expression is either one variable, or an expression involving + or -, or *
             * or / of two variables */

            if (expressionNode instanceof ASTVariable) {
                List<String> args = getDiscountArgsOfPart(expressionNode, variables);
                // Exactly three arguments are required; a discount with any other number of
                // arguments is treated as undiscounted.
                if (args.size() == 3) {
                    // Separate ExpressionInfo instances are used for the two maps; they never need
                    // to match, because each map is scanned on its own.
                    disArgs1List.put(new ExpressionInfo(node, expressionType), args.get(1));
                    if (!isTerminalPayoff) {
                        disArgs2List.put(new ExpressionInfo(node, expressionType), args.get(2));
                    }
                    discountedExpCountContribution++;
                }
            } else if (expressionNode instanceof ASTBinaryOperator) {
                // This is a case like Y + X or Y - X or X*Y, X/Y
                //Before anything else, find out if the + or - or * or / method is used where X and Y are the
                // variables
                ASTBinaryOperator binOp = (ASTBinaryOperator) expressionNode;
                // b is 1 for addition or subtraction, 2 for multiplication or division, and 0 for
                // any other operator, which leaves the expression uncounted.
                int b = 0;
                boolean motito = false;
                if (binOp.getOperator() == BinaryOperator.PLUS || binOp.getOperator() == BinaryOperator.MINUS) {
                    b = 1;
                } else if (binOp.getOperator() == BinaryOperator.MULTIPLY
                        || binOp.getOperator() == BinaryOperator.DIVIDE) {
                    b = 2;
                }

                if (b != 0) {
                    // One key is shared by both operands, so when both sides are discounted the
                    // right side's arguments overwrite the left side's in each map.
                    ExpressionInfo info = new ExpressionInfo(node, expressionType);
                    for (int i = 0; i < 2; i++) {
                        List<String> args;
                        if (i == 0) {
                            args = getDiscountArgsOfPart(binOp.getLeft(), variables);
                        } else {
                            args = getDiscountArgsOfPart(binOp.getRight(), variables);
                        }
                        if (args.size() == 3) {
                            disArgs1List.put(info, args.get(1));
                            if (!isTerminalPayoff) {
                                disArgs2List.put(info, args.get(2));
                            }
                            // With + or -, only a discounted left operand counts, so A + B with
                            // both sides discounted adds 1. With * or /, each discounted side
                            // counts, so A * B adds 2.
                            if (b == 2 || i == 0) {
                                discountedExpCountContribution++;
                            }
                            // Marks that the left operand of a product or quotient is discounted;
                            // if the right one is discounted too, the expression is queued for the
                            // mixed-discounting warning.
                            if (b == 2 && i == 0) {
                                motito = true;
                            }
                            if (b == 2 && motito && i == 1) {
                                infoListMotitoCheck.add(info);
                            }
                        }
                    }
                }
            } else if (expressionNode instanceof ASTFunction) {
                // Case of only using the Discount or UtilDiscount function
                List<String> args = getDiscountArgsOfPart(expressionNode, variables);
                if (args.size() == 3) {
                    disArgs1List.put(new ExpressionInfo(node, expressionType), args.get(1));
                    if (!isTerminalPayoff) {
                        disArgs2List.put(new ExpressionInfo(node, expressionType), args.get(2));
                    }
                    discountedExpCountContribution++;
                }
            }

        } catch (ParseException ex) {
            // Only parse errors are caught here; the error is logged with an empty message and the
            // expression is skipped.
            LoggingUtil.getLog().error("", ex);
        }

        return discountedExpCountContribution;
    }

    private static List<String> getDiscountArgsOfVariable(
            ASTVariable varNode, VariableTable vt) {
        // An empty list is returned when the variable is unknown, is not a tree-node definition,
        // or has no discount call in its text.
        List<String> args = new ArrayList<>(3);
        Optional<Variable> var = vt.getVariable(varNode.getIdentifier());
        if (var.isPresent()) {
            Variable v = var.get();
            if (v instanceof TreeNodeVariableDefinition) {
                String valueToParse = ((TreeNodeVariableDefinition) v).getParseable().getValue();
                // The search can start anywhere in the text, so a call such as UtilDiscount( also
                // matches, and the lazy group stops at the first closing parenthesis. Example:
                // "Discount(c; 0.03; 0.02)" captures "c; 0.03; 0.02", which splits into three
                // arguments.
                Matcher matcher = DISCOUNT_PATTERN.matcher(valueToParse);
                if (matcher.find()) {
                    args = getArgsList(matcher.group(1));
                }
            }
        }
        return args;
    }

    /**
     * Renders a parsed argument back to text for comparison: a constant becomes its value's
     * string, and a variable becomes its identifier. A product or quotient becomes left operand,
     * the operator's string form, then right operand, where only constant or variable operands add
     * text. Anything else yields "".
     */
    private static String getStringExpression(ASTNode node) {
        String retString = "";
        if (node instanceof ASTConstant) {
            retString = ((ASTConstant) node).getValue().toString();
        } else if (node instanceof ASTVariable) {
            retString = ((ASTVariable) node).getIdentifier();
        } else if (node instanceof ASTBinaryOperator) {
            BinaryOperator binaryOperator = ((ASTBinaryOperator) node).getOperator();
            if (binaryOperator == BinaryOperator.MULTIPLY || binaryOperator == BinaryOperator.DIVIDE) {

                for (int i = 0; i < 2; i++) {
                    ASTNode tempNode;
                    if (i == 0) {
                        tempNode = ((ASTBinaryOperator) node).getLeft();
                    } else {
                        tempNode = ((ASTBinaryOperator) node).getRight();
                    }

                    if (tempNode instanceof ASTConstant) {
                        retString += ((ASTConstant) tempNode).getValue().toString();
                    } else if (tempNode instanceof ASTVariable) {
                        retString += ((ASTVariable) tempNode).getIdentifier();
                    }
                    if (i == 0) {
                        // The operator goes between the operands only after the left one is
                        // written.
                        retString += binaryOperator;
                    }
                }
            }
        }
        return retString;
    }

    /**
     * Finds discount arguments for one operand. A variable is resolved through its definition
     * text. A product or quotient is searched for a discount call among its direct function
     * operands. A call is read directly. Any other node yields an immutable empty list.
     */
    private static List<String> getDiscountArgsOfPart(ASTNode partNode, VariableTable vt) {
        // If the part uses the discount or utildiscount function, get the discounting arguments
        List<String> args = Collections.emptyList();
        if (partNode instanceof ASTVariable) {
            args = getDiscountArgsOfVariable((ASTVariable) partNode, vt);
        } else if (partNode instanceof ASTBinaryOperator) {
            //It must be multiplication or division of two terms, one of which must be discounted
            ASTBinaryOperator binOp2 = (ASTBinaryOperator) partNode;
            if (binOp2.getOperator() == BinaryOperator.MULTIPLY || binOp2.getOperator() == BinaryOperator.DIVIDE) {
                // The left operand is tried first; a non-discount function gives an empty list, so
                // the search moves on to the right operand.
                for (ASTNode aPart : List.of(binOp2.getLeft(), binOp2.getRight())) {
                    if (aPart instanceof ASTFunction) {
                        args = getDiscountArgsOfFunc((ASTFunction) aPart);
                        if (!args.isEmpty()) {
                            break;
                        }
                    }
                }
            }
        } else if (partNode instanceof ASTFunction) {
            args = getDiscountArgsOfFunc((ASTFunction) partNode);
        }
        return args;
    }

    /**
     * Accepts discount and utildiscount in any letter case and renders each parsed argument as
     * text; any other function name yields an empty list.
     */
    private static List<String> getDiscountArgsOfFunc(ASTFunction partNode) {
        List<String> args = new ArrayList<>(3);
        String funcName = partNode.getIdentifier();
        if (funcName.equalsIgnoreCase("discount") || funcName.equalsIgnoreCase("utildiscount")) {
            for (ASTNode arg : partNode.getArguments()) {
                args.add(getStringExpression(arg));
            }
        }
        return args;
    }

    /**
     * Splits on semicolons together with the whitespace around them, but leaves whitespace at the
     * very start and end: " a ; b;c" gives [" a", "b", "c"]. Trailing empty pieces are dropped by
     * split, and the result is either fixed-size or immutable empty.
     */
    private static List<String> getArgsList(String targetString) {
        List<String> args;
        if (StringUtil.isEmpty(targetString)) {
            args = Collections.emptyList();
        } else {
            String[] argsStringArray = targetString.split("\\s*;\\s*");
            args = Arrays.asList(argsStringArray);
        }
        return args;
    }

    /**
     * Pairs a node with the kind of expression that was read from it. Since equals and hashCode
     * are not overridden, map lookups use object identity.
     */
    private static final class ExpressionInfo {
        private final TreeNode node;
        private final ValidationContext.ExpressionType expressionType;

        /**
         * @param node               the target node for this info
         * @param expressionType     the type of the expression which is represented
         */
        private ExpressionInfo(
                final TreeNode node,
                final ValidationContext.ExpressionType expressionType) {
            this.node = node;
            this.expressionType = expressionType;
        }
    }

    /**
     * Terminal payoff errors use the set value minus one and the payoff context, while reward
     * errors keep the value unchanged and use the reward context. For example, a set value of 2 is
     * stored as 1 for a terminal payoff and as 2 for a reward.
     */
    private static ValidationStatus createErrorStatus(String message, TreeNode node, int payoffColumn,
                                                      ValidationContext.ExpressionType eType) {
        ValidationStatus status = new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR, message, null);
        int payoff = payoffColumn;
        ValidationContext.Context errorType;
        if (eType == ValidationContext.ExpressionType.TERMINAL_PAYOFF) {
            errorType = ValidationContext.Context.DISCOUNT_INCONSISTENCY_PAYOFF;
            payoff--;
        } else {
            errorType = ValidationContext.Context.DISCOUNT_INCONSISTENCY_REWARD;
        }
        status.setExtendedData(new ValidationContext(node, payoff, eType, errorType));
        return status;
    }

}
