package com.dradalia.treeagepro.license;

import com.google.common.base.Optional;
import com.dradalia.treeagepro.license.messages.LocalizedMessages;
import com.dradalia.treeagepro.license.online.AbstractLicenseStorage;
import com.dradalia.treeagepro.license.online.LicenseAuthException;
import com.dradalia.treeagepro.license.online.LicenseInfo;
import com.dradalia.treeagepro.license.online.LicenseStorageLogger;
import com.dradalia.treeagepro.license.online.LocalLicenseStorage;
import com.dradalia.treeagepro.license.online.NetworkLicenseStorage;
import com.dradalia.treeagepro.license.online.OnlineLicenseClient;
import com.dradalia.treeagepro.usage.UsageDataCollector;

import java.security.InvalidParameterException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.StorageException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages all aspects of License Checking for DradaLia Pro.
 * Singleton class.
 * 
 */
public final class LicenseManager {
	
	public static final String FILE_NAME = "tlic";
	/**
	 * Key indicating that TLS is running.
	 */
	public static final String TLS_RUNNING = "tlsRunning";

	
	/**
	 * Release build dates and expiry bounds, expressed as days since 1970-01-01 UTC.
	 */
	public enum BuildDateValues {

		/**
		 * Months are zero-based, so 0 is January and 6 is July.
		 */
		V2015_RELEASE_1(new GregorianCalendar(2015, 0, 1)),
		
		V2015_RELEASE_2(new GregorianCalendar(2015, 6, 1)),		
		
		V2016_RELEASE_1(new GregorianCalendar(2016, 0, 1)),
		
		V2016_RELEASE_2(new GregorianCalendar(2016, 6, 1)),		
		
		V2017_RELEASE_1(new GregorianCalendar(2017, 0, 1)),
		
		V2017_RELEASE_2(new GregorianCalendar(2017, 6, 1)),	
		
		V2018_RELEASE_1(new GregorianCalendar(2018, 0, 1)),
		
		V2018_RELEASE_2(new GregorianCalendar(2018, 6, 1)),	
		
		V2019_RELEASE_1(new GregorianCalendar(2019, 0, 1)),
		
		V2019_RELEASE_2(new GregorianCalendar(2019, 6, 1)),	
		
		V2020_RELEASE_1(new GregorianCalendar(2020, 0, 1)),
		
		V2020_RELEASE_2(new GregorianCalendar(2020, 6, 1)),	
		
		V2021_RELEASE_1(new GregorianCalendar(2021, 0, 1)),
		
		V2021_RELEASE_2(new GregorianCalendar(2021, 6, 1)),	
		
		V2022_RELEASE_1(new GregorianCalendar(2022, 0, 1)),
		
		V2022_RELEASE_2(new GregorianCalendar(2022, 6, 1)),	
		
		V2023_RELEASE_1(new GregorianCalendar(2023, 0, 1)),
		
		V2023_RELEASE_2(new GregorianCalendar(2023, 6, 1)),	
		
		V2024_RELEASE_1(new GregorianCalendar(2024, 0, 1)),
		
		V2024_RELEASE_2(new GregorianCalendar(2024, 6, 1)),	
		
		V2025_RELEASE_1(new GregorianCalendar(2025, 0, 1)),
		
		V2025_RELEASE_2(new GregorianCalendar(2025, 6, 1)),	
		
		V2026_RELEASE_1(new GregorianCalendar(2026, 0, 1)),
		
		V2026_RELEASE_2(new GregorianCalendar(2026, 6, 1)),

		
		
		/**
		 * Builds after this date are checked. Remember {@link Calendar#JANUARY} is 0
		 */
		CHECK_BUILDS_AFTER(new GregorianCalendar(2004, 11, 31)),
		/**
		 * Lower bound for an expiry, in days since 1970.
		 */
		MIN_EXPIRY(12000),
		/**
		 * Upper bound for an expiry, in days since 1970.
		 */
		MAX_EXPIRY(24106);
		
		/**
		 * Number of days since 1970-01-01 UTC.
		 */
		public final int daysSince1970;
	
