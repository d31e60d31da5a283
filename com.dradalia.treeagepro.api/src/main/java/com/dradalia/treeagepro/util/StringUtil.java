package com.dradalia.treeagepro.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;

import java.awt.FontMetrics;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Static utilities for strings.
 */
public final class StringUtil {
    public static final String   INFINITY = Character.toString('\u221E');
    public static final String   ERROR    = "Error";
    public static final Pattern  VALID_COLUMN_NAME_PATTERN
            = Pattern.compile("^(?=.*[\\p{Alnum}_])[\\p{Alnum} _]*$");
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static final String CHECKED     = "checked";
    public static final String UNCHECKED   = "unchecked";
    public static final String GOTO        = ">>";
    public static final String ZERO        = "0";
    public static final String COMMA_SPACES = " , ";
    public static final String COLON_SPACE = ": ";
    public static final String SEMICOLON_NOSPACE = ";";
    public static final String EQUALS_SPACES = " = ";
    public static final String DOT         = ".";
    public static final String DOTS        = "...";
    public static final String TAB         = "\t";
    public static final String NL          = "\n";
    public static final String CR          = "\r\n";
    public static final String SPACE       = " ";
    public static final String PLUS        = " + ";
    public static final String MIN_PREFIX  = "MIN: ";
    public static final String MAX_PREFIX  = "MAX: ";
    public static final String BACKSLASH_SPACES = " \\ ";
    public static final String MINUS_SPACES = " - ";
    public static final String MULTIPLIER_SPACES = " * ";

    private static final String REGEX_NL = CR;

    private StringUtil() {}

    /**
     * A comparator that compares by {@code nameID}. A null {@code nameID} is treated as blank.
     * @param caseSensitive If false, uses {@code String.CASE_INSENSITIVE_ORDER}
     */
    public static <T extends TreeElement> Comparator<T> getComparatorByNameID(boolean caseSensitive) {
        return Comparator.comparing(
                treeElement -> nz(treeElement.getNameID()),
                caseSensitive? Comparator.naturalOrder() : String.CASE_INSENSITIVE_ORDER);
    }

    public static final class DateUtils {
        public static String now(String dateFormat) {
            final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            return sdf.format(Calendar.getInstance().getTime());
        }
    }

    /**
     * Splits a string at a separator into its leading whole parts: "a-b-c" with "-" gives
     * "a", "a-b", "a-b-c".
     */
    public static final class StringPartsBuilder {
        private final String[] wholePartsStepped;

        public StringPartsBuilder(String string, String separator) {
            String[] parts = string.split(Pattern.quote(separator));
            wholePartsStepped = new String[parts.length];
            for (int i = 0; i < parts.length; i++) {
                wholePartsStepped[i] = i == 0 ? parts[0] : wholePartsStepped[i - 1] + separator + parts[i];
            }
        }

        public String[] getWholePartsStepped() {
            return wholePartsStepped;
        }
    }

    public static String getPlatformReturn() {
        return System.lineSeparator();
    }

    /** Remove leading and trailing whitespace or return {@code null} if the String is blank.
     *
     * @return The trimmed string or {@code null} if the original was null or blank
     */
    public static String normalize(String string) {
        if (string == null) return null;
        String trimmedString = string.trim();
        return (trimmedString.isEmpty()) ? null : trimmedString;
    }

    /** A null friendly String return method.
     *
     * @param string A given String
     * @return "" if the given string is null, else the given string.
     */
    public static String nz(String string) {
        return nz(string, "");
    }

    public static String nz(String string, String defaultString) {
        return (string == null) ? defaultString : string;
    }

    /** @return the default string if the given one is null, blank or only whitespace, else the given string */
    public static String nzEmpty(String string, String defaultString) {
        return isEmpty(string) ? defaultString : string;
    }

