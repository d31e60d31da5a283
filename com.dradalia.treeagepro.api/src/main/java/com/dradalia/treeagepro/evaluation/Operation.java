package com.dradalia.treeagepro.evaluation;

import com.google.common.base.Suppliers;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.dradalia.treeagepro.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Named operation with its argument alternatives, expected count and lazily read HTML
 * documentation.
 */
public abstract class Operation {
        
        /**
         * Marker inserted into an argument list to show that more values may follow.
         */
        public static final String ELLIPSIS = "...";
        
        /**
         * Matches a name followed by one or more ';'-separated identifiers in parentheses, such as
         * "f(a; b)". Empty parentheses are covered by FUNCTION_HEADER_WITHOUT_ARGS_REGEX.
         */
        private static final String FUNCTION_HEADER_REGEX = "(?i)([a-zA-Z_][\\w_]*)\\s*\\(\\s*([a-zA-Z_][\\w_]*\\s*(;\\s*[a-zA-Z_][\\w_]*\\s*)*\\s*)\\)";
        private static final String FUNCTION_HEADER_WITHOUT_ARGS_REGEX = "(?i)([a-zA-Z_][\\w_]*)\\s*\\(\\s*\\)";
        
        private final String name;
        private final List<List<String>> arguments;
        private final Optional<Integer> numberOfArguments;
        private final Supplier<String> documentation;

        /**
         * Constructs an operation without argument names that accepts any number of arguments
         */
        public Operation(String name) {
                this(name, List.of(), Optional.empty());
        }

        /**
         * Constructs an operation with the given argument names and exactly that number of arguments.
         */
        public Operation(String name, List<String> args) {
                this(name, List.of(args), Optional.of(args.size()));
        }

        /**
         * @param numberOfArguments non-empty zero or positive value for concrete number of arguments, empty for any
         *                          number of arguments
         */
        public Operation(String name, List<List<String>> arguments, Optional<Integer> numberOfArguments) {
                this.name = Objects.requireNonNull(name);
                this.arguments = arguments;
                this.numberOfArguments = numberOfArguments;
                // Documentation is read on the first getDocumentation call and then reused.
                this.documentation = Suppliers.memoize(this::readDocumentation);
        }

        /**
         * Returns non-empty zero or positive value for a function with a concrete number of arguments and
         * empty value for a function with any number of arguments.
         */
        public final Optional<Integer> getNumberOfArguments() {
                return numberOfArguments;
        }

        /**
         * Returns lists of argument names. Each inner list is one alternative (regarding to the number of arguments or
         * to ellipses)
         */
        public final List<List<String>> getArguments() {
                return arguments;
        }

        public static final String getFunctionHeader(String name, List<String> args) {
                // Example: "f" with [a, b] gives "f(a; b)", and an empty list gives "f()".
                return name + '(' + String.join("; ", args) + ')';
        }

        public static final String getFunctionHeaderWithPlaceholders(String name, List<String> args) {
                // Without this branch an empty list would produce "f(<>)".
                if (args.isEmpty()) {
                        return name + "()";
                }
                // Example: [a, b] gives "f(<a>; <b>)".
                return name + "(<" + String.join(">; <", args) + ">)";
        }

        /**
         * Checks whether the function header is valid or not
         */
        public static boolean isValidFunctionHeader(String header) {
                return Pattern.matches(FUNCTION_HEADER_REGEX, header.trim());
        }

        /**
         * Checks whether the function header is valid and has no arguments
         */
        public static boolean isFunctionHeaderWithoutArguments(String header) {
                return Pattern.matches(FUNCTION_HEADER_WITHOUT_ARGS_REGEX, header.trim());
        }

        /**
         * @return function name and its argument names
         */
        public static Pair<String, String[]> parseFunctionHeader(String header) {
                // Expects a header containing '(' and ')'. Without them, indexOf returns -1 and
                // substring throws.
                header = header.trim();
                int nameEndIndex = header.indexOf('(');
                int argsEndIndex = header.indexOf(')');
                String name = header.substring(0, nameEndIndex).trim();
                String argList = header.substring(nameEndIndex + 1, argsEndIndex).trim();
                // Splitting an empty string would yield one empty name, so "f()" is handled
                // separately. Example: "f(a ; b)" gives ("f", [a, b]).
                String[] args = argList.isEmpty() ? new String[]{} : argList.split("\\s*;\\s*");
                return new Pair<>(name, args);
        }

        public String getName() {
                return name;
        }

        public String getDocumentation() {
                // In development mode the memoized value is bypassed and the file is reread on
                // every call.
                if (Platform.inDevelopmentMode()) {
                    return readDocumentation();
                }
                return documentation.get();
        }                

        @Override
        public String toString() {
                return name;
        }

        public String getPluginId() {
                return "com.dradalia.treeagepro.api";
        }

        protected String getDocPath() {
                // Example: an operation named "Average" gives "doc/average.html" in the
                // getPluginId bundle.
                return "doc/" + name.toLowerCase() + ".html";
        }

        protected String readDocumentation() {
                InputStream inputStream = null;
                try {
                        Bundle bundle = Platform.getBundle(getPluginId());
                        inputStream = FileLocator.openStream(bundle, new Path(getDocPath()), false);
                        // InputStreamReader without a charset uses the platform default encoding.
                        return CharStreams.toString(new InputStreamReader(inputStream));
                } catch (IOException e) {
                        // A missing or unreadable file gives this fixed text instead of an
                        // exception.
                        return "No information";
                } finally {
                        // closeQuietly also accepts the null left when openStream fails.
                        Closeables.closeQuietly(inputStream);
                }
        }
}
