/*
 * Turns expression text into an AST by recursive descent over a char array. A static entry point
 * first strips whitespace outside string literals, then hands the text to a fresh Parser, so the
 * mutable stack, input and offset belong to one call. Each parse level consumes characters at
 * offset, calls the next tighter level and leaves exactly one node on the stack, which the
 * top-level parse pops as the root. Plain parsing reads English-style numbers and caches results;
 * formatting mode reads locale-formatted numbers and keeps parentheses and raw number text.
 * Failures are thrown as ParseException.
 */
package com.dradalia.treeagepro.parser;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.ast.UnaryOperator;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Class that translates a string representation of an arithmetic expression or an already formatted expression into an
 * AST.
 *
 */
public final class Parser {
    /**
     * Matches a literal body after its opening quote up to the first unescaped quote, with group 1
     * excluding that quote; a backslash pair or backslash-quote is one unit, so for remaining
     * input a\"b"+1 group 1 is a\"b. The possessive quantifier never backtracks.
     */
    private static final Pattern STRING_REGEXP = Pattern.compile("^(((\\\\\\\\)|(\\\\\")|[^\"])*+)\"", Pattern.CASE_INSENSITIVE);
    /**
     * Identifiers start with a letter or underscore, so a leading digit falls through to number
     * parsing.
     */
    private static final Pattern VAR_REGEXP = Pattern.compile("^[_a-z][_a-z0-9]*", Pattern.CASE_INSENSITIVE);
    /**
     * English-style unsigned numbers such as 12, 12., .5 or 1.5e-3; a leading minus is parsed as a
     * unary operator.
     */
    private static final Pattern NUMBER_REGEXP = Pattern.compile("^(([0-9]+(\\.[0-9]*)?)|(\\.[0-9]+))(([eE])([+\\-])?[0-9]+)?");
    private static final String ERROR_PREMATURE_END = "Syntax error: premature end of expression";
    private static final String ERROR_UNEXPECTED_SYMBOL = "Cannot handle input, ''{0}'' expected";
    private static final String ERROR_UNCLOSED_STRING = "Unclosed string literal";
    private static final String ERROR_ATOMIC_EXPECTED = "Expression expected";
    private static final String ERROR_EMPTY_INPUT = "No expression entered";
    private static final String ERROR_INVALID_ESCAPE =
            "Invalid escape sequence: \\{0}. The only possible escape sequences are \\n, \\t, \\b, \\r, \\f, \\n, \\'', \\\" and \\\\. To escape a backslash use \\\\.";
    /**
     * Shared by all plain parse calls and keyed by preprocessed text; Guava evicts entries as the
     * count nears 5000. The same cached root is returned to every caller asking for that text.
     */
    private static final Cache<String, ASTNode> CACHE = CacheBuilder.newBuilder().maximumSize(5000L).build();
    /**
     * Holds finished subtrees; each parse method pushes one node net, which its caller pops.
     */
    private final Deque<ASTNode> stack = new ArrayDeque<>();
    private char[] input; //the input string converted to char array for performance reasons
    private int offset; //the current position in the input string
    private final NumericFormatting nf; //NumericFormatting used
    /**
     * When true, numbers go through parseNumber with nf and parenthesised groups stay in the tree
     * as PARENTHESES nodes.
     */
    private final boolean keepFormatting;

    public Parser(NumericFormatting nf, boolean keepFormatting) {
        this.nf = nf;
        this.keepFormatting = keepFormatting;
    }