    /** Return true if the string is null, blank or only whitespace.
     *
     * @param string String to test
     * @return True if string is null or blank
     */
    public static boolean isEmpty(String string) {
        return string == null || string.chars().allMatch(Character::isWhitespace);
    }
    /**
     * Returns a linear version of the string: each \r is replaced with a space and each \n is removed.
     * Keeps whitespace (if the input has one or more internal spaces, we won't compress them down
     *  to a single space).
     *
     * @param inString A String with \r\n, \n or \r line breaks. Null or blank strings return blank ("")
     * @param maxLength If > 0 and line breaks were removed, truncates the returned string to maxLength chars
     *                  followed by "..."
     * @return An all-linear String. May be blank if the String is blank.
     */
    public static String getLinearString(String inString, int maxLength) {
        if (inString == null || inString.isEmpty()) return "";

        String outString = inString;
        try {
            boolean wasMoreThanSimpleReturn = (outString.length() > outString.replace("\r", SPACE).replace(NL, "").length());

            // now replace all breaks
            outString = outString.replace("\r", SPACE).replace(NL, "");
            if (maxLength > 0 && wasMoreThanSimpleReturn && maxLength < outString.length()) {
                outString = outString.subSequence(0, maxLength) + DOTS;
            }
        } catch (Exception e) {
            return "";
        }
        return outString;
    }

    /**
     * Truncates the given string, if necessary.  The ellipsis (i.e., {@link #DOTS}) is appended at the end of the
     * returned string if and only if it is truncated.
     * @throws IllegalArgumentException if the size is less than the length of {@link #DOTS}.
     */
    public static String truncateString(String str, int maximumNumCharsIncludingEllipsis) {
        Preconditions.checkArgument(maximumNumCharsIncludingEllipsis >= DOTS.length());
        if (str.length() <= maximumNumCharsIncludingEllipsis) {
            return str;
        } else {
            return str.substring(0, maximumNumCharsIncludingEllipsis - DOTS.length()) + DOTS;
        }
    }

    public static String getDataDelimiter(TreePreferences preferences) {
        String delimAsString = preferences.get("dataDelimiterSeparatorDefault");
        if (delimAsString.equalsIgnoreCase(PrefConst.V_DELIMITER_COMMA)) {
            return ",";
        } else if (delimAsString.equalsIgnoreCase(PrefConst.V_DELIMITER_SEMICOLON)) {
            return ";";
        } else if (delimAsString.equalsIgnoreCase(PrefConst.V_DELIMITER_CUSTOM)) {
            return preferences.get("dataDelimiterCustom");
        } else {  // default is tab
            return "\t";
        }
    }

    /**
     * Matches the literal \r\n sequence.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile(REGEX_NL, Pattern.LITERAL);
    private static final char UNICODE_LINE_SEPARATOR_CHAR = '\u2028';

    private static final String UNICODE_LINE_SEPARATOR = Character.toString(UNICODE_LINE_SEPARATOR_CHAR); //  LINE SEPARATOR aka Unicode 2028
    static final String REGEX_ALPHA = "[A-Za-z_]";
    /** Regex string that matches a single line terminator: \r, \n or the Unicode LINE SEPARATOR (U+2028).
     * \r\n is not matched as one separator.
     */
    static final String REGEX_LINE_TERMINATORS = "[\\r\\n]|\\r|\\n|[" + UNICODE_LINE_SEPARATOR + "]";
    private static final Pattern LINE_TERMINATORS_PATTERN = Pattern.compile(REGEX_LINE_TERMINATORS);
    private static final Pattern UNICODE_LSC_PATTERN = Pattern.compile(UNICODE_LINE_SEPARATOR, Pattern.LITERAL);
    private static final Pattern COMPACT_LINE_PATTERN = Pattern.compile("(\\R|\\t)");

    public static String removeNewLines(String inString) {
        if (inString == null || inString.isEmpty()) return "";

        return NEWLINE_PATTERN.matcher(inString.trim()).replaceAll(SPACE);
    }

    public static String replaceLineTerminators(String string, String replacement) {
        return LINE_TERMINATORS_PATTERN.matcher(string.trim()).replaceAll(replacement);
    }

    /**
     * Removes line terminators and tabs (in case even one tab gets in) which breaks HTML export
     * @param string String
     * @return Compact string (may be blank)
     */
    public static String expressionToCompactString(String string) {
        return COMPACT_LINE_PATTERN.matcher(string).replaceAll("");
    }

