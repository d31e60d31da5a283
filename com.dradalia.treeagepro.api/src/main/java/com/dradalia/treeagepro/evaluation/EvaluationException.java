package com.dradalia.treeagepro.evaluation;

/**
 * Runtime exception during interpretation of AST
 *
 */
@SuppressWarnings("ExceptionFormat")
public class EvaluationException extends RuntimeException {

  public EvaluationException(final String msg) {
    super(msg);
  }

  public EvaluationException(final Throwable cause) {
    // Reuses the cause's message, so the wrapper shows the same text at the top of the chain.
    super(cause.getMessage(), cause);
  }

  public EvaluationException(final String msg, final Throwable cause) {
    super(msg, cause);
  }

  /**
   * Traverses the chain of causes and collects their msgs in one string with
   * new lines and spaces.
   * @param ex exception to create the msg chain for
   * @param numberOfSpaces current depth in the "causes" tree
   * @return the string containing the user readable msgs separated by new line
   *     and spaces
   */
  public static String getMessageChain(Throwable ex, int numberOfSpaces) {
    // A message-less link stops the recursion, so any causes below it are not listed.
    if (ex.getMessage() == null) {
      return null;
    }

    // Two spaces per level. If A wraps B, the result is "A:\n  B".
    StringBuilder sb = new StringBuilder("  ".repeat(numberOfSpaces));
    sb.append(ex.getMessage());
    if (ex.getCause() != null) {
      String causeChain = getMessageChain(ex.getCause(), numberOfSpaces + 1);
      if (causeChain != null) {
        sb.append(":\n").append(causeChain);
      }
    }
    return sb.toString();
  }

  public static String getMessageChain(Exception ex) {
    return getMessageChain(ex, 0);
  }

}
