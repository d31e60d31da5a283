/*
 * Holds the parser's error kinds, each tied to a message template, together with an ErrorInfo
 * carrier and user-facing message strings. Templates with numbered placeholders such as {0} take
 * up to three detail strings; ParserErrorInfo keeps those strings with the error kind. Despite its
 * name, the outer class is a non-instantiable holder and not itself an exception type.
 */
package com.dradalia.treeagepro.parser.util;

import com.dradalia.treeagepro.util.ErrorInfo;

/**
 * Error types, error information and message strings for the parser evaluation module.
 */
public final class ParserEvaluationException {

    /**
     * PERR_NONE and PERR_SILENT both carry an empty message, yet only PERR_NONE counts as "no
     * error" in ParserErrorInfo.isError.
     */
    public enum ParserErr {
        PERR_NONE(""), //$NON-NLS-1$
        PERR_ERROR(ErrorStrings.sh_errError),
        PERR_SYNTAX_KNOWN(ErrorStrings.sh_errSyntaxKnown),
        PERR_EMPTY(ErrorStrings.sh_errEmpty),
        PERR_SILENT(""), //$NON-NLS-1$
        PERR_UNDEFINED_VAR(ErrorStrings.sh_errVar),
        PERR_NODE_PAYOFF_EMPTY(ErrorStrings.sh_errNodePayoffEmpty);

        public final String errString;

        ParserErr(String errString) {
            this.errString = errString;
        }
    }

    /**
     * Prevents instances; only the nested types are used.
     */
    private ParserEvaluationException() {
    }

    /**
     * Immutable record of one parser error: its kind plus up to three detail strings.
     */
    public static final class ParserErrorInfo implements ErrorInfo {
        private final ParserErr errorType;
        private final String eStr1;
        private final String eStr2;
        private final String eStr3;

        public ParserErrorInfo(ParserErr errorType, String eStr1, String eStr2, String eStr3) {
            this.errorType = errorType;
            this.eStr1 = eStr1;
            this.eStr2 = eStr2;
            this.eStr3 = eStr3;
        }

        @Override
        public boolean isError() {
            // Every kind except PERR_NONE reports an error, PERR_SILENT included.
            return errorType != ParserErr.PERR_NONE;
        }

        @Override
        public String getErrorDetails() {
            StringBuilder details = new StringBuilder();

            // eStr1 is read without a null check, so callers must pass a non-null string; eStr2
            // and eStr3 may be null. Each non-empty string is followed by two CRLF pairs. For
            // example, ("a", null, "b") gives "a\r\n\r\nb\r\n\r\n", and three empty strings give
            // "".
            if (!eStr1.isEmpty()) {
                details.append(eStr1).append("\r\n").append("\r\n");
            }
            if (eStr2 != null && !eStr2.isEmpty()) {
                details.append(eStr2).append("\r\n").append("\r\n");
            }
            if (eStr3 != null && !eStr3.isEmpty()) {
                details.append(eStr3).append("\r\n").append("\r\n");
            }

            return details.toString();
        }

        @Override
        public String getErrorSummary() {
            // The summary is always empty, so toString is empty as well and only getErrorDetails
            // carries text.
            return "";
        }

        @Override
        public String toString() {
            return getErrorSummary();
        }

        public ParserErr getENum() {
            return errorType;
        }

        public String getEStr1() {
            return eStr1;
        }

        public String getEStr2() {
            return eStr2;
        }

        public String getEStr3() {
            return eStr3;
        }
    }

    public static final class ParserErrorMessages {
        public static final String sh_errTitle = "Parser Error"; //$NON-NLS-1$
        /**
         * {0} is the placeholder for the source expression, placed on its own tab-indented line.
         */
        public static final String sh_errSourceExprShown = " The source expression " //$NON-NLS-1$
                + "is:\n\n\t{0}\n\n" //$NON-NLS-1$
                + "The debugging output, above, includes calculation details for the expression.\n" //$NON-NLS-1$
                + "Calculation result shown is not valid."; //$NON-NLS-1$
        public static final String sh_errSourceExprPrefs = " The source expression " //$NON-NLS-1$
                + "is:\n\n\t{0}\n\n" //$NON-NLS-1$
                + "To see step-by-step calculation details for the expression, set debugging preferences to show errors in the Debug pane."; //$NON-NLS-1$
        public static final String sh_errExpression = "Error Expression"; //$NON-NLS-1$
        public static final String sh_errBlank = "blank"; //$NON-NLS-1$
    }

    /**
     * Template texts for ParserErr; the fields are package-private, so only code in this package
     * can read them directly.
     */
    protected final static class ErrorStrings {
        // common strings
        static final String sh_errError = "Error - Expression parsed but cannot be calculated.\n\n{0} {1} {2}"; //$NON-NLS-1$
        static final String sh_errSyntaxKnown = "Syntax error. {0} {1} {2}"; //$NON-NLS-1$
        static final String sh_errEmpty = "A required formula has been left empty."; //$NON-NLS-1$
        static final String sh_errVar = "Unrecognized or undefined variable/identifier \"{0}\". To use this name in a formula, first create and define a variable, distribution, or other value with this name."; //$NON-NLS-1$
        static final String sh_errNodePayoffEmpty = "Payoff undefined at node."; //$NON-NLS-1$
    }
}