		/**
		 * Constructs the values that specify other values used within the license process.
		 */
		private BuildDateValues(final Calendar ui_calendar) {
			
			// The zone must be set before the first getTimeInMillis call so the date fields are
			// read as midnight UTC. For example, 2015-01-01 gives 16436 days.
			ui_calendar.setTimeZone(TimeZone.getTimeZone("UTC")); //date values are given in UTC time.
			// toDays truncates, but midnight UTC always gives a whole day count.
			this.daysSince1970 = (int)TimeUnit.MILLISECONDS.toDays(ui_calendar.getTimeInMillis());
		}

		
		/**
		 * Constructs the values that specify other values used within the license process.
		 */
		private BuildDateValues(final int days) {
			// The value is stored as given, without any calendar or time zone conversion.
			this.daysSince1970 = days;
		}
	
	}
	
	
	/**
	 * This takes the latest release constant. V2026_RELEASE_2 is 2026-07-01 UTC, which is 20635
	 * days.
	 */
	public static final int BUILD_DATE = BuildDateValues.V2026_RELEASE_2.daysSince1970;
	
	/**
	 * Created lazily by getManager. destroy, killLicense, internetAuthorization and a non-transfer
	 * release set it back to null, so the next getManager builds a new manager.
	 */
	private static LicenseManager instance;

	/**
	 * @param which Integer key of the property being read.
	 * @param args Not used.
	 * @return The property identified by <code>which</code>. The actual type depends on which property is being retrieved.
	 * @throws InvalidParameterException If <code>which</code> is not a known key.
	 */
	public static <T>T get(final int which, final Object ... args) {
		
		// Every read goes through getCheckedState first, so an expired annual, trial or student
		// license is switched to a viewer license before any property is returned.
		final LicenseInfo license = getManager().getCheckedState();
		
		switch (which) {
			case 658336500: case 112277480: return (T)license.getHostId();
			case 468399980: return (T)license.getErrorMessage();
			case 77347073: case 643032386: return (T)Boolean.valueOf(isLicensed());
			case 149413550: return (T)Boolean.valueOf(isLicensed());
			case 107055336 : return (T)Boolean.valueOf(license.isViewer());
			case 93356822 : return (T)Boolean.valueOf(license.isReader());
			case 282399260: case 911346064: return (T)Boolean.valueOf(license.isNetwork());
			case 311796087: case 1007726876: return (T)Boolean.valueOf(license.isTrial());
			case 606753671: return (T)Integer.valueOf(license.getMaxUsers());
			case 950571098: case 876115867: return (T)Boolean.valueOf(license.isAnnual());
			case 569571640: case 949097902: return (T)Boolean.valueOf(license.isStudent());
			case 677095571: case 532489335: return (T)Integer.valueOf(license.getLicensedDate());
			
			case 492833477: return (T)Boolean.valueOf(license.canEdit());
			case 519796292: return (T)Boolean.valueOf(license.canPrint());
			case 654034075: return (T)Boolean.valueOf(license.canAnalyze());
			case 808475043: return (T)Boolean.valueOf(license.canSave());
			case 179275691: return (T)license.getLicenseLevel();
			case 363286073: case 403261053: return (T)license.getLicenseKey();
			case 260956561: return (T)license.getExpirationText();
			case 330481962: return (T)Integer.valueOf(license.getDaysRemaining());
			
			// instance is non-null here because getManager on the first line of this method
			// created it if it was missing.
			case 788428287 : return (T)Boolean.valueOf(isLicensed() && instance.licenseState.hasHealthCareModule());
			case 384349385 : return (T)Boolean.valueOf(isLicensed() && instance.licenseState.hasTpwebModule());
			
			case 496844354: {
				final LicenseManager manager = getManager();
				// && binds tighter than ||, so this reads as (option flag and missing marker) or
				// Excel conversion, and isLicensed gates both alternatives.
				return (T)Boolean.valueOf(isLicensed() && (manager.licenseState.hasOptionFlag() && manager.licenseState.isEcMarkerMissing() || manager.licenseState.hasExcelConversion()));
			}
			case 161233789: return (T)getLicenseLimit();
			case 1043119942: {
				// Computed once and kept in a static until destroy clears it. Later changes to the
				// license state do not change the returned value.
				if (cachedLimitOverride == null) {
					// The case for key 107055336 returns isViewer, so a viewer gets a limit of 1
					// instead of the license limit.
					if ((Boolean)get(107055336)) {
						cachedLimitOverride = Optional.of(1);
					} else {
						cachedLimitOverride = getLicenseLimit();
					}
				}
				
				return (T)cachedLimitOverride;
			}
			case 885226253 : return (T)Boolean.valueOf(license.hasExcelModule());
			case 593197712 : return (T)Boolean.valueOf(license.hasHealthCareModule());
		
			case 812797054 : return (T)license.getModulesList();
			// Any key not listed here throws rather than returning null.
			default: throw new InvalidParameterException();
		}
	}