    /**
     * Replaces every Unicode LINE SEPARATOR (U+2028) with {@link #CR}.
     *
     * @param string String to search for Unicode line separators. If null, returns null.
     * @return String (may be blank) with each Unicode line separator replaced by "\r\n"
     */
    public static String fixUnicodeLineSeparator(String string) {
        if (string == null || string.indexOf(UNICODE_LINE_SEPARATOR_CHAR) < 0) {
            return string;
        }
        return UNICODE_LSC_PATTERN.matcher(string).replaceAll(CR);
    }

    public static boolean isControlCharacter(char ch) {
        // TAB, NL and CR are not treated as control characters
        switch (ch) {
            case '\u0001': case '\u0002': case '\u0003': case '\u0004': case '\u0005': case '\u0006': case '\u0007': case '\u0008':
            case '\u000B': case '\u000C':
            case '\u000E': case '\u000F': case '\u0010': case '\u0011': case '\u0012': case '\u0013': case '\u0014': case '\u0015': case '\u0016': case '\u0017': case '\u0018': case '\u0019': case '\u001A': case '\u001B': case '\u001C': case '\u001D': case '\u001E': case '\u001F':
                return true;
            default:
                return false;
        }
    }

    public static String getFirstLine(String string) {
        string = StringUtil.nz(string);
        final int returnIndex = string.indexOf('\r');
        if (returnIndex == -1) return string.trim();
        return string.substring(0, returnIndex).trim();
    }

    /**
     * Remove all \r characters and replace all \n characters with the given string
     */
    public static String replaceNewLines(String str, String replacement) {
        // Remove all carriage returns
        String returnStr = str.replaceAll("\r", "");
        // If new replacement is not an LF, then also replace all Unix new lines
        if (replacement.equals(NL)) {
            return returnStr;
        } else {
            return returnStr.replace(NL, replacement);
        }
    }

    /**
     * @param d double to test
     * @return Double.toString for non-integers, Long.toString for integers
     */
    public static String doubleToString(double d) {
        if (d == (long) d) {
            return Long.toString((long) d);
        } else {
            return Double.toString(d);
        }
    }

    public static String getNounForm(int count, String singular, String plural) {
        return (count == 1) ? singular : plural;
    }

    public static String getNounForm(int count, String singular) {
        return getNounForm(count, singular, singular + "s");
    }


    /**
     * Returns a human readable byte count.
     *
     * @param bytes The value you want to convert into a string.
     * @return A String containing a "human readable", abbreviated
     * representation of the given byte count, e.g. "2.5 TB",
     * "10.9 kB", etc.
     */
    public static String humanReadableByteCount(long bytes) {
        return humanReadableByteCount(Locale.getDefault(Locale.Category.FORMAT), bytes);
    }

