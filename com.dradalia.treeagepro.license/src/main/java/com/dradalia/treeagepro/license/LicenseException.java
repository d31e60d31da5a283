package com.dradalia.treeagepro.license;

import com.dradalia.treeagepro.license.messages.LocalizedMessages;
import com.dradalia.treeagepro.license.online.LicenseAuthException;

import java.text.MessageFormat;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * An exception in licensing.
 */
public class LicenseException extends Exception {

///////////////////////////////////////////////////////////////////////////////
// constants
///////////////////////////////////////////////////////////////////////////////

    public static final int AUTH_ERROR = 2;
    /**
     * Each code also forms the message key "LicenseException.<code>" in the int constructor and in
     * getLocalizedMessage, so every code needs a matching message entry.
     */
    public static final int STORAGE_ERROR = 3;
    public static final int MAINT_EXPIRED = 6;
    public static final int MAINT_EXPIRED2 = 7;
    public static final int TPNLS_UNAVAILABLE = 20;
    public static final int TPNLS_NOAUTH = 21;
    public static final int TPNLS_NOTOKEN = 22;
    public static final int ERROR_INVALID_SERIAL = 24;

///////////////////////////////////////////////////////////////////////////////
// data members
///////////////////////////////////////////////////////////////////////////////

    /** The error code */
    private int code = -1;
    /** An error message to display */
    private String detail;
    /** If code is AUTH_ERROR, this is the LicenseManager error */
    private LicenseManagerError subCode;

///////////////////////////////////////////////////////////////////////////////
// constructors/initializers
///////////////////////////////////////////////////////////////////////////////

    /**
     * Constructs an Exception based on an authorization exception.
     * @param e The authorization exception
     */
    public LicenseException(LicenseAuthException e) {
        // The summary message gets the manager error as a second format argument.
        super(MessageFormat.format(LocalizedMessages.lookup("LicenseException.msg"), AUTH_ERROR, e.getManagerError()), e);
        code = AUTH_ERROR;
        subCode = e.getManagerError();
    }

    /**
     * Constructs an Exception based on an secure storage exception.
     * @param e The underlying exception.
     */
    public LicenseException(StorageException e) {
        super(MessageFormat.format(LocalizedMessages.lookup("LicenseException.msg"), STORAGE_ERROR), e);
        code = STORAGE_ERROR;
        if (e.getCause() != null) {
            // A cause from a java.rmi package becomes TPNLS_UNAVAILABLE and leaves detail null.
            // getLocalizedMessage then falls back to the message for code 20.
            if (e.getCause().getClass().getName().startsWith("java.rmi.")) {
                code = TPNLS_UNAVAILABLE;
            } else {
                // Uses the message from at most two cause levels down. Deeper causes are not
                // followed.
                if (e.getCause().getCause() != null) {
                    detail = e.getCause().getCause().getLocalizedMessage();
                } else {
                    detail = e.getCause().getLocalizedMessage();
                }
            }
        } else {
            // With no cause, the storage exception itself is passed as format argument {0}.
            detail = MessageFormat.format(LocalizedMessages.lookup("LicenseException.3"), e);
        }
    }

    /**
     * Constructs a simple exception with the given code and details.
     * @param code The error code
     * @param params Any additional params for the error code's detail message
     */
    public LicenseException(int code, Object... params) {
        // The summary gets only the code. The params go to the detail message.
        super(MessageFormat.format(LocalizedMessages.lookup("LicenseException.msg"), code));

        detail = MessageFormat.format(LocalizedMessages.lookup("LicenseException." + code), params);
        this.code = code;

    }

///////////////////////////////////////////////////////////////////////////////
// implementation
///////////////////////////////////////////////////////////////////////////////

    @Override
    public String getLocalizedMessage() {
        // For AUTH_ERROR with a cause, the cause's message is returned ahead of detail.
        if (getCause() != null && code == AUTH_ERROR) {
            if (code == AUTH_ERROR) {
                return getCause().getMessage();
            }
        }
        if (detail != null) {
            return detail;
        }
        return LocalizedMessages.lookup("LicenseException." + code);
    }
    
    public int getCode() {
        return code;
    }
    
    public LicenseManagerError getSubCode() {
        return subCode;
    }

}