    /**
     * Parses an input string and returns the resulting AST.
     *
     * @param expation inputString
     * @return Root node of the AST, or null if parsing failed.
     */
    public static ASTNode parseWithFormattingGuarded(String expation, NumericFormatting _nf) {
        // Any exception, including ParseException and the NullPointerException from requireNonNull
        // on null text, is logged and turned into null.
        try {
            return parseWithFormatting(expation, _nf);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * Parses an input string and returns the resulting AST. If it is not already in the cache. It puts the root node in
     * the cache.
     *
     * @param input
     * @return Root node of the AST.
     */
    public static ASTNode parse(String input, NumericFormatting nf) {
        Objects.requireNonNull(input);

        // The cache key is the preprocessed text, so inputs differing only in whitespace outside
        // strings share one entry.
        String inputClean = preprocessInput(input, nf);
        ASTNode ret = CACHE.getIfPresent(inputClean);
        if (ret == null) {
            // No NumericFormatting is needed, because keepFormatting false never reaches
            // parseNumber.
            Parser parser = new Parser(null, false);
            ret = parser.parse(inputClean);
            CACHE.put(inputClean, ret);
        }
        return ret;
    }

    public static ASTNode parseWithFormatting(String input, NumericFormatting nf) {
        Objects.requireNonNull(input);
        //no cache for formatted expressions as all constants are different in it
        String inputClean = preprocessInput(input, null);
        Parser parser = new Parser(nf, true);
        return parser.parse(inputClean);
    }

    /**
     * Drops whitespace outside string literals and, when nf is given, passes each outside fragment
     * through nf.replaceFormatChars while literal contents are copied unchanged. A backslash and
     * the character after it are copied as-is, so an escaped quote never ends a literal. Example:
     * a + "x y" becomes a+"x y".
     */
    private static String preprocessInput(String input, NumericFormatting nf) {
        StringBuilder result = new StringBuilder(input.length());
        boolean inString = false, escapeNext = false;
        StringBuilder fragment = new StringBuilder();
        for (char c : input.toCharArray()) {
            if (escapeNext) {
                escapeNext = false;
                fragment.append(c);
                continue;
            } else if (c == '"') {
                if (!inString && nf != null) {
                    result.append(nf.replaceFormatChars(fragment.toString()));
                } else {
                    result.append(fragment);
                }
                fragment.setLength(0);
                result.append(c);
                inString = !inString;
                continue;
            } else if (c == '\\') {
                escapeNext = true;
            } else if (!inString && Character.isWhitespace(c)) {
                continue;
            }

            fragment.append(c);
        }

        // If a literal is still open at the end, its text after the quote is not appended; the
        // lone quote left makes parseAtom report an unclosed string.
        if (!inString) {
            result.append(nf != null ? (CharSequence) nf.replaceFormatChars(fragment.toString()) : (CharSequence) fragment);
        }
        return result.toString();
    }

    /**
     * Parse the input string and create an AST respecting operator and atom precedences.
     */
    private ASTNode parse(String inputStr) {
        this.input = inputStr.toCharArray();
        this.offset = 0;

        // Outside whitespace is already gone, so blank input arrives here as an empty string.
        if (inputStr.trim().isEmpty()) {
            error(ERROR_EMPTY_INPUT, false);
        }

        stack.clear();
        parseExpression();
        // Leftover input means the descent stopped at a character no rule accepts; for 1)2 it
        // stops with offset 1 of 3.
        if (offset != input.length) {
            error(ERROR_PREMATURE_END, false);
        }
        return stack.pop();
    }

    //checks whether an expected string is present. If yes, the offset is advanced.
    private boolean match(String expected) {
        // Offset moves only on a full match, so failed attempts can be tried one after another.
        for (int i = 0; i < expected.length(); ++i) {
            if (offset + i >= input.length || input[offset + i] != expected.charAt(i)) {
                return false;
            }
        }
        offset = offset + expected.length();
        return true;
    }

    //Basically same as match but throws an error if input does not begin with the expected string
    private void check(String expected) {
        if (getInputStr().startsWith(expected)) {
            offset += expected.length();
        } else {
            error(MessageFormat.format(ERROR_UNEXPECTED_SYMBOL, expected), true);
        }
    }

    //Returns the remaining input starting with the character at the offset.
    private String getInputStr() {
        return new String(input, offset, input.length - offset);
    }

    /**
     * Always throws; callers rely on that in place of a return. The full message is the input,
     * then a caret line padded to offset if requested, then the text; for (1 at offset 2 the caret
     * sits under the end and the text reads Cannot handle input, ')' expected.
     */
    private void error(String message, boolean formatWithMarker) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(input);

        stringBuilder.append("\n");
        if (formatWithMarker) {
            for (int i = 0; i < offset; ++i) {
                stringBuilder.append(" ");
            }
            stringBuilder.append("^\n");
        }
        stringBuilder.append(message);
        throw new ParseException(stringBuilder.toString(), message);
    }

    /**
     * Parses an expression and ends when an operator with lower precedence follows.
     */
    private void parseExpression() {
        // | binds loosest, then &, then = and <>, comparisons, + and -, * and /, prefix operators,
        // and finally ^ with postfixes.
        parseLogicAND();
        while (match("|")) {
            ASTNode lhs = stack.pop();
            parseLogicAND();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(BinaryOperator.OR, lhs, rhs));
        }
    }

