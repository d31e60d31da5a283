package com.dradalia.treeagepro.util;

import com.dradalia.model.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * General error information for most process calculations.
 * 
 */
public final class CalculationErrorData
    implements ErrorInfo
{
    private boolean isError;

    /**
     * Summary and details start empty and are never set to null here; a null message leaves them
     * unchanged.
     */
    private String errorSummary = "";
    private String errorDetails = "";
    /**
     * Set only by setErrorShown; nothing in this class resets it.
     */
    private boolean errorShown;
    private String nonErrorMessage;

    /**
     * List of tree nodes that are causes of this error.
     */
    private final List<TreeNode> errorNodes = new ArrayList<>();

    /** The tree path from the parent root to the first node in the list of error nodes. */
    private List<Integer> firstNodeTreePath;

    private ErrorInfo.ActiveErrors errorCode;

    public CalculationErrorData()
    {
    }

    /**
     * Creates error data with the given error message.
     * 
     * @param errStr
     *            The error string for the error, if one exists.
     */
    public CalculationErrorData(String errStr)
    {
        setErrorMessage(errStr);
        isError = true;
    }

    /**
     * Leaves summary and details empty; only the code describes the error.
     */
    public CalculationErrorData(ErrorInfo.ActiveErrors errCode)
    {
        errorCode = errCode;
        isError = true;
    }

    /**
     * Sets whether there was an error in an expression evaluation.
     * 
     * @param error
     *            true if there was an error in an expression evaluation
     */
    public void setError(boolean error)
    {
        isError = error;
    }

    /**
     * Returns true if there was an error in an expression evaluation.
     * 
     * @return true if there was an error in an expression evaluation
     */
    @Override
    public boolean isError()
    {
        // Every call first checks for interruption, so a stopped analysis surfaces here as an
        // Error that catch (Exception) blocks let through.
        if (Thread.currentThread().isInterrupted())
            throw new AnalysisInterruptedError("Analysis interrupted");
        return isError;
    }

    /**
     * Returns the error string.
     * 
     * @return the error string
     */
    @Override
    public String getErrorDetails()
    {
        // Only texts longer than 100 characters are rewritten; shorter ones come back as stored.
        if (errorDetails != null && errorDetails.length() > 100)
        {
            // The expression parser reports some usage errors, such as unassigned variables,
            // with the general "<EOF>" message; replace it with a clearer text.
            return errorDetails.replace("Encountered \"<EOF>\"", "Expression ended unexpectedly");
        }
        return errorDetails;
    }

    /**
     * Returns a short error string suitable for tracker messages etc.
     * 
     * @return a short error string
     */
    @Override
    public String getErrorSummary()
    {
        return errorSummary;
    }

    /**
     * Returns a short error string
     * 
     * @return a short error string
     */
    @Override
    public String toString()
    {
        return getErrorSummary();
    }

    /**
     * Sets the shown error flag. This is designed to prevent dialog boxes from appearing too often.
     * 
     * @param errorShown
     *            Boolean value indicating that the user has been shown the error dialog
     */
    public void setErrorShown(boolean errorShown)
    {
        this.errorShown = errorShown;
    }

    /**
     * Returns the value of the ErrorShown flag. This is designed to prevent dialog boxes from appearing too
     * often.
     * 
     * @return Returns the value of the ErrorShown flag.
     */
    public boolean errorShown()
    {
        return errorShown;
    }

    /**
     * Sets a message for problems that are not errors in the formulas.
     * 
     * @param s
     */
    public void setNonErrorMessage(String s)
    {
        nonErrorMessage = s;
    }

    public String getNonErrorMessage()
    {
        return nonErrorMessage;
    }

    /**
     * Sets an error string to be displayed.
     * 
     * @param errStr
     *            String that contains an error description
     */
    public void setErrorMessage(String errStr)
    {
        // The flag is set even for a null message.
        isError = true;
        if (errStr != null)
        {
            // escape "&" in the error string
            errStr = errStr.replace("&", "\\&");

            // Summary and details get the same escaped text, e.g. "A & B" is kept as "A \& B".
            errorSummary = errStr;
            errorDetails = errStr;
        }
    }

    /**
     * Returns the internal nodes that are causes of an error.
     * 
     * @return Returns the errorNodes (an empty list if none).
     */
    public List<TreeNode> getErrorNodes()
    {
        // Returns the live list; nodes are added through it and the first one is the primary node.
        return errorNodes;
    }

    /**
     * Returns the internal node that is the cause of an error. Returns null if none.
     * 
     * @return Returns the error node or null
     */
    public TreeNode getErrorNodePrimary()
    {
        return !getErrorNodes().isEmpty() ? getErrorNodes().get(0) : null;
    }

    public ErrorInfo.ActiveErrors getErrorCode()
    {
        return errorCode;
    }

    /** Sets the tree path from the parent root to the first node in the list of error nodes. */
    public void setFirstNodeTreePath(List<Integer> firstNodeTreePath)
    {
        // Kept as given and not derived from errorNodes; callers keep the two in step.
        this.firstNodeTreePath = firstNodeTreePath;
    }

    /** Returns the tree path from the parent root to the first node in the list of error nodes. */
    public List<Integer> getFirstNodeTreePath()
    {
        return firstNodeTreePath;
    }
}
