/*
 * Names single option bits of the license options value and tests or combines them. An option's
 * bit number counts down from 32, so bit 7 is the value 1L << 25.
 */
package com.dradalia.treeagepro.license;

public enum LicenseOptions {

    TRIAL_MODE(1),
    KILLED(2),
    PRODUCT_CODE0(5),
    /**
     * Shares bit 5 with PRODUCT_CODE0, so both test the same bit.
     */
    TIME_LIMITED_MODE(5),
    VALIDATION_CHECK(6),
    STUDENT_VERS(7),
    RUTIME_VERS(8),
    SITE_LICENSE_VERS(9),
    OWNS_EXCEL_MODULE(10),
    OWNS_HEALTHCARE_MODULE(11),
    OWNS_DP_MODULE(12),
    OWNS_MODULE4(13),
    OWNS_MODULE5(14),
    OWNS_MODULE6(15);

    private int bit;

    /**
     * @param bit position of the option, counted from bit 32 downwards
     */
    private LicenseOptions(int bit) {
        this.bit = bit;
    }

    /**
     * @return the bit
     */
    public int getBit() {
        return this.bit;
    }

    public static long getMask(LicenseOptions... options) {
        long mask = 0;
        for (LicenseOptions option : options) {
            // Values are added rather than OR-ed, so listing an option twice adds its value twice
            // instead of setting it once.
            mask += 1 << (32 - option.getBit());
        }
        return mask;
    }

    public boolean isEnabled(long licenseOptions) {
        // Uses a long shift; STUDENT_VERS tests 1L << 25, i.e. 33554432.
        if ((licenseOptions & (1L << (32 - this.bit))) != 0) {
            return true;
        }
        return false;
    }
}
