/*
 * Ties each license error constant to its integer code and to a message text read once, when the
 * enum is first initialized; getByErrorNum maps a code back to its constant, and toString shows
 * the message.
 */
package com.dradalia.treeagepro.license;

import com.dradalia.treeagepro.license.messages.LocalizedMessages;

/**
 * Every code except SUCCESS is negative. Each message is looked up by key, for example
 * "DradaLiaAuthException-22" for -22.
 */
public enum LicenseManagerError {
	
	SUCCESS	(0),
	EXCEPTION_THROWN (-1),	
	ERROR_XML_LIBRARY_BROKEN (-2),
	ERROR_XML_INVALID (-3),		
	ERROR_XML_TIMEOUT(-7),
	
	NO_AVAILABLE_LICENSE (-20),
	MAINTENANCE_TOO_OLD (-620),
		
	ERROR_INVALID_SERIAL (-22),
	ERROR_KILL_LICENSE_FAILED	(-23),
	ERROR_INVALID_SITE_KEY (-24),
	ERROR_GET_SITE_KEY_FAILED (-25),
	ERROR_GENERATE_SITE_CODE_FAILED (-26),
	ERROR_WRONG_SITE_CODE (-27),
	ERROR_CKCHALLENGE_FAILED (-28),
	ERROR_OLD_LICENSE  (-29),
	ERROR_BAD_PRODUCT_CODE  (-30),
	
	ERROR_KILLED_LICENSE(	-31),
	ERROR_UNIMPLEMENTED_FUNCTION(-32),
	
	
	ERROR_OLDSERIAL_INVALID (-40), 
	ERROR_OLDSERIAL_USED(-41),
	ERROR_OLDSERIAL_WRONGVERSION(-42),
	ERROR_OLDSERIAL_STUDENT(-43),
	
	SOFTWARE_DOWNGRADED_TO_DEMO(-50),
	
	LICENSE_ALREADY_TRANSFERRED(-60),
	
	IS_NOT_NETWORK(-70),
	
	;
	

	private final int errorCode;
	
	private final String message;
	
	private LicenseManagerError(final int errorCode) {
		
		this.errorCode = errorCode;
		message = LocalizedMessages.lookup("DradaLiaAuthException" + errorCode);
	}
	
    /**
     * Linear scan over all constants; it returns null, not an exception, for a code no constant
     * holds, such as -5.
     */
    public static LicenseManagerError getByErrorNum(final int _errorNum) {
    	
    	for (LicenseManagerError e : values()) {
    		if (e.errorCode == _errorNum) {
    			return e;
    		}
    	}
    	
    	return null;
    }
	
	@Override
	public final String toString() {
		
		// Falls back to the constant name when the lookup gave null or an empty text.
		return message != null && !message.isEmpty() ? message : name();
	}
}
