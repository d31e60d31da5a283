/*
 * Holds the decoded state of one license and turns it into flags, limits and display text.
 * applyLicense is the entry point: it resets state, reads the serial from a LicenseStorage, and
 * checks a hash embedded in the license bytes against an MD5 of the serial. It then decodes the
 * node limit, user count, types, modules and features, checks the serial's shape and the end date,
 * and sets the module and feature flags through applyLicenseFlags. Failures either throw or drop
 * the object to viewer mode through applyViewerLicense. Java user preferences, keyed by a
 * normalised serial, record expired licenses, and checkNotBlocked reads that record.
 */
package com.dradalia.treeagepro.license.online;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.dradalia.id.GroupedId;
import com.dradalia.license.layout.codec.LicenseDecoder;
import com.dradalia.license.layout.model.Feature;
import com.dradalia.license.layout.model.LicenseType;
import com.dradalia.license.layout.model.Module;
import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.messages.LocalizedMessages;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import org.eclipse.equinox.security.storage.StorageException;

public final class LicenseInfo {
	private static final String INVALID_ENTRY_MESSAGE = LocalizedMessages.lookup("LicenseManager_InvalidEntry");
	
	private String licenseKey, hostId;
	private boolean annual, evaluation, viewerOnly, excelModule, healthCareModule, studentLicense
	, excelConversion, optionFlag, partSaModule, tpwebModule;
	
	private Optional<Integer> nodeLimit = Optional.absent();
	private Set<Feature> allowedActions = Collections.emptySet();
	private final boolean network;
	/**
	 * licensedDate counts days since 1970-01-01, the scale LocalDate.ofEpochDay uses.
	 */
	private int licensedDate, maxUsers;
	private boolean readerOnly;
  private String errorMessage;

	public LicenseInfo(boolean network) {
		computeHostId(true);
		this.network = network;
		resetState();
	}

	/**
	 * annual starts true, so an object with no license applied counts as time-limited. Module
	 * flags, node limit and allowed actions are not reset here; they keep earlier values until
	 * applyLicenseFlags or applyViewerLicense replaces them.
	 */
	private void resetState() {
		this.licenseKey = "";
    this.viewerOnly = this.evaluation = this.readerOnly = false;
    this.annual = true;
	}
	
	public String getLicenseKey() {
		return licenseKey;
	}
	
	public boolean isViewer() {
		return viewerOnly;
	}

	public boolean isTrial() {
		return evaluation;
	}
	
	public boolean isAnnual() {
		return annual;
	}

	public boolean hasExcelModule() {
		return excelModule;
	}

	public boolean hasHealthCareModule() {
		return healthCareModule;
	}
	
	/**
	 * Whole days from the epoch to today's local midnight, subtracted from the end day. For
	 * example, today is day 20000 and licensedDate is 20010, giving 10; a negative result means
	 * the end date has passed.
	 */
	public int getDaysRemaining() {
		int today = (int)(Duration
				.between(LocalDate.ofEpochDay(0).atStartOfDay(), LocalDate.now().atStartOfDay())
				.toDays()
				);
		return licensedDate - today;
	}

	/**
	 * Viewer licenses get no text. At or past the end, the wording is chosen by trial first, then
	 * annual, then maintenance. Before the end, annual licenses add the day count, using "day"
	 * only for 1 (2 gives "[2 days]"), and other licenses show just the date.
	 */
	public String getExpirationText() {
		int daysRemaining = getDaysRemaining();

		if (viewerOnly)
			return "";
		
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("d MMM yyyy");
		String licenseDate = LocalDate.ofEpochDay(licensedDate).format(dtf);
		
		if (daysRemaining <= 0) {
			if (evaluation) {
				return daysRemaining == 0 ? 
						MessageFormat.format("** Trial ends today [{0}] **", licenseDate)
						: MessageFormat.format("Trial expired {0} day(s) ago [{1}]", -daysRemaining, licenseDate);
			} else if (annual) {
				return daysRemaining == 0 ? 
						MessageFormat.format("** License ends today [{0}] **", licenseDate)
						: MessageFormat.format("License expired {0} day(s) ago [{1}]", -daysRemaining, licenseDate);
			} else {
				return daysRemaining == 0 ? 
						MessageFormat.format("** Maintenance/support ends today [{0}] **", licenseDate)
						: MessageFormat.format("Maintenance/support ended {0} day(s) ago [{1}]", -daysRemaining, licenseDate);
			}
		}
		if (annual) {
			return licenseDate + "  [" + daysRemaining + ((daysRemaining > 1) ? " days]" : " day]"); 
		}
		return licenseDate;
	}