    /**
     * Returns a human readable byte count.
     *
     * @param locale What locale rules to use for decimal formatting (use FORMAT Locale)
     * @param bytes The value you want to convert into a string.
     * @return A String containing a "human readable", abbreviated
     * representation of the given byte count, e.g. "2.5 TB",
     * "10.9 kB", etc.
     */
    public static String humanReadableByteCount(Locale locale, long bytes) {
        int unit = 1000;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = String.valueOf("kMGTPE".charAt(exp-1));
        return String.format(locale, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Given two instants (start and stop), return the elapsed time as a string
     * @param start An instant (preferably before stop)
     * @param stop An instant (preferably after start)
     * @return "Now" if the whole seconds between them are zero, else an elapsed time string
     */
    public static String getTimeAgo(Instant start, Instant stop) {
        Duration duration = Duration.between(start, stop);
        if (duration.getSeconds() == 0) {
            return "Now";
        } else if (duration.getSeconds() < 60) {
            return formatTimeAgo(duration.getSeconds(), "second");
        } else if (duration.toMinutes() < 60) {
            return formatTimeAgo(duration.toMinutes(), "minute");
        } else if (duration.toHours() < 24) {
            return formatTimeAgo(duration.toHours(), "hour");
        } else {
            // Under 31 days counts as days, then months below 12, else years
            if (duration.toDays() < 31) {
                return formatTimeAgo(duration.toDays(), "day");
            } else {
                LocalDateTime startDateTime = LocalDateTime.ofInstant(start, ZoneOffset.UTC);
                LocalDateTime stopDateTime = LocalDateTime.ofInstant(stop, ZoneOffset.UTC);
                long months = ChronoUnit.MONTHS.between(startDateTime, stopDateTime);
                if (months == 0) {
                    return formatTimeAgo(duration.toDays(), "day");
                } else if (months < 12) {
                    return formatTimeAgo(months, "month");
                } else {
                    return formatTimeAgo(ChronoUnit.YEARS.between(startDateTime, stopDateTime), "year");
                }
            }
        }
    }

    private static String formatTimeAgo(long amount, String measure) {
        return String.format("%d %s ago", amount, StringUtil.getNounForm((int) amount, measure));
    }


    // ----------------- Input from clipboard UI

    /** Fits delimited data into a 2D String table. The first row is treated as a header row and dropped if its
     * first value starts with a letter and no value in the remaining rows contains a letter.
     *
     * @param pastedData Clipboard data
     * @param delimiter Regex used to split each line into columns
     * @return List of rows with column lists (data format)
     */
    public static List<List<String>> parseClipboardInput(String pastedData, String delimiter) {
        List<List<String>> inData = new ArrayList<>();
        if (pastedData.isEmpty()) return inData;
        // parse the clipboard data into matrix
        String[] lines = pastedData.trim().split(REGEX_LINE_TERMINATORS);
        if (lines.length == 0) return inData;

        // skip blank lines
        for (String line : lines) {
            final String rawRow = line.replaceAll(REGEX_LINE_TERMINATORS, "");
            final String rawRowWithoutTabs = rawRow.replaceAll(TAB, "");
            boolean isRowBlank = rawRowWithoutTabs.trim().isEmpty();
            if (isRowBlank) continue;

            final List<String> row = Arrays.asList(line.split(delimiter));
            if (!row.isEmpty()) {
                inData.add(row);
            }
        }

        if (inData.isEmpty()) return inData;
        // check if headers exist
        boolean isTopRowHeader = false;
        // check for exceptions used for headers - if data does not contain a non-numeric value
        String firstValue = inData.get(0).get(0);
        if (!firstValue.isEmpty() && firstValue.substring(0, 1).matches(REGEX_ALPHA) && inData.size() > 1) {
            final Pattern alpha = Pattern.compile(REGEX_ALPHA);
            isTopRowHeader = inData.subList(1, inData.size()).stream().flatMap(List::stream)
                    .noneMatch(col -> alpha.matcher(col).find());
        }

        if (isTopRowHeader) {
            return inData.subList(1, inData.size());
        } else {
            return inData;
        }
    }

    /**
     * Convert the current table widget values to clipboard text.
     * @param matrix The matrix being converted to clipboard text
     * @param colSep Column separator - (TAB = '\t' for nice pasting into spreadsheets, comma, semicolon)
     * @param blankColumnValue Text value to use for missing column values
     * @return table data as text
     */
    public static String toClipboardText(List<List<String>> matrix, String colSep, String blankColumnValue) {
        StringBuilder clipboardBuffer = new StringBuilder();
        int totalWidth = matrix.stream().mapToInt(List::size).max().orElse(0);

        for (List<String> fullRow : matrix) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < totalWidth; i++) {
                if(i < fullRow.size()) {
                    String value = fullRow.get(i);
                    row.append(value.isEmpty() ? blankColumnValue : value).append(colSep);
                } else {
                    // pad incomplete rows with the default empty value to keep columns aligned
                    row.append(blankColumnValue).append(colSep);
                }
            }
            if(!row.isEmpty()) {
                clipboardBuffer.append(row.toString() + getPlatformReturn());
            }
        }
        return clipboardBuffer.toString();
    }

