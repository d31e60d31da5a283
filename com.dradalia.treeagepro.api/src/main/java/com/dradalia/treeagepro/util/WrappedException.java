package com.dradalia.treeagepro.util;

import com.google.common.base.Strings;

/**
 * 
 *         An exception that wraps another.
 */
public class WrappedException extends RuntimeException {
	
	/**
	 * Unchecked wrapper, so checked causes can pass through methods that do not declare them.
	 */
	public WrappedException(final Throwable cause) {
		super(cause);
	}
	
	public WrappedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * <p>
	 * A wrapped exception that carries {@link CalculationErrorData} on why or where
	 * a node's value was bad.
	 * </p>
	 */
	public static final class WrappedNodeException extends WrappedException {

		private final CalculationErrorData errorData;

		public WrappedNodeException(final Throwable cause, final CalculationErrorData errorData) {
			super(cause);
			// errorData may be null; getMessage then falls back to the default message.
			this.errorData = errorData;
		}

		public CalculationErrorData getErrorData() {
			return errorData;
		}

		/**
		 *
		 * @return the message from {@link CalculationErrorData#getErrorDetails()} if present,
		 * otherwise the default message
		 */
		@Override
		public String getMessage() {
			// With the cause-only constructor the default message is cause.toString().
			if (errorData == null || Strings.isNullOrEmpty(errorData.getErrorDetails()))
				return super.getMessage();
			else
				return errorData.getErrorDetails();
		}
	}

}