	public int getMaxUsers() {
		return maxUsers;
	}
	
	public boolean isNetwork() {
		return network;
	}

	public boolean isStudent() {
		return studentLicense;
	}

	public boolean hasExcelConversion() {
		return excelConversion;
	}
	
	public boolean hasOptionFlag() {
    return optionFlag;
  }
	
	public boolean hasTpwebModule() {
    return tpwebModule;
  }
	
	/**
	 * Joins the names of the set module flags with ", ", or returns "None" when no flag is set.
	 */
	public String getModulesList() {
		List<String> l = new ArrayList<>();
    if(excelModule)
			l.add("Excel");
		if(healthCareModule) 
			l.add("Health Care");
		if(excelConversion)
			l.add("Markov to Excel Conversion");
		if(partSaModule)
			l.add("PartSA");
		if(tpwebModule) 
			l.add("TPWeb");
		if(!l.isEmpty()) {
			return String.join(", ", l);
		}
		return "None";
	}
	
	public Optional<Integer> getNodeLimit() {
		return nodeLimit;
	}  

	/**
	 * Sets a node limit of 0, one user and no allowed actions, and clears every module flag and
	 * the student flag. evaluation, annual and licensedDate are left as they are.
	 */
	public void applyViewerLicense() {
		this.viewerOnly = true;
		this.nodeLimit = Optional.of(0);
		this.maxUsers = 1;
		this.allowedActions = Collections.emptySet();
		this.excelModule = this.healthCareModule = this.excelConversion = this.optionFlag = this.partSaModule = this.tpwebModule = studentLicense = false;
		
	}
	
	public void setLicenseKey(String serial) {
		// Null and empty both become ""; otherwise all whitespace is removed.
		this.licenseKey = serial == null || serial.isEmpty() ? "" : serial.replaceAll("\\s","");
	}
	
	/**
	 * With store false, the new id is only returned and hostId keeps its old value.
	 */
	public String computeHostId(boolean store) {
		String hostId;
		hostId = GroupedId.generate();
		if (store)
			this.hostId = hostId;
		return hostId;
	}
	
	/**
	 * A reader license forces viewer mode and skips every other flag. Otherwise, when
	 * checkExpiration is set, two cases are rejected: an annual license, and a non-annual one
	 * whose build date is past the cutoff and also later than its expiry. A non-annual license
	 * first drops to viewer mode. Code 6, with the days past the end, is thrown when the expiry is
	 * inside the MIN/MAX window; code 7 is thrown otherwise.
	 */
	private void applyLicenseFlags(boolean checkExpiration, long expirationDays, Set<Module> modules, 
	    Set<LicenseType> licenses, Set<Feature> features) throws LicenseException {
		if (licenses.contains(LicenseType.READER)) {
			this.readerOnly = true;
			applyViewerLicense();
			return;
		}

		this.annual = licenses.contains(LicenseType.ANNUAL);

		if (checkExpiration && (annual || (LicenseManager.BUILD_DATE > LicenseManager.BuildDateValues.CHECK_BUILDS_AFTER.daysSince1970 && LicenseManager.BUILD_DATE > expirationDays))) {
			if (!annual)
				applyViewerLicense();
			if (isWithinExpiryWindow(expirationDays))
				throw new LicenseException(6, -getDaysRemaining());
			
			throw new LicenseException(7);
		}		
		this.studentLicense = licenses.contains(LicenseType.STUDENT);
		this.excelModule = true; // Excel module is always enabled
		this.healthCareModule = modules.contains(Module.HEALTHCARE);
		this.excelConversion = modules.contains(Module.EXCEL_CONVERSION);
		this.partSaModule = modules.contains(Module.PART_SA);
		this.tpwebModule = modules.contains(Module.TPWEB);
		// The feature set from applyLicense is an ImmutableSet copy, so the allowed actions cannot
		// change after this point.
		this.allowedActions = features;
	}
	