    public static List<String> wrap(String text, FontMetrics metrics, int maxLineWidth) {
        String[] sourceLines = text.split("\\R");
        List<String> newLines = new ArrayList<>();

        for (String sourceLine : sourceLines) {
            List<String> words = new ArrayList<>(Arrays.asList(sourceLine.split("(?=\\b\\s+)")));
            // no words: keep an empty line
            if( words.isEmpty() ) {
                newLines.add("");
                continue;
            }

            for (int i = 0; i < words.size(); ) {
                for (int j = words.size (); j > i; j--) {
                    String line = String.join("", words.subList(i, j));
                    if (j == i + 1 || metrics.stringWidth(line) <= maxLineWidth) {
                        newLines.add (line);
                        i = j;
                        if ((i < words.size())) {
                            words.set(i, words.get(i).substring(1));
                        }
                        break;
                    }
                }
            }
        } // /for lines

        return newLines;
    }

    public static String escapeJSONString(String str) {
        return new String(JsonStringEncoder.getInstance().quoteAsString(str));
    }

    public record ParenthesesPositions(int left, int right) {
        @Override
        public String toString() {
            return "(" + left + ", " + right + ")";
        }
    }

    /**
     * Return the bracketed group next to the cursor.
     * This includes parentheses () and brackets [].
     * Strings are ignored (brackets within strings should be ignored using this special case)
     * @param expressionString The expression string to check on.
     * @param cursorPosition The location of the cursor in the string.
     * @return Positions of the open and close brackets (both included), or {@code null} if there is no match
     */
    public static ParenthesesPositions getMatchingParenPosition(String expressionString, int cursorPosition) {
        int startPos = -1;
        char startParen = 0;
        boolean validLocation = false;

        // Check the character before the cursor for a bracket first.
        if (cursorPosition > 0 && cursorPosition <= expressionString.length()) {
            char leftChar = expressionString.charAt(cursorPosition - 1);
            if (leftChar == ')' || leftChar == ']' || leftChar == '(' || leftChar == '[') {
                startPos = cursorPosition - 1;
                validLocation = true;
                startParen = leftChar;
            }
        }

        // No bracket before the cursor. Check character at cursor
        if (!validLocation && cursorPosition < expressionString.length()) {
            char rightChar = expressionString.charAt(cursorPosition);
            if (rightChar == ')' || rightChar == ']' || rightChar == '(' || rightChar == '[') {
                startPos = cursorPosition;
                validLocation = true;
                startParen = rightChar;
            }
        }

        if (!validLocation) {
            return null;
        }

        // Also verify that the bracket being matched is not inside a string value. Only do that for brackets before the
        // start position
        boolean insideString = false;
        boolean ignoreNextStringChar = false;
        for (int i = 0; i < startPos; i++) {
            char ch = expressionString.charAt(i);

            if (ch == '"') { // String quote
                if (ignoreNextStringChar) {
                    // Ignore this quote because of a previous backslash
                    ignoreNextStringChar = false;
                } else {
                    // These could be opening or closing quotes
                    insideString = !insideString;
                }
            } else if (insideString) {
                if (ch == '\\') { // String backslash
                    ignoreNextStringChar = !ignoreNextStringChar;
                } else if (ignoreNextStringChar) {
                    // Ignore this char because of a previous backslash
                    ignoreNextStringChar = false;
                }
            }
        }
        if (insideString) {
            return null;
        }

        // Handle matching normal (not inside strings) bracket pair, left or right
        int bracketLevel = 0;
        if (startParen == ')' || startParen == ']') {
            // scanning LEFT for left bracket
            for (int i = startPos - 1; i >= 0; i--) {
                char ch = expressionString.charAt(i);

                // If inside string, still need to find start quote
                // Unlike for an open bracket, we cannot assume starting with the end of the string
                // since a quote might be unbalanced (which out of scope of this project)
                // Need to find previous quote character to know where we are
                if (ch == '"') {
                    // Count backslashes before the quote, since we are scanning backwards
                    // and may have hit an escaped quote: "prefix \"some quote" suffix"
                    int slashCount = 0;
                    for (int j = i - 1; j >= 0; j--) {
                        if (expressionString.charAt(j) == '\\') {
                            slashCount++;
                        } else {
                            break;
                        }
                    }

                    // If there was a backslash before the quote, need to count how many there were. If odd, then the
                    // quote itself is escaped and we are still in the string. If even, break out of string since
                    // we found closing quote.
                    if (insideString) {
                        if (slashCount % 2 == 0) { // even number
                            insideString = false;
                        }
                    } else {
                        // We are outside of string
                        insideString = true;
                    }

                } else if (ch == startParen) {
                    if (!insideString) {
                        bracketLevel++;
                    }
                } else if ((startParen == ')' && ch == '(') || (startParen == ']' && ch == '[')) {
                    if (!insideString) {
                        if (bracketLevel == 0) {
                            return new ParenthesesPositions(i, startPos);
                        }
                        bracketLevel--;
                    }
                }
            } // /for
        } else {
            // scanning RIGHT for right bracket
            for (int j = startPos + 1; j < expressionString.length(); j++) {
                char ch = expressionString.charAt(j);
                // Check for quotes before chars of main brackets.
                if (ch == '"') { // String quote
                    // These could be opening or closing quotes
                    if (ignoreNextStringChar) {
                        // Ignore this quote because of a previous backslash
                        ignoreNextStringChar = false;
                    } else {
                        insideString = !insideString;
                    }
                } else if (insideString) {
                    if (ch == '\\') { // String backslash
                        ignoreNextStringChar = !ignoreNextStringChar;
                    } else if (ignoreNextStringChar) {
                        // Ignore this char because of a previous backslash
                        ignoreNextStringChar = false;
                    }
                } else {
                    if ((startParen == '(' && ch == ')') || (startParen == '[' && ch == ']')) {
                        if (bracketLevel == 0) {
                            return new ParenthesesPositions(startPos, j);
                        }
                        bracketLevel--;
                    } else if (ch == startParen) {
                        bracketLevel++;
                    }
                }
            } // /for
        }

        return null;
    }

