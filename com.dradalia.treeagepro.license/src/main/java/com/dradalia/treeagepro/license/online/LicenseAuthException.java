package com.dradalia.treeagepro.license.online;

import com.dradalia.treeagepro.license.LicenseManagerError;

/**
 * A failure to activate, check or release a licence, with the {@link LicenseManagerError} that
 * describes it. The message is the given detail, else the manager error's message.
 */
public class LicenseAuthException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum AuthErrorCode {
		/** The serial is unknown, blocked or malformed. */
		SERIAL_INVALID(LicenseManagerError.ERROR_INVALID_SERIAL),
		/** The licence service could not be reached or gave no usable answer. */
		INET_AUTH_ERROR(LicenseManagerError.EXCEPTION_THROWN),
		/** The activation (site) key does not decode for this machine. */
		ACTIVATION_KEY_INVALID(LicenseManagerError.ERROR_INVALID_SITE_KEY),
		/** The licence service refused the request; the manager error is the one it answered. */
		SERVER_REFUSED(LicenseManagerError.NO_AVAILABLE_LICENSE);

		private final LicenseManagerError managerError;

		private AuthErrorCode(LicenseManagerError managerError) {
			this.managerError = managerError;
		}
	}

	private final AuthErrorCode code;
	private final LicenseManagerError managerError;

	public LicenseAuthException(AuthErrorCode code) {
		this(code, code.managerError, null);
	}

	public LicenseAuthException(AuthErrorCode code, String detail) {
		this(code, code.managerError, detail);
	}

	LicenseAuthException(AuthErrorCode code, LicenseManagerError managerError, String detail) {
		super(detail != null ? detail : managerError.toString());
		this.code = code;
		this.managerError = managerError;
	}

	public AuthErrorCode getCode() {
		return code;
	}

	public LicenseManagerError getManagerError() {
		return managerError;
	}
}