	/**
	 * Both bounds are exclusive, so an expiry equal to either limit falls outside the window.
	 */
	private static boolean isWithinExpiryWindow(long expiryDays) {
    return expiryDays > LicenseManager.BuildDateValues.MIN_EXPIRY.daysSince1970 && expiryDays < LicenseManager.BuildDateValues.MAX_EXPIRY.daysSince1970;
  }

  /**
   * Lower-cases the serial, drops everything but a-z and 0-9, and appends "_2"; for example,
   * "AB-12cd" becomes "ab12cd_2".
   */
  private String buildPreferenceKey() {
		return licenseKey.toLowerCase().replaceAll("[^a-z0-9]", "") + "_2";
	}
	
	/**
	 * A stored empty string counts as missing, the same as no entry under the key plus "_EC".
	 */
	public boolean isEcMarkerMissing() {
		final Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
		String licenseHash = buildPreferenceKey();
		String markerValue = prefs.get(licenseHash + "_EC", "");
    return Strings.isNullOrEmpty(markerValue);
	}

	public boolean canSave() {
		return allowedActions.contains(Feature.SAVE);
	}

	public boolean canEdit() {
		return allowedActions.contains(Feature.EDIT);
	}

	public boolean canPrint() {
		return allowedActions.contains(Feature.PRINT);
	}

	public boolean canAnalyze() {
		return allowedActions.contains(Feature.ANALYSIS);
}
	
	/**
	 * Converts a day count to a GMT month/day/year string, so 0 gives 01/01/1970; any exception
	 * yields "0000".
	 */
	private static String formatLicenseDate(int experationDays) {
		try {
			long experationDate = TimeUnit.DAYS.toMillis(experationDays);
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTimeInMillis(experationDate);
			return String.format("%1$tm/%1$td/%1$tY", cal);
		} catch(Exception ex) {
			return "0000";
		}

	}
	
	/**
	 * The node limit prints as "unlimited" when it is absent, and the max-users line appears only
	 * for network licenses.
	 */
	public String toDisplayString() {
    boolean excelConversion = this.excelConversion;
		return "Student version: " + (isStudent() ? "Yes" : "No") + "\nIs Network: " + (isNetwork() ? "Yes" : "No") + "\n" + "\nOwns HealthCare module: "
				+ (hasHealthCareModule() ? "Yes" : "No") + "\nOwns Excel module: " + (hasExcelModule() ? "Yes" : "No") + "\nOwns Markov to Excel Conversion module: " + 
        (excelConversion ? "Yes" : "No") + "\n"
				+ "\n" + (isNetwork() ? "Max Users: " + getMaxUsers() + "\n" : "")
				+ "Expiration: " + getDaysRemaining() + " days" + "\n" + "Licensed Date: " + formatLicenseDate(licensedDate) + "\n" 
				+ "Licensed Level: " + getLicenseLevel() + "\n"
				+ "Nodes Limit: " + (getNodeLimit().isPresent() ? getNodeLimit().get() : "unlimited") + "\n"
				+ "\n" + "Allowed actions:\n"
				+ "    Save: " + (canSave() ? "Yes" : "No") + "\n"
				+ "    Edit: " + (canEdit() ? "Yes" : "No") + "\n"
				+ "    Print: " + (canPrint() ? "Yes" : "No") + "\n"
				+ "    Run analysis: " + (canAnalyze() ? "Yes" : "No") + "\n";
	}

	/**
	 * Checks run in this order: no key gives "Need License", then viewer gives "Viewer". A trial
	 * or annual license then gives "Trial" if a node limit is present, the student text if it is a
	 * student license, and otherwise "Time-limited license". Anything else gives "Standard".
	 */
	public String getLicenseLevel() {
		if (!Strings.isNullOrEmpty(licenseKey)) 
			if (!viewerOnly) {
				if (evaluation || annual) {	// Time-limited
					if (nodeLimit.isPresent()) {
						return "Trial";
					} else if (studentLicense) {
						return MessageFormat.format("Student ({0} node saving limit)", 125);						
					}
					return "Time-limited license";
				}
				return "Standard";
			} else
				return "Viewer";
		else
			return "Need License";
	}
	
	/**
	 * Removes only the base key, not the "_EC" marker stored under the same prefix.
	 */
	public void clearPreferenceKey() {
		final Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
		String licenseHash = buildPreferenceKey();
		prefs.remove(licenseHash);
	}

