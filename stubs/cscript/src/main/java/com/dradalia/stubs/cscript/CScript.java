/*
 * Stand-in for the Windows Script Host (cscript.exe), which these machines lack: runs a JScript file
 * with Nashorn, giving it the WScript object and the ActiveX objects the program's scripts create
 * (Scripting.FileSystemObject, Shell.Application and the spreadsheet application, whose stand-in is
 * stubs/spreadsheet-app). Host options (//B, //E:javascript, //Nologo) are taken and ignored; a script
 * error prints its message and exits with 1, as cscript does.
 */
package com.dradalia.stubs.cscript;

import com.dradalia.stubs.spreadsheet.SpreadsheetApp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.AbstractJSObject;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/** cscript: {@code cscript <script> [//options] [arguments]}. */
public final class CScript {

    private CScript() {
    }

    public static void main(String[] args) {
        String script = null;
        List<String> arguments = new ArrayList<>();
        for (String a : args) {
            if (a.startsWith("//")) {
                continue;
            }
            if (script == null) {
                script = a;
            } else {
                arguments.add(a);
            }
        }
        try {
            if (script == null) {
                throw new IllegalArgumentException("no script file");
            }
            ScriptEngine engine = new NashornScriptEngineFactory().getScriptEngine();
            engine.put("WScript", new WScript(Path.of(script).toAbsolutePath(), arguments));
            engine.put("__host", new Host());
            engine.eval("function ActiveXObject(progId) { return __host.create(progId); }");
            engine.eval(Files.readString(Path.of(script)));
            System.exit(0);
        } catch (Exit e) {
            System.exit(e.code);
        } catch (Exception e) {
            System.err.println(script + ": Microsoft JScript runtime error: " + e.getMessage());
            System.exit(1);
        }
    }

    /** WScript.Quit */
    static final class Exit extends RuntimeException {
        final int code;

        Exit(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    /** The WScript object. */
    public static final class WScript {
        public final String ScriptFullName;
        public final Arguments Arguments;

        WScript(Path script, List<String> arguments) {
            ScriptFullName = script.toString();
            Arguments = new Arguments(arguments);
        }

        /**
         * Takes a single value, while the Windows Script Host's Echo accepts several and joins
         * them with spaces.
         */
        public void Echo(Object text) {
            System.out.println(text);
        }

        public void Quit(int code) {
            throw new Exit(code);
        }
    }

    /** WScript.Arguments */
    public static final class Arguments {
        private final List<String> values;
        public final int length;

        Arguments(List<String> values) {
            this.values = values;
            length = values.size();
        }

        public String Item(int i) {
            return values.get(i);
        }

        public int Count() {
            return values.size();
        }
    }

    /** Creates the ActiveX objects by program id. */
    public static final class Host {
        public Object create(String progId) throws IOException {
            return switch (progId) {
                case "Scripting.FileSystemObject" -> new FileSystemObject();
                case "Shell.Application" -> new ShellApplication();
                case "Excel.Application" -> new Excel(SpreadsheetApp.installed());
                default -> throw new IllegalArgumentException("Automation server can't create object: " + progId);
            };
        }
    }

    /** Scripting.FileSystemObject: paths and text files. */
    public static final class FileSystemObject {
        public String GetParentFolderName(String path) {
            // The path is made absolute first, so a bare file name gives the current directory.
            // The real FileSystemObject works on the string alone and gives an empty string there.
            Path parent = Path.of(path).toAbsolutePath().getParent();
            return parent == null ? "" : parent.toString();
        }

        public String BuildPath(String path, String name) {
            return Path.of(path).resolve(name).toString();
        }

        public String GetAbsolutePathName(String path) {
            return Path.of(path).toAbsolutePath().normalize().toString();
        }

        public TextStream CreateTextFile(String path, boolean overwrite) throws IOException {
            Path file = Path.of(path);
            if (!overwrite && Files.exists(file)) {
                throw new IOException("File already exists: " + path);
            }
            // Writes UTF-8 and has no unicode argument. The real CreateTextFile writes in the
            // system's ANSI code page unless asked for Unicode, and its overwrite argument is
            // optional.
            return new TextStream(Files.newBufferedWriter(file));
        }
    }

    /** A text file open for writing; each line is flushed so a reader can follow it. */
    public static final class TextStream {
        private final BufferedWriter out;

        TextStream(BufferedWriter out) {
            this.out = out;
        }

        public void WriteLine(String line) throws IOException {
            out.write(line);
            out.write("\r\n");
            out.flush();
        }

        public void Close() throws IOException {
            out.close();
        }
    }

    /** Shell.Application: ShellExecute starts a program and returns at once (no elevation here). */
    public static final class ShellApplication {
        public void ShellExecute(String file, String args, String dir, String verb, int show) throws IOException {
            List<String> command = new ArrayList<>();
            command.add(file);
            command.addAll(split(args));
            // The verb and show arguments are ignored, and the file is started directly as a
            // program with its output discarded. The shell's ShellExecute would honour the verb
            // and open documents through their associated programs.
            new ProcessBuilder(command).directory(dir.isEmpty() ? null : Path.of(dir).toFile())
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        }

        /** Splits a command line on blanks; double quotes group a part. */
        private static List<String> split(String args) {
            List<String> parts = new ArrayList<>();
            StringBuilder part = new StringBuilder();
            boolean quoted = false;
            boolean any = false;
            for (char c : args.toCharArray()) {
                if (c == '"') {
                    quoted = !quoted;
                    any = true;
                } else if (c == ' ' && !quoted) {
                    if (any) {
                        parts.add(part.toString());
                        part.setLength(0);
                        any = false;
                    }
                } else {
                    part.append(c);
                    any = true;
                }
            }
            if (any) {
                parts.add(part.toString());
            }
            return parts;
        }
    }

    /** Excel.Application over the spreadsheet application stand-in. */
    public static final class Excel {
        private final SpreadsheetApp app;
        public final String Version;
        public final Workbooks Workbooks;
        public final AddIns AddIns;

        Excel(SpreadsheetApp app) throws IOException {
            this.app = app;
            Version = app.version();
            Workbooks = new Workbooks(app);
            AddIns = new AddIns(app);
        }

        public void Quit() throws IOException {
            app.quit();
        }
    }

    public static final class Workbooks {
        private final SpreadsheetApp app;

        Workbooks(SpreadsheetApp app) {
            this.app = app;
        }

        public void Add() throws IOException {
            app.newWorkbook();
        }
    }

    public static final class AddIns {
        private final SpreadsheetApp app;

        AddIns(SpreadsheetApp app) {
            this.app = app;
        }

        public AddIn Add(String file, boolean copy) throws IOException {
            return new AddIn(app, app.addAddin(Path.of(file), copy));
        }
    }

    /** An add-in; setting Installed installs or removes it. */
    public static final class AddIn extends AbstractJSObject {
        private final SpreadsheetApp app;
        private final String name;

        AddIn(SpreadsheetApp app, String name) {
            this.app = app;
            this.name = name;
        }

        @Override
        public Object getMember(String member) {
            try {
                return switch (member) {
                    case "Name" -> name;
                    case "Installed" -> app.isInstalled(name);
                    // Any other member reads as null here, while Excel's add-in object raises an
                    // error for an unknown property.
                    default -> null;
                };
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }

        @Override
        public void setMember(String member, Object value) {
            if (!"Installed".equals(member)) {
                throw new IllegalArgumentException("Object doesn't support this property or method: " + member);
            }
            try {
                app.setInstalled(name, Boolean.TRUE.equals(value));
            } catch (IOException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }
}
