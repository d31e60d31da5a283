/*
 * Groups the license module's enumerations: the authorization kinds and two tables of negative
 * error codes, one for the license XML file and one for the license manager. Each error constant
 * holds its code. The manager errors also hold a display message fetched once per constant when
 * the enum is first loaded. getByErrorNum turns a raw code back into a constant, and toString
 * picks the text shown to users.
 */
package com.dradalia.treeagepro.license;

import com.dradalia.treeagepro.license.b.a;

/**
 * <p>
 * Enumeration for all known exceptions returning by license manager or its xml
 * file
 * </p>
 */
public class LicenseConst {

    public enum AuthorizationType {
        AUTH_DRADALIA, AUTH_CRYPKEY, AUTH_UNKNOWN
    }

    @SuppressWarnings("javadoc")
    public enum LicenseManagerErrorXML {
        E1010(-1010), E1020(-1020), E1030(-1030), E1040(-1040), E1050(-1050), E2010(-2010),
        E2020(-2020), E2030(-2030), E2040(-2040), E2050(-2050), E2060(-2060), E2070(-2070),
        E2080(-2080), E2090(-2090), E2100(-2100), E2110(-2110), E2120(-2120), E2130(-2130),
        E2140(-2140), E2150(-2150), E2160(-2160), E2170(-2170), E2180(-2180), E2185(-2185),
        E2190(-2190), E2200(-2200), E2210(-2210), E2220(-2220), E2230(-2230), E2240(-2240),
        E2250(-2250), E2260(-2260), E2270(-2270), E2280(-2280), E2290(-2290), E2300(-2300),
        E2310(-2310), E2320(-2320), E2330(-2330), E2340(-2340), E2350(-2350), E2360(-2360),
        E2370(-2370), E2380(-2380), E2390(-2390), E2400(-2400), E2410(-2410), E2420(-2420),
        E2430(-2430), E2440(-2440), E2450(-2450), E2460(-2460), E2470(-2470), E2480(-2480),
        E2490(-2490), E2500(-2500);

        /**
         * Negative code carried by the constant; E2185 carries -2185, matching the digits of its
         * name.
         */
        public final Integer errorNum;
        public final String msg;

        private LicenseManagerErrorXML(final Integer errorNum) {
            this.errorNum = errorNum;
            this.msg = null;
        }

        private LicenseManagerErrorXML(final Integer errorNum, final String msg) {
            this.errorNum = errorNum;
            this.msg = msg;
        }

        @Override
        public String toString() {
            // With no message the constant's name is printed, so E1010 appears as "E1010".
            return this.msg == null ? this.name() : this.msg;
        }
    }

    @SuppressWarnings("javadoc")
    public enum LicenseManagerError {
        SUCCESS(0), EXCEPTION_THROWN(-1), ERROR_XML_LIBRARY_BROKEN(-2),
        ERROR_XML_INVALID(-3), ERROR_XML_TIMEOUT(-7),
        NO_AVAILABLE_LICENSE(-20), MAINTENANCE_TOO_OLD(-620), ERROR_INVALID_SERIAL(-22),
        ERROR_KILL_LICENSE_FAILED(-23), ERROR_INVALID_SITE_KEY(-24),
        ERROR_GET_SITE_KEY_FAILED(-25), ERROR_GENERATE_SITE_CODE_FAILED(-26),
        ERROR_WRONG_SITE_CODE(-27), ERROR_CKCHALLENGE_FAILED(-28), ERROR_OLD_LICENSE(-29),
        ERROR_BAD_PRODUCT_CODE(-30), ERROR_KILLED_LICENSE(-31), ERROR_UNIMPLEMENTED_FUNCTION(-32),
        ERROR_OLDSERIAL_INVALID(-40), ERROR_OLDSERIAL_USED(-41),
        ERROR_OLDSERIAL_WRONGVERSION(-42), ERROR_OLDSERIAL_STUDENT(-43),
        SOFTWARE_DOWNGRADED_TO_DEMO(-50), LICENSE_ALREADY_TRANSFERRED(-60);

        /**
         * Looked up once in the constructor, so every constant holds its text from class loading
         * onward; it may be null or empty, which toString handles.
         */
        private final String message;
        private final Integer errorNum;

        private LicenseManagerError(final Integer errNum) {
            this.errorNum = errNum;
            // The message is looked up by "DradaLiaAuthException" plus the number, sign included.
            // For example, ERROR_INVALID_SERIAL uses the key "DradaLiaAuthException-22".
            this.message = a.a("DradaLiaAuthException" + errNum);
        }

        /**
         * Linear scan over values() comparing with Integer.equals; returns null both for an
         * unknown code and for a null argument. For example, -22 gives ERROR_INVALID_SERIAL and
         * -99 gives null.
         */
        public static LicenseManagerError getByErrorNum(final Integer errNum) {
            for (final LicenseManagerError error : LicenseManagerError.values()) {
                if (error.errorNum.equals(errNum)) {
                    return error;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            // Falls back to the constant name when the lookup yielded null or an empty string, so
            // SUCCESS then prints as "SUCCESS".
            if (this.message != null && !this.message.isEmpty()) {
                return this.message;
            }
            return this.name();
        }

        public Integer getErrorNum() {
            return this.errorNum;
        }
    }

}