	/**
	 * null means "not computed yet". Once computed, the value is an Optional that may be absent.
	 */
	private static Optional<Integer> cachedLimit = null;
	private static Optional<Integer> cachedLimitOverride = null; //so we don't need to do {@link #getLicenseLimit()} every time.
	
	
	private final LicenseInfo licenseState;
	private final AbstractLicenseStorage licenseStorage;
	
	/**
	 * Example: " AB12-CD34 " becomes "ab12cd34". A null serial throws NullPointerException.
	 */
	public static String normalizeSerial(String serialNumber){
		return serialNumber.trim().replace("-", "").toLowerCase();
	}
	
	/**
	 * licenseState must be built first, because network storage takes its host id. A non-null
	 * server name means network mode.
	 */
	private LicenseManager() {
		
		final String networkServerName = getNetworkServerName();
		final boolean isNetwork = networkServerName != null;
		licenseState = new LicenseInfo(isNetwork);
		licenseStorage = isNetwork ? new NetworkLicenseStorage(networkServerName, licenseState.getHostId()) : new LocalLicenseStorage();
	}
	
	/**
	 * Clears the singleton and both cached limits, so the next getManager reloads the license and
	 * recomputes the limits. The storage is not released here.
	 */
	public static void destroy() {
		instance = null;
		cachedLimit = null;
		cachedLimitOverride = null;
	}
	
