package com.dradalia.treeagepro.util;

import java.text.MessageFormat;

import org.eclipse.core.runtime.Platform;

/**
 * The class provides common tracing ability.
 */
public class CommonTrace
{
    /**
     * Convenience instance that prints out its messages when the platform is in debug mode.
     * @deprecated use per-plug-in common trace instead
     */
    @Deprecated
    public static final CommonTrace OUT = new CommonTrace();

    /**
     * Null for OUT, which has no trace option.
     */
    private final String name;
    private final boolean enabled;

    private CommonTrace()
    {
        this.name = null;
        // OUT depends on platform debug mode alone, not on any trace option.
        this.enabled = Platform.inDebugMode();
    }
    
    /**
     * @param bundleId
     *            the bundle to get the trace options from
     * @param traceName
     *            the trace option name, relative to the bundleId
     */
    public CommonTrace(String bundleId, String traceName)
    {
        // E.g. bundle "a.b" and trace "calc" give "a.b/trace/calc"; tracing needs both "a.b/debug"
        // and this option set to true, and a missing option counts as false.
        this.name = bundleId + "/trace/" + traceName;
        // Read once here, so later changes to the debug options do not affect this instance.
        this.enabled = Boolean.parseBoolean(Platform.getDebugOption(bundleId + "/debug"))
            && Boolean.parseBoolean(Platform.getDebugOption(this.name));
    }

    /**
     * @return the name of the trace, or null if called on the global OUT
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return If the trace is enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Prints a single line message as-is to System.out
     * 
     * @param message
     *            string to print
     */
    private static void doLog(String message)
    {
        // Three separate prints, so output from concurrent threads can interleave.
        System.out.print("TRACE: ");
        System.out.println(getCallerContext().toString());
        System.out.println(message);
    }

    /**
     * Prints a single line message as-is to System.out if tracing is enabled.
     * 
     * @param message
     *            string to print
     */
    public void log(String message)
    {
        if (enabled)
        {
            doLog(message);
        }
    }

    /**
     * Formats and prints a single line message to System.out if tracing is enabled.
     * 
     * @param message
     *            format string
     * @param args
     *            format arguments
     */
    public void log(String message, Object... args)
    {
        if (enabled)
        {
            // convert arguments into a supported format to avoid printing out just
            // their string representations, which may not be useful or how the user expects
            // them.
            args = convertToPrimitives(args);
            // Numbers stay Number so patterns such as {0,number,#.##} still apply; a lone
            // apostrophe in the pattern is dropped and quotes the text after it.
            doLog(MessageFormat.format(message, args));
        }
    }

    /**
     * Prints a single line message to System.out if tracing is enabled.
     * 
     * @param value
     *            Value to print
     */
    public void log(Object value)
    {
        if (enabled)
        {
            // convert arguments into supported format if necessary
            value = convertObjectToPrimitive(value);
            doLog(value.toString());
        }
    }

    /**
     * Converts a collection of arguments to primitive objects.
     * 
     * @param args
     *            arguments to convert
     * @return a new array of arguments, with each item converted to primitive if possible
     */
    private Object[] convertToPrimitives(Object[] args)
    {
        // convert arguments into supported format if necessary
        Object[] newArgs = new Object[args.length];
        // Fills a new array; the caller's array is left unchanged.
        for (int i = 0; i < args.length; i++)
        {
            newArgs[i] = convertObjectToPrimitive(args[i]);
        }
        return newArgs;
    }

    /**
     * Converts an object to convenient printable format.
     * 
     * @param arg
     *            object to convert to a supported format
     * @return the arg itself if it is a number; otherwise, arg.toString(). Null translates to 'null'.
     */
    protected Object convertObjectToPrimitive(Object arg)
    {
        if (arg == null)
            return "null";
        if (arg instanceof Number)
            return arg;
        // return identifiable as string object
        return arg.toString();
    }

    /**
     * Gets the context of the calling method outside this class.
     * 
     * @return location where the trace method is called
     */
    private static StackTraceElement getCallerContext()
    {
        StackTraceElement[] elements = new Exception().getStackTrace();
        for (StackTraceElement element : elements)
        {
            // Skips every frame whose class name ends in "Trace", which includes subclasses so
            // named and any caller class so named.
            if (!element.getClassName().endsWith("Trace"))
            {
                return element;
            }
        }
        // If all frames match, falls back to this method's own frame.
        return elements[0];
    }
}