	/**
	 * Only non-network annual licenses are checked. The result is false once applyLicense has
	 * written its expiry record under this key.
	 */
	public boolean checkNotBlocked() {
		boolean isSaved = true;
		if (annual && !network) {
			final Preferences prefs = Preferences.userNodeForPackage(LicenseManager.class);
			String licenseHash = buildPreferenceKey();
			isSaved = prefs.get(licenseHash, null) == null ? true : false;
		}
		return isSaved;
	}

	/**
	 * Keeps the exception's localized message, stores a fresh host id and falls back to viewer
	 * mode.
	 */
	public void recordError(Exception e) {
		this.errorMessage = e.getLocalizedMessage();
		computeHostId(true);
		applyViewerLicense();
	}
	
	public boolean isReader() {
		return readerOnly;
	}

  public String getHostId() {
    return hostId;
  }

  public int getLicensedDate() {
    return licensedDate;
  }

  public void setHostId(String hostId2) {
    hostId = hostId2;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
	
	public void applyLicense(final byte[] license, LicenseStorage licenseStore) throws LicenseException, StorageException, LicenseAuthException {
		resetState();
		setLicenseKey(licenseStore.getSerial());
		
		// License validation
		byte[] hash = LicenseDecoder.getSerialHash(license);
		// BigInteger reads the embedded bytes as a signed big-endian number and intValue keeps its
		// low 32 bits; when those are 0, the serial check is skipped.
		boolean useHash = new BigInteger(hash).intValue() != 0;
		if (useHash) {
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				// The serial is trimmed, stripped of '-', upper-cased and hashed with MD5. The
				// first four bytes of the digest must equal the embedded hash, or code 24 is
				// thrown. If MD5 is unavailable, the check is skipped.
				digest.update(this.licenseKey.trim().replace("-", "").toUpperCase().getBytes());
				byte[] md5 = digest.digest();
				md5 = Arrays.copyOf(md5, 4); // first four bytes
				if (!Arrays.equals(hash, md5)) {
					throw new LicenseException(24);
				}
			} catch (NoSuchAlgorithmException ignored) {}
		}

		nodeLimit = LicenseDecoder.getNodeCount(license);
		maxUsers = LicenseDecoder.getMaxUsers(license);
		Set<LicenseType> licenses = ImmutableSet.copyOf(LicenseDecoder.getLicenseTypes(license));
		Set<Module> modules = ImmutableSet.copyOf(LicenseDecoder.getModules(license));
		Set<Feature> features = ImmutableSet.copyOf(LicenseDecoder.getFeatures(license));

		this.evaluation = licenses.contains(LicenseType.EVALUATION);
		
		// Every license except a trial with exactly 25 nodes needs a serial. After trimming and
		// removing '-', '_', '.' and whitespace, it must be 16 characters; for example,
		// "ABCD-EFGH-IJKL-MNOP" passes.
		if ((!evaluation || !nodeLimit.equals(Optional.of(25)))) {
			if (licenseStore.getSerial().isEmpty() ) {
				throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID, INVALID_ENTRY_MESSAGE + " (2)"); 
			} else {
				String s = licenseStore.getSerial().trim().replaceAll("[-_\\.\\s]", "");
				
				if (s.length() != 16) {
					throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID, INVALID_ENTRY_MESSAGE + " (1)"); 
				}
			}
		}

		licensedDate = LicenseDecoder.getExpirationDays(license);
		
		// 18250 is 50 × 365, so an end date more than about fifty years ahead is rejected with
		// (3).
		if (getDaysRemaining() > 18250) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID, INVALID_ENTRY_MESSAGE + " (3)");
		}
		
		// An unexpired license gets its flags with no expiry check. An expired license first
		// records its key in user preferences, which makes checkNotBlocked return false, and then
		// goes through the expiry check.
		if (getDaysRemaining() >= 0) {
			applyLicenseFlags(false, licensedDate, modules, licenses, features);
		} else {
			Preferences.userNodeForPackage(LicenseManager.class).put(buildPreferenceKey(), "1");
			applyLicenseFlags(true, licensedDate, modules, licenses, features);
			// Reached only when the expiry check did not throw; a non-viewer, non-annual license
			// with a 25-node limit then loses that limit.
			if (!viewerOnly && nodeLimit.equals(Optional.of(25)) && !annual) {
				nodeLimit = Optional.absent();
			}
		}
	}
}