	/**
	 * Begin (and possibly finish) the license loading and validation process by getting
	 * an instance of this class. Any errors encountered during the process can
	 * be queried by interrogating the singleton instance.
	 * 
	 * @return The instance of {@link LicenseManager}. Please note that this
	 *         does not guarantee that a license is available, only that
	 *         the license loading process was attempted.
	 */
	public static synchronized LicenseManager getManager() {
		
		// The instance is assigned before init runs. Because of that, a failed init is not retried
		// until destroy, and its exception is only logged. init records its license, storage and
		// auth errors in the state before throwing, so callers can still read them.
		if (instance == null) {
			instance = new LicenseManager();
			try {
				instance.init();
			} catch (final Exception e) {
				Logger logger = LoggerFactory.getLogger(LicenseManager.class);
				logger.error("", e);
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns the license state after switching an expired time-limited license to a viewer license.
	 * @return
	 */
	private LicenseInfo getCheckedState() {
		
		renewIfDue();
		return licenseState;
	}
	
	/**
	 * Viewers return at once, which makes repeated calls harmless. Only annual, trial and student
	 * licenses with negative days remaining are downgraded. Zero days remaining is still valid.
	 */
	private void renewIfDue() {
		
		if(licenseState.isViewer()){
			return;
		}
		if((!licenseState.isAnnual() && !licenseState.isTrial() && !licenseState.isStudent()) || licenseState.getDaysRemaining() >= 0 ) {
			return;
		}
		
		licenseState.applyViewerLicense();
		}
	
	/**
	 * Initializes our license from any recently saved config. If, during this
	 * process, the required information can obtained and decoded, it will be.
	 * @throws LicenseException if the license cannot be decoded.
	 */
	public final void init() throws LicenseException {
		LicenseStorageLogger.traceFailure();
		LicenseStorageLogger.logLocation("install location", Platform.getInstallLocation().getURL());
		LicenseStorageLogger.logLocation("workspace location", Platform.getInstanceLocation().getURL());
		try {
			final boolean restored = licenseStorage.load();
			
			// Only when load returns false are the stored keys decoded and validated. A true
			// result leads to the viewer license.
			if (!restored) {
				final byte[] ak = fetchLicenseBytes();
				
				// An auth failure here is recorded but not thrown, so validate still runs and can
				// schedule its check.
				try{
					licenseState.applyLicense(ak, licenseStorage);				
				} catch (LicenseAuthException le){
					licenseState.recordError(le);
				}

				validate();
				return;
			} else {
				licenseState.applyViewerLicense();
			}
		} catch (final LicenseAuthException e) {
			final LicenseException le = new LicenseException(e);
			licenseState.recordError(le);
			throw le;
		} catch (final StorageException e) {
			final LicenseException le = new LicenseException(e);
			licenseState.recordError(le);
			throw le;
		} catch (final LicenseException e) {
			licenseState.recordError(e);
			throw e;
		}
	}
	
	/**
	 * Reads the stored keys and decodes the activation key.
	 * @return
	 * @throws StorageException
	 * @throws LicenseAuthException
	 */
	private byte[] fetchLicenseBytes() throws StorageException, LicenseAuthException {
		// Read each key in this order before updating the state. A storage failure here leaves the
		// state untouched.
		final String hostId = licenseStorage.getSecondaryKey();
		final String activationKey = licenseStorage.getPrimaryKey();
		String motherboard = "";
		// The tertiary key is read only for local licenses. If reading it fails, the empty string
		// is used.
		try {
			if (!licenseState.isNetwork()) {
				motherboard = licenseStorage.getTertiaryKey();
			}
		} catch (final StorageException e) {
			//Intentionally empty
		}
		licenseState.setLicenseKey(licenseStorage.getSerial());
		licenseState.setHostId(hostId);
		licenseState.setErrorMessage(null);//remove any old error message since we are re-running the license.
		final OnlineLicenseClient client = new OnlineLicenseClient(hostId);
		OnlineLicenseClient.checkHardwareIds(motherboard);
		return client.decodeActivationKey(activationKey, (byte) 42);
		}

	/**
	 * Checks that the license is not blocked and, for a stored serial of a
	 * non-viewer license, schedules a background check of the license.
	 * 
	 * @throws LicenseAuthException
	 */
	public final void validate() throws LicenseAuthException, StorageException {
		// A blocked license stops here, before any serial lookup or background job.
		if (!licenseState.checkNotBlocked()) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.SERIAL_INVALID);
		}
			
		String s = licenseStorage.getSerial();

		// If the license is a viewer license or no serial is stored, the license
		// is not checked online.
		if (getCheckedState().isViewer() || s == null || s.isEmpty()) { 
			return;
		}

		// Checks the serial in the background; if it is not available, the stored
		// keys are removed and all registered notifiers are told.
		new Job("") {

			@Override
			protected final IStatus run(final IProgressMonitor monitor) {
				
				try {

					// An available serial ends the job with no change.
					if (OnlineLicenseClient.isLicenseAvailable(licenseStorage.getSerial())) {
						return Status.OK_STATUS;
					}

					// The keys are removed before any notifier is told, so notifiers see the
					// license already gone.
					licenseStorage.consumeKeys();
				
					IConfigurationElement[] configurationElements =
					     Platform.getExtensionRegistry().
						getConfigurationElementsFor("com.dradalia.treeagepro.license.notifier");
			
					for(IConfigurationElement element:configurationElements) {
						// Each notifier is created fresh from its extension. Elements whose class
						// is not an ILicenseNotifier are skipped.
						Object extension = element.createExecutableExtension("class");
						if(extension instanceof ILicenseNotifier) {
							   ((ILicenseNotifier)extension).notifyInvalid();
							}
						}
					} catch (final Exception e) {
							//Intentionally empty
					}
			
				return Status.OK_STATUS;
			}
		}.schedule();
	}
	
	/**
	 * Releases the license storage when the plug-in stops.
	 */
	static void shutdownStorage() {
		// Does nothing if no manager was ever created.
		if (instance != null) {
			LicenseStorageLogger.logSessionFinished();
			instance.licenseStorage.release();
		}
	}
	
	/**
	 * @return The network server name if TPNLS is active;
	 *         <code>null</code> otherwise.
	 */
	public static String getNetworkServerName() {
		return PluginActivator.getTpnlsHostName();
	}
	
	/**
	 * Usage is logged synchronously before the keys are consumed. The secondary key returned by
	 * consumeKeys is passed back after the singleton is dropped.
	 */
	public final String killLicense(final UsageDataCollector.UsageDataAction killAction) {
		UsageDataCollector dataCollector = new UsageDataCollector();
		dataCollector.logActionSync(killAction);
		String secondaryKey = licenseStorage.consumeKeys();
		destroy();
		logServerMessage(LocalizedMessages.lookup("LicenseManager.licenseKilled"));
		return secondaryKey;
	}

	
	/**
	 * Stores a serial number in the license storage and in the LicenseInfo object.
	 * 
	 * @param serialNumber
	 * @throws LicenseException
	 */
	public final void storeSerialNumber(final String serialNumber) throws LicenseException {
		// The in-memory key is set first. If storage then fails, the state keeps the new key while
		// storage does not.
		licenseState.setLicenseKey(serialNumber);
		try {
			licenseStorage.setSerial(serialNumber);
		} catch (final StorageException e) {
			throw new LicenseException(e);
		}
	}

	/**
	 * Enters an license number into the LicenseInfo object without actually
	 * storing it.
	 * 
	 * @param licenseKey
	 */
	public final void setLicenseNumber(String licenseKey) {
		licenseState.setLicenseKey(licenseKey);
	}

	/**
	 * Restores the licence number in the LicenseInfo object from the stored serial.
	 * 
	 */
	public final void resetLicenseNumber() throws LicenseException {
		try {
			licenseState.setLicenseKey(licenseStorage.getSerial());
		} catch (final StorageException e) {
			throw new LicenseException(e);
		}
	}
	
	/**
	 * Use manual authorization to obtain
	 * a license. Encapsulates all steps necessary to get to a point where a
	 * license can be used, including re-running the license initialization.
	 * 
	 * @param serialNumber
	 *            The serial number.
	 * @param manualKey
	 *            The manual activation key.
	 * @throws LicenseException
	 *             if the whole process fails.
	 */
	public final void unlockLicense(final String serialNumber, final String manualKey) throws LicenseException {
		// activateWithKey writes to storage, and init then re-reads it. If init throws, the
		// preference key is kept and no usage is logged.
		try {
			final OnlineLicenseClient client = new OnlineLicenseClient(serialNumber);
			client.activateWithKey(licenseStorage, licenseState.getLicenseKey(), manualKey);
		} catch (final LicenseAuthException e) {
			throw new LicenseException(e);
		}
		init();
		licenseState.clearPreferenceKey();
		UsageDataCollector dataCollector = new UsageDataCollector();
		dataCollector.logActionSync(UsageDataCollector.UsageDataAction.MANUAL_AUTHORIZATION);
		logServerMessage(LocalizedMessages.lookup("LicenseManager.licenseManuallyAuthorized"));
		}
	
	/**
	 * Use internet authorization to obtain a license.
	 * 
	 * @throws LicenseException
	 */
	public final void internetAuthorization() throws LicenseException {
		try {
			// The host id is computed fresh, not taken from the stored state.
			final String hostId = licenseState.computeHostId(false);
			final OnlineLicenseClient client = new OnlineLicenseClient(hostId);
			client.activateOnline(licenseStorage, licenseState.getLicenseKey());
			UsageDataCollector dataCollector = new UsageDataCollector();
			dataCollector.logActionSync(UsageDataCollector.UsageDataAction.INTERNET_AUTHORIZATION);
			logServerMessage(LocalizedMessages.lookup("LicenseManager.internetAuthComplete"));
			instance = null; // forces re-read of license
			licenseState.clearPreferenceKey();
		} catch (final LicenseAuthException e) {
			logServerMessage(LocalizedMessages.lookup("LicenseManager.internetAuthError") + e.getMessage());
			throw new LicenseException(e);
		}
	}
	
	/**
	 * Use internet authorization to transfer/release and remove a license.
	 * 
	 * @throws LicenseException
	 */
	public final void internetReleaseLicense(final boolean isTransfer) throws LicenseException {
		try {
			// Viewer and trial licenses cannot be released or transferred.
			if ((boolean)get(107055336) ||(boolean)get(311796087)) {
				throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.INET_AUTH_ERROR, "No valid license to release/transfer.");
			}
			final OnlineLicenseClient client = new OnlineLicenseClient(licenseState.getHostId());
			client.releaseLicense(licenseState.getLicenseKey(),isTransfer);
			// A transfer keeps the local keys. A release removes them and drops the singleton.
			if (!isTransfer) {
				licenseStorage.consumeKeys();
				LicenseManager.destroy();
			}
			logServerMessage(LocalizedMessages.lookup("LicenseManager.TransferOutInternetComplete"));
		} catch (final LicenseAuthException e) {
			logServerMessage(LocalizedMessages.lookup("LicenseManager.transferOutError") + e.getMessage());
			throw new LicenseException(e);
		}
	}

