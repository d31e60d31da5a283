/*
 * Holds the state of one license: serial numbers, demo, trial and time-limited modes, the
 * node-saving level, owned modules, user count, expiration in days, and a few dates and messages.
 * Package-level setters fill it in. setOptionsAndLevel must run before setLicenseFlags, which
 * derives the module and version flags from the stored option bits, and setMaxUsers must precede
 * it because network mode is derived from the user count. disableAuthorization lowers an existing
 * state to a restricted one, and the public getters and label methods turn the state into display
 * text.
 */
package com.dradalia.treeagepro.license;

import java.text.MessageFormat;
import java.util.Date;

import org.slf4j.LoggerFactory;

/**
 * <p>
 * Contain general information about license. This class work with all options
 * from license file
 * </p>
 */
public class LicenseInfo {

    /**
     * Node limit quoted in the student label built by getLevelString.
     */
    static private final String STUDENT_NODE_LIMIT = "125";

    static private final String SEPARATOR = ", ";

    private String serialNumber;
    private String oldSerialNumber;

    /**
     * The initializer value true is replaced by false when the constructor calls setDefault.
     */
    private boolean demoMode = true;
    private boolean trialMode;
    private boolean timeLimitedMode;
    private LicenseLevel level = LicenseLevel.NO_SAVE_LIMIT;

    private boolean licenseDisabled;

    /**
     * Option bits with the two level bits cleared; see setOptionsAndLevel.
     */
    private long options;

    private boolean ownsExcelModule;
    private boolean ownsHealthCareModule;
    private boolean runtimeVers;
    private boolean studentVers;
    private boolean siteLicenseVers;
    private boolean networkMode;

    private boolean ownsDPModule;
    private boolean ownsModule4;
    private boolean ownsModule5;
    private boolean ownsModule6;

    private int maxUsers;
    /**
     * Days until expiry relative to today; zero means today, and negative values count days
     * already past.
     */
    private int expiration;

    private long currentDate;
    private long licenseDate;

    private String errorMessage;

    private String siteCode;

    /**
     * Initialize license info and set to default value
     */
    public LicenseInfo() {
        this.setDefault();
    }

