/*
 * Stand-in for the macOS JDK's AppleScript script engine, which other systems lack: as the real engine hands a
 * script to the operating system, this one runs it with osascript (the first osascript on PATH) in a process and
 * returns what it prints, trimmed (null when it prints nothing). A script that fails throws a ScriptException
 * with osascript's error text.
 */
package com.dradalia.stubs.applescript;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/** Runs AppleScript text through osascript. */
public final class AppleScriptEngine extends AbstractScriptEngine {

    private final ScriptEngineFactory factory;

    AppleScriptEngine(ScriptEngineFactory factory) {
        this.factory = factory;
    }

    @Override
    public Object eval(String script, ScriptContext context) throws ScriptException {
        try {
            Process process = new ProcessBuilder("osascript", "-e", script).start();
            process.getOutputStream().close();
            CompletableFuture<String> error = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
            String out = read(process.getInputStream()).trim();
            if (process.waitFor() != 0) {
                throw new ScriptException(error.join().trim());
            }
            return out.isEmpty() ? null : out;
        } catch (IOException e) {
            throw new ScriptException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ScriptException(e);
        }
    }

    @Override
    public Object eval(Reader reader, ScriptContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        return factory;
    }

    private static String read(java.io.InputStream in) {
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
