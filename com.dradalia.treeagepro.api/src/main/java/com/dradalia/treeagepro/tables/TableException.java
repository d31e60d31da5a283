package com.dradalia.treeagepro.tables;

/**
 * An exception class for errors in tables.
 */
public class TableException extends Exception
{
    /**
     * Returns a new TableException with no descriptive message or root cause.
     */
    public TableException()
    {
        super();
    }

    public TableException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace travels with this exception.
     */
    public TableException(Throwable cause)
    {
        super(cause);
    }

    public TableException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
