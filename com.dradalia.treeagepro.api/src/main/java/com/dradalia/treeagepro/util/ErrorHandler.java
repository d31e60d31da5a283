package com.dradalia.treeagepro.util;

public final class ErrorHandler
{
    private ErrorHandler()
    {
    }

    /**
     * Will wrap specified throwable unless the throwable is already WrappedException, in which case, the same
     * exception is rethrown.
     * 
     * @param t
     *            error to wrap, cannot be null
     */
    public static RuntimeException wrap(Throwable t)
    {
        assert t != null : "null throwable";

        // Never returns; every branch throws, so callers may write throw ErrorHandler.wrap(t). A
        // node exception is replaced by one carrying its error details and original cause.
        if (t instanceof WrappedException.WrappedNodeException)
        {
            WrappedException.WrappedNodeException node = (WrappedException.WrappedNodeException)t;
            throw new WrappedException(node.getErrorData().getErrorDetails(), t.getCause());
        }
        else if (t instanceof WrappedException)
        {
            throw (WrappedException)t;
        }
        else if (t instanceof RuntimeException)
        {
            throw new WrappedException("Unable to perform action: " + t.getMessage(), t);
        }
        else
        {
            throw new RuntimeException(t);
        }
    }
}