    /**
     * Resets serials to empty strings, marks the license time-limited, and clears the demo, trial
     * and disabled flags; level, options, modules and counts are left as they are.
     */
    public void setDefault() {
        this.serialNumber = ""; //$NON-NLS-1$
        this.oldSerialNumber = ""; //$NON-NLS-1$
        this.timeLimitedMode = true;
        this.demoMode = false;
        this.trialMode = false;
        this.licenseDisabled = false;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * @return the oldSerialNumber
     */
    public String getOldSerialNumber() {
        return this.oldSerialNumber;
    }

    /**
     * @return the licenseDisabled
     */
    public boolean isLicenseDisabled() {
        return this.licenseDisabled;
    }

    /**
     * @return the demoMode
     */
    public boolean isDemoMode() {
        return this.demoMode;
    }

    /**
     * @return the trialMode
     */
    public boolean isTrialMode() {
        return this.trialMode;
    }

    /**
     * @return the timeLimitedMode
     */
    public boolean isTimeLimitedMode() {
        return this.timeLimitedMode;
    }

    /**
     * @return the ownsExcelModule
     */
    public boolean isOwnsExcelModule() {
        return this.ownsExcelModule;
    }

    /**
     * @return the ownsHealthCareModule
     */
    public boolean isOwnsHealthCareModule() {
        return this.ownsHealthCareModule;
    }

    /**
     * @return the expiration in days from today
     */
    public int getExpiration() {
        return this.expiration;
    }

    public String getExpirationLabel() {
        if (demoMode) {
            return "";
        }

        // expiration is counted in days relative to now
        String expiration = MessageFormat.format("{0, date, long}", new Date(System.currentTimeMillis() + this.expiration * 86400000L));

        // The date is today plus expiration days, computed in long milliseconds because the long
        // literal widens the product. Positive days return the date, with a day count appended for
        // time-limited licenses, e.g. 3 gives the date followed by "  [3 days]" and 1 gives "  [1
        // day]".
        if (this.expiration > 0) {
            if (this.timeLimitedMode) {
                expiration = expiration + "  [" + this.expiration + (this.expiration > 1 ? " days]" : " day]");
            }
            return expiration;
        } else {
            // For zero or negative days, trial wording wins over time-limited wording; otherwise
            // the text speaks of maintenance ending. In trial mode, -2 gives "Trial expired 2
            // day(s) ago [date]".
            if (this.trialMode) {
                if (this.expiration == 0) {
                    return MessageFormat.format("** Trial ends today [{0}] **", expiration);
                } else {
                    return MessageFormat.format("Trial expired {0} day(s) ago [{1}]", Math.abs(this.expiration), expiration);
                }
            } else if (this.timeLimitedMode) {
                if (this.expiration == 0) {
                    return MessageFormat.format("** License ends today [{0}] **", expiration);
                } else {
                    return MessageFormat.format("License expired {0} day(s) ago [{1}]", Math.abs(this.expiration), expiration);
                }
            } else if (this.expiration == 0) {
                return MessageFormat.format("** Maintenance/support ends today [{0}] **", expiration);
            } else {
                return MessageFormat.format("Maintenance/support ended {0} day(s) ago [{1}]", Math.abs(this.expiration), expiration);
            }
        }
    }

    /**
     * @return the ownsDPModule
     */
    public boolean isOwnsDPModule() {
        return this.ownsDPModule;
    }

    /**
     * @return the maxUsers
     */
    public int getMaxUsers() {
        return this.maxUsers;
    }

    /**
     * @return the networkMode
     */
    public boolean isNetworkMode() {
        return this.networkMode;
    }

    /**
     * @return the studentVers
     */
    public boolean isStudentVers() {
        return this.studentVers;
    }

    /**
     * @return the level
     */
    public LicenseLevel getLevel() {
        return this.level;
    }

    /**
     * @return the level description
     */
    public String getLevelString() {
        if (demoMode) {
            return "";
        }

        // The limit returned here is not used by this method; a LicenseException is only logged,
        // and the label is still built.
        try {
            LicenseManager.getNodeSavingLimit();
        } catch (final LicenseException e) {
            LoggerFactory.getLogger(LicenseInfo.class).error("", e);
        }

        // Chosen in order: neither trial nor time-limited gives "Perpetual"; otherwise a level
        // other than NO_SAVE_LIMIT gives "Trial"; otherwise student gives "Student (125 node
        // saving limit)"; otherwise "Time-limited license".
        return !this.trialMode && !this.timeLimitedMode ? "Perpetual"
                : this.level != LicenseLevel.NO_SAVE_LIMIT ? "Trial"
                        : this.studentVers ? "Student ("
                                + STUDENT_NODE_LIMIT
                                + " node saving limit)" : "Time-limited"
                                        + " license";
    }

    public String getInstalledModulesLabel() {
        StringBuilder installedModules = new StringBuilder();

        if (this.ownsExcelModule) {
            installedModules.append("Excel").append(SEPARATOR);
        }

        if (this.ownsHealthCareModule) {
            installedModules.append("Health Care").append(SEPARATOR);
        }

        if (this.ownsDPModule) {
            installedModules.append("DP Module").append(SEPARATOR);
        }

        if (this.ownsModule4) {
            installedModules.append("Module 4").append(SEPARATOR);
        }

        if (this.ownsModule5) {
            installedModules.append("Module 5").append(SEPARATOR);
        }

        if (this.ownsModule6) {
            installedModules.append("Module 6").append(SEPARATOR);
        }

        // Each entry ends with the two-character separator, so the last two characters are cut;
        // Excel plus DP gives "Excel, DP Module", and no modules gives "None".
        if (installedModules.length() > 0) {
            return installedModules.substring(0, installedModules.length() - 2);
        }

        return "None";
    }

    /**
     * @return the site code
     */
    public String getSiteCode() {
        return this.siteCode;
    }

    /**
     * @param licenseDisabled the licenseDisabled to set
     */
    protected void setLicenseDisabled(final boolean licenseDisabled) {
        this.licenseDisabled = licenseDisabled;
    }

    /**
     * @param level the level to set
     */
    protected void setLevel(final LicenseLevel level) {
        this.level = level;
    }

    /**
     * @param demoMode the demoMode to set
     */
    protected void setDemoMode(final boolean demoMode) {
        this.demoMode = demoMode;
    }

    /**
     * @param timeLimitedMode the timeLimitedMode to set
     */
    protected void setTimeLimitedMode(final boolean timeLimitedMode) {
        this.timeLimitedMode = timeLimitedMode;
    }

    /**
     * @param trialMode the trialMode to set
     */
    protected void setTrialMode(final boolean trialMode) {
        this.trialMode = trialMode;
    }

    /**
     * @param serialNumber the serialNumber to set
     */
    protected void setSerialNumber(final String serialNumber) {
        // Removes every whitespace character, so "AB 12\tC" becomes "AB12C"; null or empty input
        // stores an empty string.
        this.serialNumber = serialNumber != null && serialNumber.length() > 0 ? serialNumber.replaceAll("\\s", "") : ""; //$NON-NLS-1$
    }

    /**
     * @param oldSerialNumber the oldSerialNumber to set
     */
    protected void setOldSerialNumber(final String oldSerialNumber) {
        this.oldSerialNumber = oldSerialNumber;
    }

    /**
     * @return the options without the level bits
     */
    protected long getOptions() {
        return this.options;
    }

    /**
     * @param options the options to set; the two lowest bits hold the level
     */
    protected void setOptionsAndLevel(final long options) {

        // Mask 3 selects the two lowest bits as the level, which LicenseLevel.getLevel maps; the
        // rest is kept as options. For options 6 (binary 110) the level bits are 2, giving
        // NODES_200, and 4 is stored.
        final long levelMask = (1 << 2) - 1;
        this.level = LicenseLevel.getLevel((int) (options & levelMask));

        this.options = options & ~levelMask;
    }

    protected void setLicenseFlags() {

        // Reads flags from the stored options, so setOptionsAndLevel must run first.
        this.studentVers = LicenseOptions.STUDENT_VERS.isEnabled(this.options);
        this.runtimeVers = LicenseOptions.RUTIME_VERS.isEnabled(this.options);
        this.siteLicenseVers = LicenseOptions.SITE_LICENSE_VERS.isEnabled(this.options);

        // The Excel module is set on regardless of the OWNS_EXCEL_MODULE bit.
        this.ownsExcelModule = true;
        this.ownsHealthCareModule = LicenseOptions.OWNS_HEALTHCARE_MODULE.isEnabled(this.options);
        this.ownsDPModule = LicenseOptions.OWNS_DP_MODULE.isEnabled(this.options);
        this.ownsModule4 = LicenseOptions.OWNS_MODULE4.isEnabled(this.options);
        this.ownsModule5 = LicenseOptions.OWNS_MODULE5.isEnabled(this.options);
        this.ownsModule6 = LicenseOptions.OWNS_MODULE6.isEnabled(this.options);

        // Network mode is only switched on here, when maxUsers is positive, so setMaxUsers must
        // run first; a true value from an earlier call is never cleared here.
        if (this.maxUsers > 0) {
            this.networkMode = true;
        }

        // Replaces the value read from SITE_LICENSE_VERS, so the site-license flag ends up equal
        // to network mode.
        this.siteLicenseVers = this.networkMode;
    }

    protected void disableAuthorization(boolean bTrialExpired) {
        // An expired trial outside demo mode drops to NODES_75 (level 1); every other case gets
        // NO_SAVE_LIMIT (level 3).
        this.level = LicenseLevel.getLevel(bTrialExpired
                && !this.demoMode ? 1
                        : 3);
        // Caps remaining days at 14, and forces 14 for an expired trial even when the count was
        // negative: -5 becomes 14 and 30 becomes 14, while 10 stays 10 when the trial has not
        // expired.
        if (bTrialExpired || this.expiration > 14) {
            this.expiration = 14;
        }

        this.maxUsers = 1;
        this.networkMode = false;
        // Outside demo mode all modules are removed and the student and runtime flags are set; in
        // demo mode only the level, expiration, user count and network mode change.
        if (!this.demoMode) {
            this.ownsExcelModule = false;
            this.ownsHealthCareModule = false;
            this.ownsDPModule = false;
            this.ownsModule4 = false;
            this.ownsModule5 = false;
            this.ownsModule6 = false;
            this.studentVers = true;
            this.runtimeVers = true;
        }
    }

    /**
     * @param maxUsers the maxUsers to set
     */
    protected void setMaxUsers(final int maxUsers) {
        this.maxUsers = maxUsers;
    }

    /**
     * @param expiration the expiration to set
     */
    protected void setExpiration(final int expiration) {
        this.expiration = expiration;
    }

    protected void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    /**
     * Plain stored values; this class never reads currentDate or licenseDate itself.
     */
    public void setCurrentDate(long date) {
        this.currentDate = date;
    }

    public long getCurrentDate() {
        return this.currentDate;
    }

    public void setLicenseDate(long date) {
        this.licenseDate = date;
    }

    public long getLicenseDate() {
        return this.licenseDate;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

}