	/*
	 * Fetch serial number and other information when form is shown.
	 */
	public final void serialPreliminaries(final HashMap<String, String> fields) throws LicenseException {
		try {
			OnlineLicenseClient.fetchSerialPreliminaries(fields, licenseState.getLicenseKey());
		} catch (final LicenseAuthException e) {
			throw new LicenseException(e);
		}
	}
	
	/*
	 * Update user information.
	 */
	public final void setUserInfo(final String rawInfo) throws LicenseException {
		try {
			OnlineLicenseClient.setUserInfo(licenseState.getLicenseKey(), rawInfo);
		} catch (final LicenseAuthException e) {
			throw new LicenseException(e);
		}
	}
	
	/**
	 * @return the node limit corresponding to the active license
	 */
	private static Optional<Integer> getLicenseLimit() {
		
		// Viewers get 0. Students get 125 when the license gives no limit. Everyone else gets the
		// license value, which may be absent.
		if (cachedLimit == null) {
			
			final LicenseInfo license = getManager().getCheckedState();
			
			if ((Boolean)get(107055336)) {
				cachedLimit = Optional.of(0);
			} else if (license.isStudent()) {
				cachedLimit = license.getNodeLimit().or(Optional.of(125)); //students default to 125
			} else {
				cachedLimit = license.getNodeLimit();
			}
		}
		
		return cachedLimit;
	}
	
