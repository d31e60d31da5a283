/*
 * Stand-in for the "AppleScript" script engine factory of the macOS JDK, which other systems lack. The
 * ScriptEngineManager finds it by its name; the engine it makes hands each script to osascript.
 */
package com.dradalia.stubs.applescript;

import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/** Makes {@link AppleScriptEngine}s under the name "AppleScript". */
public final class AppleScriptEngineFactory implements ScriptEngineFactory {

    @Override
    public String getEngineName() {
        return "AppleScript";
    }

    @Override
    public String getEngineVersion() {
        return "1.0";
    }

    @Override
    public List<String> getExtensions() {
        return List.of("scpt");
    }

    @Override
    public List<String> getMimeTypes() {
        return List.of();
    }

    @Override
    public List<String> getNames() {
        return List.of("AppleScript");
    }

    @Override
    public String getLanguageName() {
        return "AppleScript";
    }

    @Override
    public String getLanguageVersion() {
        return "2.0";
    }

    @Override
    public Object getParameter(String key) {
        return switch (key) {
            case ScriptEngine.NAME, ScriptEngine.ENGINE, ScriptEngine.LANGUAGE -> "AppleScript";
            default -> null;
        };
    }

    @Override
    public String getMethodCallSyntax(String obj, String m, String... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getOutputStatement(String toDisplay) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getProgram(String... statements) {
        return String.join("\n", statements);
    }

    @Override
    public ScriptEngine getScriptEngine() {
        return new AppleScriptEngine(this);
    }
}
