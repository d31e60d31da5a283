/*
 * Stand-in for macOS osascript, which these machines lack: runs the AppleScript statements that the
 * program's macOS Excel parts send (osascript -e <script>) against the spreadsheet application
 * stand-in (stubs/spreadsheet-app) and the file system in place of Finder. It knows those statements
 * only: tell blocks and one-line tells, set/return/get, version and library path of the application,
 * make new workbook, open a workbook, the value of a cell of a range, quit, add-in installed flags, and
 * Finder's exists/duplicate/open. The result of
 * the last statement is printed; an error prints "execution error" and exits with 1, as osascript does.
 */
package com.dradalia.stubs.osascript;

import com.dradalia.stubs.spreadsheet.SpreadsheetApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** osascript: {@code osascript -e <line> [-e <line>...]}. */
public final class OsaScript {

    private static final String EXCEL = "com.microsoft.excel";
    private static final String FINDER = "com.apple.finder";
    private static final Pattern TELL_TO = Pattern.compile("tell application id \"([^\"]+)\"\\s*to\\s+(.*)", Pattern.DOTALL);
    private static final Pattern TELL = Pattern.compile("tell application id \"([^\"]+)\"");
    private static final Pattern SET = Pattern.compile("set (\\w+) to (.*)");
    private static final Pattern STRING = Pattern.compile("\"([^\"]*)\"");
    /** A string literal with its backslash escapes. */
    private static final String TEXT = "(\"(?:[^\"\\\\]|\\\\.)*\")";

    private final Map<String, Object> variables = new HashMap<>();

    private OsaScript() {
    }