	/**
	 * Resets the cached node limit to absent.
	 */
	public final void resetSaveLimit() {
		// Setting absent, not null, makes getLicenseLimit return absent without recomputing until
		// destroy runs. cachedLimitOverride is left unchanged.
		cachedLimit = Optional.absent();
		
	}
	
	/**
	 * @return whether the licence holds the Excel module
	 */
	public static boolean isOwnsExcelModule() {
		return getManager().getCheckedState().hasExcelModule();
	}

	/**
	 * @return whether a licence with active maintenance, or an annual licence, is in use
	 */
	public static boolean isMaintainanceOrAnnualLicenseAvailable() {
		return isLicensed();
	}

	/**
	 * @return the licensed date as a version qualifier (yyyyMMdd): updates built up to it are offered
	 */
	public static String getLicenseTimestamp() {
		return LocalDate.ofEpochDay(getManager().getCheckedState().getLicensedDate()).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/**
	 * Works out whether or not a valid license is in use.
	 * 
	 * @return
	 */
	private static boolean isLicensed() {
		
		final LicenseInfo license = getManager().getCheckedState();
		
		// A non-viewer annual or trial license always counts as licensed here. Any other license
		// fails only when its days remaining are negative.
		if ((!license.isAnnual() && !license.isTrial() ) || license.isViewer()) {
			if (license.getDaysRemaining() < 0) {
				return false;
			}
		}
		
		return true;
	}

	
	/**
	 * Logs the message when running as the license server.
	 * 
	 * @param message
	 */
	private static void logServerMessage(final String message) {
		
		// Nothing is logged without a product, or when the application is not the license server
		// runner.
		final IProduct product = Platform.getProduct();
		if (product == null) {
			return;
		}
		final String app = product.getApplication();
		if (!app.equals("com.dradalia.treeagepro.license.server.runner")) {
			return;
		}
		
		final Logger log = LoggerFactory.getLogger(LicenseManager.class);
		log.info(message);
	}
	
	/**
	 * Check if this is a version of the license server.
	 * 
	 * @return true if it is.
	 */
 	public static boolean isTPNLS() {
		final IProduct product = Platform.getProduct();
		// The product check comes first, so a missing product returns false.
		if (product != null && product.getApplication().equals("com.dradalia.treeagepro.license.server.runner")) {
			return true;
		}
		return false;
	}
	
 	
 	/**
	 * @return String Detailed licence information not intended for client viewing.
	 */
 	public final String getLicenseDetails() {
 		return licenseState.toDisplayString();
 	}
}