    private void parseLogicAND() {
        parseOpEqality();
        while (match("&")) {
            ASTNode lhs = stack.pop();
            parseOpEqality();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(BinaryOperator.AND, lhs, rhs));
        }
    }

    private void parseOpEqality() {
        parseOpComparison();

        while (true) {
            BinaryOperator operator;
            // = is tried before <>; any <= or >= has already been consumed by parseOpComparison.
            if (match("=")) {
                operator = BinaryOperator.EQ;
            } else if (match("<>")) {
                operator = BinaryOperator.NEQ;
            } else {
                break;
            }

            ASTNode lhs = stack.pop();
            parseOpComparison();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(operator, lhs, rhs));
        }
    }

    private void parseOpComparison() {
        parsePlusMinus();

        while (true) {
            BinaryOperator operator;

            // Two-character operators go first so a lone < or > cannot take their first character.
            if (match("<=")) {
                operator = BinaryOperator.LEQ;
            } else if (match(">=")) {
                operator = BinaryOperator.GEQ;
            } else if (offset < input.length && input[offset] == '<' //need to check for < because of <>
                    && (offset + 1 >= input.length || (input[offset + 1] != '>'))) {
                operator = BinaryOperator.LT;
                offset++;
            } else if (match(">")) {
                operator = BinaryOperator.GT;
            } else {
                // Also reached for <>: in a<>b the < is left in place for parseOpEqality to read
                // as NEQ.
                break;
            }

            ASTNode lhs = stack.pop();
            parsePlusMinus();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(operator, lhs, rhs));

        }
    }

    private void parsePlusMinus() {
        parseMulDiv();

        while (true) {
            BinaryOperator operator;

            if (match("+")) {
                operator = BinaryOperator.PLUS;
            } else if (match("-")) {
                operator = BinaryOperator.MINUS;
            } else {
                break;
            }

            // Popping lhs before parsing the right side builds left-associative trees: 1-2-3
            // becomes MINUS(MINUS(1,2),3).
            ASTNode lhs = stack.pop();
            parseMulDiv();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(operator, lhs, rhs));
        }
    }

    private void parseMulDiv() {
        parseMultiplier();

        while (true) {
            BinaryOperator operator;

            if (match("*")) {
                operator = BinaryOperator.MULTIPLY;
            } else if (match("/")) {
                operator = BinaryOperator.DIVIDE;
            } else {
                break;
            }

            ASTNode lhs = stack.pop();
            parseMultiplier();
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(operator, lhs, rhs));
        }
    }

    private void parseMultiplier() {
        UnaryOperator unaryOperator = null;
        // Prefixes recurse, so --x nests two MINUS nodes, and they wrap the whole power: -2^2
        // parses as MINUS(POWER(2,2)).
        if (match("!")) {
            unaryOperator = UnaryOperator.NOT;
        } else if (match("-")) {
            unaryOperator = UnaryOperator.MINUS;
        } else if (match("+")) {
            unaryOperator = UnaryOperator.PLUS;
        }

        if (unaryOperator != null) {
            parseMultiplier();
            ASTNode operand = stack.pop();
            stack.push(new ASTUnaryOperator(unaryOperator, operand));

        } else {
            parsePower();
        }
    }

    private void parsePower() {
        // Postfix indexing and calls bind tighter than ^, so v[1]^2 raises the element.
        parseAtom();
        parsePostfix();
        // 2^3^2 becomes POWER(2,POWER(3,2)), while in 2^3*4 the exponent stops at 3 and the
        // product is built afterwards.
        if (match("^")) {
            ASTNode lhs = stack.pop();
            parseMultiplier(); //the exponent may carry a unary sign and chains to the right
            ASTNode rhs = stack.pop();
            stack.push(new ASTBinaryOperator(BinaryOperator.POWER, lhs, rhs));
        }
    }

    private void parseAtom() {

        if (match("(")) {

            parseExpression();
            check(")");
            // Outside formatting mode parentheses leave no node; only their grouping survives.
            if (this.keepFormatting) {
                stack.push(new ASTUnaryOperator(UnaryOperator.PARENTHESES, stack.pop()));
            }
            return;
        }

        if (match("[")) { //Vector
            parseVector();
            check("]");
            return;
        }

        if (match("\"")) {

            String inputStr = getInputStr();
            Matcher matcher = STRING_REGEXP.matcher(inputStr);

            if (matcher.find()) {
                String string = matcher.group(1);
                // Skips the closing quote; replaceEscapes then advances offset once per body
                // character, so offset ends just after the literal. The constant keeps both the
                // unescaped value and the quoted raw text.
                offset++;
                stack.push(new ASTConstant(replaceEscapes(string), "\"" + string + "\""));
                return;
            } else {
                error(ERROR_UNCLOSED_STRING, true);
            }
        }

        Matcher matcher = VAR_REGEXP.matcher(getInputStr());
        if (matcher.find()) {
            String identifier = matcher.group();
            offset += identifier.length();
            stack.push(new ASTVariable(identifier));
            return;
        }

        if (keepFormatting) {
            parseNumber();
            return;
        }

        // For 1.5e3x this consumes 1.5e3 and leaves x for the caller.
        matcher = NUMBER_REGEXP.matcher(getInputStr());
        if (matcher.find()) {
            String doubleStr = matcher.group();
            offset += doubleStr.length();
            stack.push(new ASTConstant(Double.valueOf(Double.parseDouble(doubleStr))));
            return;
        }

        error(ERROR_ATOMIC_EXPECTED, true);
    }

    /**
     * Reads a number written with nf's currency symbol, grouping and decimal separators and an
     * optional k, m, g or % suffix, and pushes its value with the exact consumed text; offsetTmp
     * counts consumed characters and offset moves once at the end. nf must be non-null. With ','
     * grouping and '.' decimal, 1,234.5k gives 1234500.
     */
    private void parseNumber() {
        //parse according to locale settings
        String inputStr = getInputStr();
        String currency = nf.getCurrencySymbol();

        int offsetTmp = 0; //offset while parsing
        char groupingSeparator = nf.getFormatSymbols().getGroupingSeparator();
        char decimalSeparator = nf.getFormatSymbols().getDecimalSeparator();

        // A leading currency symbol is accepted only when nf says currency leads.
        if (inputStr.startsWith(currency)) {
            if (!nf.isCurrencyLeads()) {
                error("Unexpected currency symbol", true);
            }
            inputStr = inputStr.substring(currency.length());
            offsetTmp += currency.length();
        }

        int i = 0;
        // Separators are accepted anywhere among the digits; their placement is not checked.
        for (; i < inputStr.length(); ++i) {
            char c = inputStr.charAt(i);

            if ((c < '0' || c > '9') && c != groupingSeparator && c != decimalSeparator) {
                break;
            }
        }

        // An exponent is an e followed by digits only, with no sign.
        if (i < inputStr.length()) {
            char e = inputStr.charAt(i);
            if (Character.toLowerCase(e) == 'e') {
                ++i;
                for (; i < inputStr.length(); ++i) {
                    if (!Character.isDigit(inputStr.charAt(i))) {
                        break;
                    }
                }
            }
        }

        // Each separator is escaped with a backslash when the replace patterns are built, so a
        // character like '.' matches literally. If no digit or separator was found,
        // Double.parseDouble gets an empty string and throws NumberFormatException rather than
        // ParseException.
        offsetTmp += i;

        //transform the number to classical english value for Double.parseDouble
        double value = Double.parseDouble(
                inputStr.substring(0, i).replaceAll("\\" + groupingSeparator, "").replaceAll("\\" + decimalSeparator, "."));

        //k, m, g, % current unit
        String unit = inputStr.substring(i);

        // A suffix counts only when the end or a non-word character follows, so 2k+1 scales to
        // 2000, 2kg is not scaled and leaves kg unread, and 50% gives 0.5.
        if (unit.matches("[kK]\\b.*")) {
            value *= 1000;
            offsetTmp++;
        } else if (unit.matches("[mM]\\b.*")) {
            value *= 1000000;
            offsetTmp++;
        } else if (unit.matches("[gG]\\b.*")) {
            value *= 1000000000;
            offsetTmp++;
        } else if (unit.startsWith("%")) {
            value *= 0.01;
            offsetTmp++;
        }

        // substring is taken from the unshifted input because offsetTmp already includes any
        // leading currency; a trailing symbol is consumed only when currency does not lead.
        if (!nf.isCurrencyLeads() && getInputStr().substring(offsetTmp).startsWith(currency)) {
            offsetTmp += currency.length();
        }

        // The raw text keeps the input as typed, separators and currency included, while the value
        // is the plain number.
        stack.push(new ASTConstant(Double.valueOf(value), getInputStr().substring(0, offsetTmp)));
        offset += offsetTmp;
    }

    /**
     * Decodes backslash escapes in a literal body and advances offset once per raw character, so
     * an invalid escape is reported with the caret under the character after the backslash. Raw
     * a\tb yields a, a tab character and b.
     */
    private String replaceEscapes(String s) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean inEscape = false;
        for (char c : s.toCharArray()) {
            if (!inEscape) {
                if (c == '\\') {
                    inEscape = true;
                } else {
                    stringBuilder.append(c);
                }
            } else {
                if (c == 'n') {
                    stringBuilder.append('\n');
                } else if (c == 't') {
                    stringBuilder.append('\t');
                } else if (c == 'b') {
                    stringBuilder.append('\b');
                } else if (c == 'r') {
                    stringBuilder.append('\r');
                } else if (c == 'f') {
                    stringBuilder.append('\f');
                } else if (c == '\'') {
                    stringBuilder.append('\'');
                } else if (c == '"') {
                    stringBuilder.append('\"');
                } else if (c == '\\') {
                    stringBuilder.append('\\');
                } else {
                    error(MessageFormat.format(ERROR_INVALID_ESCAPE, Character.valueOf(c)), true);
                }
                inEscape = false;
            }
            offset++;
        }
        return stringBuilder.toString();
    }

    /**
     * Parses one or more ;-separated expressions into an ASTVector; callers consume the closing
     * bracket or parenthesis.
     */
    private void parseVector() {
        Stream.Builder<ASTNode> element = Stream.builder();
        do {
            parseExpression();
            element.add(stack.pop());
        } while (match(";"));

        stack.push(new ASTVector(element.build().toList()));
    }

    /**
     * Loops so postfixes chain: m[1][2] indexes twice, and m[1;2] gives ELEMENT(m, vector of 1 and
     * 2).
     */
    private void parsePostfix() {
        while (true) {
            if (match("[")) {
                ASTNode v = stack.pop();
                parseVector();
                ASTNode i = stack.pop();
                stack.push(new ASTBinaryOperator(BinaryOperator.ELEMENT, v, i));
                check("]");
            } else if (stack.peek() instanceof ASTVariable && match("(")) {
                String identifier = ((ASTVariable) stack.pop()).getIdentifier();
                // f() is handled here because parseVector needs at least one expression.
                if (match(")")) {
                    stack.push(new ASTFunction(identifier, List.of()));
                } else {
                    parseVector();
                    stack.push(new ASTFunction(identifier, ((ASTVector) stack.pop()).getNodes()));
                    check(")");
                }
            } else {
                break;
            }
        }
    }
}