    public static void main(String[] args) {
        StringBuilder script = new StringBuilder();
        // Only "-e" arguments that have a following value are read here; a script file path, which
        // osascript would run, and any other option are ignored.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-e")) {
                script.append(args[++i]).append('\n');
            }
        }
        try {
            Object result = new OsaScript().run(script.toString());
            if (result != null) {
                System.out.println(result);
            }
            System.exit(0);
        } catch (Exception e) {
            System.err.println("execution error: " + e.getMessage());
            System.exit(1);
        }
    }

    private Object run(String script) throws Exception {
        Deque<String> targets = new ArrayDeque<>();
        Object result = null;
        // Each line runs as soon as it is read, so lines before one that can't be handled have
        // already taken effect, whereas osascript compiles the whole script before running any of
        // it.
        for (String line : script.split("[\r\n]+")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher m;
            if ((m = TELL_TO.matcher(line)).matches()) {
                result = statement(m.group(1).toLowerCase(), m.group(2).trim());
            } else if ((m = TELL.matcher(line)).matches()) {
                targets.push(m.group(1).toLowerCase());
            } else if (line.equals("end tell")) {
                targets.pop();
            } else {
                result = statement(targets.peek(), line);
            }
            if (line.startsWith("return ") || line.contains(" to return ")) {
                break;
            }
        }
        return result;
    }

    private Object statement(String target, String s) throws Exception {
        Matcher m;
        if (s.startsWith("return ")) {
            return expression(target, s.substring("return ".length()).trim());
        }
        if (s.startsWith("get ")) {
            return expression(target, s.substring("get ".length()).trim());
        }
        if ((m = SET.matcher(s)).matches() && !s.startsWith("set installed")) {
            Object value = expression(target, m.group(2).trim());
            variables.put(m.group(1), value);
            return value;
        }
        if (EXCEL.equals(target)) {
            SpreadsheetApp app = SpreadsheetApp.installed();
            if (s.equals("make new workbook")) {
                app.newWorkbook();
                return null;
            }
            if (s.equals("quit")) {
                app.quit();
                return null;
            }
            // Both return with nothing done; the real commands start the application or bring it
            // to the front.
            if (s.equals("launch") || s.equals("activate")) {
                return null;
            }
            m = Pattern.compile("open " + TEXT).matcher(s);
            if (m.matches()) {
                app.openWorkbook(Path.of(text(m.group(1))));
                return null;
            }
            m = Pattern.compile("set installed of add ins whose name is \"([^\"]+)\" to (true|false)").matcher(s);
            if (m.matches()) {
                app.setInstalled(m.group(1), Boolean.parseBoolean(m.group(2)));
                return null;
            }
        }
        if (FINDER.equals(target)) {
            m = Pattern.compile("duplicate file \\(POSIX file \"([^\"]+)\"\\) to POSIX file \\(\"([^\"]+)\"\\) with replacing").matcher(s);
            if (m.matches()) {
                Path file = Path.of(m.group(1));
                // When the source is a folder, Files.copy makes only an empty folder at the
                // target, where Finder duplicates its contents too.
                Files.copy(file, existing(m.group(2)).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                return null;
            }
            m = Pattern.compile("open POSIX file \"([^\"]+)\"").matcher(s);
            if (m.matches()) {
                // Only checks that the path exists; Finder would open the item.
                existing(m.group(1));
                return null;
            }
        }
        throw new IllegalArgumentException("can't run \"" + s + "\" in " + target);
    }

    private Object expression(String target, String e) throws Exception {
        Matcher m;
        if (e.endsWith(" as string")) {
            return String.valueOf(expression(target, e.substring(0, e.length() - " as string".length()).trim()));
        }
        if (e.endsWith(" as alias")) {
            return existing((String) expression(target, e.substring(0, e.length() - " as alias".length()).trim()));
        }
        if (e.startsWith("(") && closing(e, 0) == e.length() - 1) {
            return expression(target, e.substring(1, e.length() - 1).trim());
        }
        if (e.startsWith("(")) {
            int end = closing(e, 0);
            String rest = e.substring(end + 1).trim();
            if (rest.startsWith("and ")) {
                return (Boolean) expression(target, e.substring(0, end + 1)) && (Boolean) expression(target, rest.substring(4).trim());
            }
        }
        if (e.startsWith("not ")) {
            return !(Boolean) expression(target, e.substring(4).trim());
        }
        if ((m = Pattern.compile("version of application id \"([^\"]+)\"").matcher(e)).matches()
                && EXCEL.equalsIgnoreCase(m.group(1))) {
            return SpreadsheetApp.installed().version();
        }
        if (EXCEL.equals(target) && (m = Pattern.compile("value of column (\\d+) of row (\\d+) of range " + TEXT).matcher(e)).matches()) {
            return SpreadsheetApp.installed().rangeValue(text(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        }
        if (e.equals("library path") && EXCEL.equals(target)) {
            return SpreadsheetApp.installed().libraryPath().toString() + "/";
        }
        // Gives the variable's text as it stands, so a folder alias from "as alias" has no
        // trailing slash, which AppleScript adds to a folder's POSIX path.
        if ((m = Pattern.compile("POSIX path of (\\w+)").matcher(e)).matches()) {
            return variable(m.group(1)).toString();
        }
        if ((m = Pattern.compile("POSIX file \"([^\"]+)\"").matcher(e)).matches()) {
            return m.group(1);
        }
        if ((m = Pattern.compile("exists folder (\\w+)").matcher(e)).matches()) {
            return Files.isDirectory(Path.of(variable(m.group(1)).toString()));
        }
        if ((m = Pattern.compile("exists file \"([^\"]+)\" of folder (\\w+)").matcher(e)).matches()) {
            return Files.isRegularFile(Path.of(variable(m.group(2)).toString(), m.group(1)));
        }
        if ((m = STRING.matcher(e)).matches()) {
            return m.group(1);
        }
        throw new IllegalArgumentException("can't evaluate \"" + e + "\"");
    }

    private Object variable(String name) {
        Object value = variables.get(name);
        if (value == null) {
            throw new IllegalArgumentException("The variable " + name + " is not defined.");
        }
        return value;
    }

    /** The text of a string literal: quotes dropped, backslash escapes undone. */
    private static String text(String literal) {
        // Each backslash pair gives the character after it, so \n and \t become the letters n and
        // t rather than the linefeed and tab AppleScript makes of them.
        return literal.substring(1, literal.length() - 1).replaceAll("\\\\(.)", "$1");
    }

    private static Path existing(String path) {
        if (!Files.exists(Path.of(path))) {
            throw new IllegalArgumentException("File " + path + " wasn't found.");
        }
        return Path.of(path);
    }

    private static int closing(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            if (s.charAt(i) == '(') {
                depth++;
            } else if (s.charAt(i) == ')' && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Expected \")\" in " + s);
    }
}