    public static String toJSON(Object obj) {
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T fromJSON(String content, Class<T> valueType) throws JsonProcessingException {
            return OBJECT_MAPPER.readValue(content, valueType);
    }

    public static <T> T fromJSON(String content, TypeReference<T> valueType) throws JsonProcessingException {
            return OBJECT_MAPPER.readValue(content, valueType);
    }

    /**
     * Returns the given list unchanged if its size is at most <b><code>maxWarningItems + 1</code></b>;
     * otherwise, returns a list containing the first {@code maxWarningItems} items and a final item of the form
     * {@code "... and N more warnings"}.
     * @param maxWarningItems the maximum number of items before the truncation line - must be nonnegative.
     */
    public static List<String> limitWarningsList(List<String> warningsList, int maxWarningItems) {
        if (warningsList.size() > maxWarningItems + 1) {
            return Stream.concat(
                    warningsList.subList(0, maxWarningItems).stream(),
                    Stream.of("... and " + (warningsList.size() - maxWarningItems) + " more warnings"))
                    .toList();
        } else {
            return warningsList;
        }
    }

    /**
     * @throws java.lang.IllegalArgumentException if {@code columnName} has an empty token,
     *   as determined by splitting the name on underscore or space.
     */
    public static String sqlColumnNameToLabel(String columnName) {
        String[] nameTokens = columnName.split("[_ ]+");

        // if we have a leading underscore, we will split into an empty token.
        if (nameTokens[0].isEmpty()) {
            nameTokens = Arrays.copyOfRange(nameTokens, 1, nameTokens.length);
        }

        StringBuilder lblBuilder = new StringBuilder(columnName.length());
        for (int i = 0; i < nameTokens.length; i++) {
            String s = nameTokens[i];

            if (s.isEmpty()) {
                throw new IllegalArgumentException("Unexpected column name: `" + columnName + "`");
            }

            char[] chars = s.toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);
            for (int j = 1; j < chars.length; j++) {
                chars[j] = Character.toLowerCase(chars[j]);
            }

            lblBuilder.append(chars);

            if (i < nameTokens.length - 1) {
                lblBuilder.append(' ');
            }
        }

        return lblBuilder.toString();
    }
}
