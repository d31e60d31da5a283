/*
 * Gathers a snapshot of the installation, host, license state and feature-usage counters for one
 * action, and posts it as a URL-encoded form to the license server's usage endpoint. logActionSync
 * builds the map. It first retries records left by earlier failures through tryToSendLocalData,
 * then sends the new one. On a failed send it appends the record to a serialized, DES-encrypted
 * list in the configuration or log directory. Reading that file back goes through a
 * deserialization filter. USAGE_SENT is counted down at the end of logActionSync on both its
 * normal and -noUsageData paths, so other threads can wait for the first logged action.
 */
package com.dradalia.treeagepro.usage;

import com.google.common.base.Joiner;
import com.google.common.base.StandardSystemProperty;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.google.common.io.Files;
import com.google.common.primitives.UnsignedBytes;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.usage.UsageHelper.UsageType;

import io.atlassian.fugue.Option;

import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transmits usage data to license server.
 * 
 */
public final class UsageDataCollector {
	/**
	 * The server receives ordinal() + 1, not the name, so APPLICATION_STARTUP is sent as 1 and
	 * HARDWARE_ID_FAILURE as 9. Reordering or inserting constants changes the codes the server
	 * sees.
	 */
	public static enum UsageDataAction {
		APPLICATION_STARTUP,
		INTERNET_AUTHORIZATION,
		MANUAL_AUTHORIZATION,
		INTERNET_RELEASE,
		MANUAL_RELEASE,
		NO_LICENSE,
		DELETE_LICENSE,
		REPLACE_LICENSE,
		HARDWARE_ID_FAILURE
	}

	private static final Logger logger = LoggerFactory.getLogger(UsageDataCollector.class);

	/**
	 * Both findUsageDataFile and writeUsageData use this name, in the configuration directory
	 * first and then in the log file's directory.
	 */
	public static final String USAGEDATA_FILE_NAME = "errorl.log";
	public static final String JOB_NAME = "Data Collection";

	/**
	 * Opened once the first logged action has been sent or stored (or skipped by -noUsageData).
	 */
	public static final CountDownLatch USAGE_SENT = new CountDownLatch(1);

	// the list and the map read their elements into arrays, which the filter checks by element type (Object, Map$Entry)
	private static final ObjectInputFilter USAGE_DATA_FILTER = ObjectInputFilter.Config.createFilter(
			"java.util.ArrayList;java.util.HashMap;java.lang.Object;java.util.Map$Entry;java.lang.String;java.lang.Integer;java.lang.Long;java.lang.Number;!*");
	
	/**
	 * The override applies only when the allow property is the string "true" (Boolean.getBoolean).
	 * Otherwise the fixed server address is used.
	 */
	private static String getServerUrl() {
		return Boolean.getBoolean("com.dradalia.allowLSLocationOverride")
				? System.getProperty("com.dradalia.LSLocation")
				: "https://licensing.example";
	}

	/**
	 * Sent as the "excel" field. It stays an empty string until setExcellVersion is called.
	 */
	private String excelVersion = "";

	/**
	 * Sets the Excel version reported with the usage data.
	 *
	 * @param version
	 *            Excel version
	 */
	public void setExcellVersion(String version) {
		this.excelVersion = version;
	}

	/**
	 * Schedules a job that logs the given action.
	 * 
	 * @param action
	 *            action to log
	 */
	public void logActionAsync(UsageDataAction action) {
		// The job only delegates to logActionSync, so the network calls and the file I/O run off
		// the caller's thread.
		Job usageDataCollector = new Job(JOB_NAME) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				logActionSync(action);
				return Status.OK_STATUS;
			}
		};
		usageDataCollector.schedule();
	}

	/**
	 * Runs its steps in a fixed order: stored records are sent first, then the new record is
	 * built, then sent or stored. Every exception from sendUsageData is caught here, but
	 * exceptions raised while building the map are not.
	 */
	public void logActionSync(UsageDataAction action) {
		// Let's check for command line option "-noUsageData" and do not send usage data if it
		// present
		tryToSendLocalData();
		// tryToSendLocalData also checks this flag itself, so with -noUsageData nothing is sent
		// and nothing is stored.
		for (String s : Platform.getCommandLineArgs())
			if (s.equals("-noUsageData")) {
				USAGE_SENT.countDown();
				return; // ignoring collecting usage data if "noUsageData" parameter is set
			}

		String uniqueIdentifier = (String) LicenseManager.get(403261053);
		String serverServiceLicense = ((boolean) LicenseManager.get(911346064)) ? "1" : "0";
		// "authorized" is "1" only when an identifier is present and that license flag is false.
		// It is computed before the identifier is replaced with "TRIAL" below.
		String authorized = uniqueIdentifier != null && !uniqueIdentifier.isEmpty()
				&& !(boolean) LicenseManager.get(1007726876) ? "1" : "0";
		if (uniqueIdentifier == null || uniqueIdentifier.isEmpty()) {
			uniqueIdentifier = "TRIAL";
		}

		String username, clientIP;
		try {
			// The host name is reported as "computerName". If local host lookup fails, both fields
			// become "Unknown" instead of aborting the record.
			InetAddress ip = InetAddress.getLocalHost();
			username = ip.getHostName();
			clientIP = ip.getHostAddress();
		} catch (UnknownHostException e) {
			username = "Unknown";
			clientIP = "Unknown";
		}
		String workspace = Platform.getInstanceLocation().getURL().getPath();
		String installation = Platform.getInstallLocation().getURL().getPath();
		// Each backslash is doubled, so a path like C:\ws becomes C:\\ws in the sent value.
		workspace = new File(workspace).getAbsolutePath().replace("\\", "\\\\");
		installation = new File(installation).getAbsolutePath().replace("\\", "\\\\");
		String resolution = null;
		// Resolution stays null when headless or in the server product. sendUsageData drops null
		// values, so that field is then omitted.
		if (!GraphicsEnvironment.isHeadless() && !"com.dradalia.treeagepro.license.server.product".equals(Platform.getProduct().getId())) {
			DisplayMode displayMode = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDisplayMode();
			resolution = new StringBuilder().append(displayMode.getWidth()).append("x").append(displayMode.getHeight())
					.toString();
		}

		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("serial", uniqueIdentifier);
		dataMap.put("computerName", username);
		dataMap.put("localIP", clientIP);
		dataMap.put("buildID", Platform.getProduct().getDefiningBundle().getVersion().toString());
		dataMap.put("action", action.ordinal() + 1);
		dataMap.put("javaVersion", StandardSystemProperty.JAVA_VERSION.value());
		dataMap.put("javaarch", StandardSystemProperty.OS_ARCH.value());
		dataMap.put("excel", excelVersion);
		dataMap.put("workspace", workspace);
		dataMap.put("installation", installation);
		dataMap.put("networkUsed", serverServiceLicense);
		dataMap.put("resolution", resolution);
		dataMap.put("authorized", authorized);
		// Seconds since the epoch, e.g. 1,700,000,000,000 ms becomes "1700000000".
		dataMap.put("usertime", String.valueOf(new java.util.Date().getTime() / 1000));
		dataMap.put("productType", System.getProperty("com.dradalia.product.type"));
		// Option is iterable, so this loop puts "xmx" at most once and skips it when no -Xmx
		// argument exists.
		for (String xmx : getXmxSetting()) {
			dataMap.put("xmx", xmx);
		}
		addOsInfo(dataMap);
		dataMap.put("systemInfo", getNetworkInfo());
		dataMap.put("objects", getLicenseSignatureReport());
		dataMap.put("perpetual", (boolean) LicenseManager.get(1007726876) || (boolean) LicenseManager.get(876115867) || (boolean) LicenseManager.get(949097902) ? "0" : "1");
		// The value is a day count converted to seconds, e.g. 30 days gives 2,592,000.
		dataMap.put("dateExpiration", TimeUnit.DAYS.toSeconds((int) LicenseManager.get(532489335)));
		dataMap.put("desUsage", UsageHelper.getUsage(UsageType.DES));
		dataMap.put("pythonUsage", UsageHelper.getUsage(UsageType.PYTHON));
		dataMap.put("globalUsage", UsageHelper.getUsage(UsageType.GLOBAL_MATRICES));
		dataMap.put("microsimUsage", UsageHelper.getUsage(UsageType.MICROSIM));
		dataMap.put("xmxUsage", UsageHelper.getUsage(UsageType.XMX));
		dataMap.put("excelAddInUsage", UsageHelper.getUsage(UsageType.EXCEL_ADDIN));
		dataMap.put("timeReportsUsage", UsageHelper.getUsage(UsageType.TIME_REPORTS));
		dataMap.put("wccReportUsage", UsageHelper.getUsage(UsageType.WCC_REPORT));
		dataMap.put("markovToExcelUsage", UsageHelper.getUsage(UsageType.MARKOV_TO_EXCEL));
		dataMap.put("entryNodeUsage", UsageHelper.getUsage(UsageType.ENTRY_NODE));
		dataMap.put("stopNodeUsage", UsageHelper.getUsage(UsageType.STOP_NODE));
		dataMap.put("partSAUsage", UsageHelper.getUsage(UsageType.PARTSA));
		dataMap.put("exportResultsToExcelUsage", UsageHelper.getUsage(UsageType.EXPORT_RESULTS_TO_EXCEL));
		dataMap.put("assistantUsage", UsageHelper.getUsage(UsageType.ASSISTANT));
		dataMap.put("calibrationUsage", UsageHelper.getUsage(UsageType.CALIBRATION));
		dataMap.put("priceThresholdUsage", UsageHelper.getUsage(UsageType.PRICE_THRESHOLD));
		dataMap.put("bilinksUsage", UsageHelper.getUsage(UsageType.BILINKS));
		dataMap.put("budgetImpactUsage", UsageHelper.getUsage(UsageType.BUDGET_IMPACT));
		// Called only after every getUsage value above has been copied into the map.
		UsageHelper.initAllUsages();
		try {
			// Any failure, including a non-success HTTP reply that makes reading the response
			// throw, moves the record to the local file.
			sendUsageData(dataMap);
		} catch (Exception e) {
			logger.error("", e);
			storeUsageDataLocally(dataMap);
		}
		USAGE_SENT.countDown();
	}

	/**
	 * Starts from the os.name and os.version properties. Only on Windows does it refine them from
	 * the output of the ver command; any failure there keeps the property values.
	 */
	private static void addOsInfo(Map<String, Object> dataMap) {
		String productName = StandardSystemProperty.OS_NAME.value();
		String productVersion = StandardSystemProperty.OS_VERSION.value();
		if (productName.contains("Windows")) {
			try {
				Process process = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "ver" });
				// Waits for ver to exit before reading all of its output in one call.
				process.waitFor();
				String result = new String(process.getInputStream().readAllBytes()).strip();
				// Group 1 is major.minor and group 2 is the optional ".build". For "[Version
				// 10.0.22631.2861]", group 1 is "10.0" and group 2 is ".22631".
				Matcher matcher = Pattern.compile("\\[Version (\\d+\\.\\d+)(\\.\\d+)?").matcher(result);
				Map<String, String> knownVersions = Map.of("6.3", "8.1", "6.4", "10", "10.0", "10");
				if (matcher.find()) {
					String verString = matcher.group(1);
					if (knownVersions.containsKey(verString)) {
						String subVersionString = matcher.group(2);
						// Builds from 22000 up are reported as Windows 11. "10.0" with ".19045"
						// gives "Windows 10" and version "10.0". "6.3" gives "Windows 8.1" and
						// "6.3".
						if (subVersionString != null && Integer.parseInt(subVersionString.substring(1)) >= 22000) {
							productName = "Windows 11";
							productVersion = "11.0";
						} else {
							productName = "Windows " + knownVersions.get(verString);
							productVersion = verString;
						}
					} else {
						// An unmapped major.minor keeps the os.name property but replaces the
						// version, e.g. "6.1".
						productVersion = verString;
					}
				}
			} catch (Exception e) {
				// Silently ignoring the error
			}
		}
		dataMap.put("osname", productName);
		dataMap.put("osversion", productVersion);
	}

	/**
	 * Returns the text after the first -Xmx JVM argument, e.g. "-Xmx4g" gives "4g".
	 */
	private static Option<String> getXmxSetting() {
		for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
			if (arg.startsWith("-Xmx")) {
				return Option.some(arg.substring("-Xmx".length()));
			}
		}
		return Option.none();
	}

	/**
	 * Produces one block per non-loopback interface that has at least one address. Each block
	 * holds the display name, the MAC if any, and every IPv4/IPv6 address.
	 */
	private static String getNetworkInfo() {
		try {
			List<String> results = Lists.newArrayList();
			Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaceEnumeration.hasMoreElements()) {
				StringBuilder sb = new StringBuilder();
				NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				if (addresses.hasMoreElements() && !networkInterface.isLoopback()) {
					sb.append(networkInterface.getDisplayName() + ":\n");
					if (networkInterface.getHardwareAddress() != null) {
						sb.append("\tHardware address: ").append(formatHardwareAddress(networkInterface)).append("\n");
					}
					while (addresses.hasMoreElements()) {
						final InetAddress address = addresses.nextElement();
						if (address instanceof Inet4Address) {
							sb.append("\tIPv4 address: ").append(address.getHostAddress()).append("\n");
						} else if (address instanceof Inet6Address) {
							sb.append("\tIPv6 address: ").append(formatIpv6Address((Inet6Address) address)).append("\n");
						}
					}
					results.add(sb.toString());
				}
			}
			String result = Joiner.on("\n").join(results);
			// Truncates to 1024 characters, so three 400-character blocks (1202 with separators)
			// are cut mid-block.
			result = result.substring(0, Math.min(result.length(), 1024));
			return result;
		} catch (Exception e) {
			logger.error("", e);
			// Any exception, such as a failing interface query, yields an empty string rather than
			// a partial list.
			return "";
		}
	}

	/**
	 * One problem found in the license jar. size and crc come from the jar entry and may be -1
	 * when unknown.
	 */
	private static class FileEntry {
		String name;
		long size;
		long crc;
		String reason;

		private FileEntry(String name, long size, long crc, String reason) {
			this.name = name;
			this.size = size;
			this.crc = crc;
			this.reason = reason;
		}
	}

	/**
	 * Opens the first plugins entry whose name contains "license_" as a verifying jar and checks
	 * every non-directory entry's signer. It reports up to 10 problems as a bracketed list of
	 * quoted records.
	 */
	private static String getLicenseSignatureReport() {
		if (Platform.inDevelopmentMode()) {
			return "[]"; // Not interested
		}
		List<FileEntry> entries = new ArrayList<>();

		try {
			// If no such file exists, the index or listing throws, the outer catch logs it, and
			// the method returns "[]".
			File licenseFile = new File(Platform.getInstallLocation().getURL().getFile() + "/plugins/")
					.listFiles(file -> file.getName().contains("license_"))[0];
			try (JarFile packedLicense = new JarFile(licenseFile, true)) {
				for (JarEntry file : packedLicense.stream().toList()) {
					if (!file.isDirectory()) {
						String errorMsg = "";
						try {
							// Reading the whole entry makes the jar verify its signature
							packedLicense.getInputStream(file).skip(Integer.MAX_VALUE);

							if (file.getCertificates() == null || file.getCertificates().length == 0) {
								// Unsigned signature files themselves (.RSA, .SF under META-INF)
								// are expected and are not reported.
								if (!file.getName().matches("META-INF/.*?\\.(RSA|SF)")) {
									errorMsg = "not signed";
								}
							} else {
								Certificate cert = file.getCertificates()[0];
								PublicKey publicKey = cert.getPublicKey();
								// longValue() keeps only the low 64 bits of the modulus, which are
								// compared to a fixed constant.
								if (!(publicKey instanceof RSAPublicKey)
										|| ((RSAPublicKey) publicKey).getModulus().longValue() != 833625891372785461L) {
									errorMsg = "wrong cert";
								}
							}
						} catch (SecurityException e) {
							// A SecurityException from the verifying jar while reading an entry
							// means its content does not match the signature.
							errorMsg = "damaged";
						} catch (Exception e) {
							logger.error("", e);
						}
						// Other exceptions are logged but leave errorMsg empty, so that entry is
						// not reported.
						if (!errorMsg.isEmpty()) {
							entries.add(new FileEntry(file.getName(), file.getSize(), file.getCrc(), errorMsg));
						}
					}
				}
			} catch (Exception e) {
				logger.error("", e);
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		try {
			// Reversed ordering puts "damaged" entries first and then larger sizes first. For
			// example, damaged/10 bytes, wrong cert/500, and not signed/20 come out in that order.
			return entries.stream()
					.sorted(Comparator.comparing((FileEntry fileEntry) -> fileEntry.reason.equals("damaged")).thenComparing((fileEntry) -> fileEntry.size)
							.reversed())
					.limit(10).map(fileEntry -> String.format("{'name'='%s','len'='%d','crc'='%d','reason'='%s'}", fileEntry.name, fileEntry.size, fileEntry.crc, fileEntry.reason))
					.collect(Collectors.joining(",", "[", "]"));
		} catch (Exception e) {
			logger.error("", e);
		}
		return "[]";
	}

	/**
	 * Bytes are written in hex without zero padding and joined with "-", e.g. {0x00, 0x1A} gives
	 * "0-1a".
	 */
	private static String formatHardwareAddress(NetworkInterface networkInterface) throws SocketException {
		byte[] address = networkInterface.getHardwareAddress();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < address.length; i++) {
			sb.append(UnsignedBytes.toString(address[i], 16));
			if (i < address.length - 1) {
				sb.append("-");
			}
		}
		return sb.toString();
	}

	/**
	 * Writes all eight 16-bit groups in hex without leading zeros or "::" compression, and drops
	 * any scope suffix. For example, 2001:0db8:0:...:1 becomes "2001:db8:0:0:0:0:0:1".
	 */
	private static String formatIpv6Address(Inet6Address address) {
		byte[] ipAddr = address.getAddress();
		int size = 16;
		int wordNum = 2;
		StringBuilder builder = new StringBuilder(39);
		for (int i = 0; i < size / wordNum; i++) {
			// Combines byte 2i as the high half and byte 2i+1 as the low half. The masks undo sign
			// extension, so bytes 0x00, 0x0a give "a".
			builder.append(Integer.toHexString(((ipAddr[i << 1] << 8) & 0xff00) | (ipAddr[(i << 1) + 1] & 0xff)));
			if (i < size / wordNum - 1) {
				builder.append(":");
			}
		}
		return builder.toString();
	}

	private static void sendUsageData(Map<String, Object> data) throws Exception {
		URL url = new URL(getServerUrl() + "/usagedata/dataCollect.asp");

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		// Only values are URL-encoded. Keys are used as written, and entries with null values are
		// left out.
		String dataToTransfer = data.entrySet().stream().filter(entry -> entry.getValue() != null)
				.map(entry -> {
					try {
						return entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), StandardCharsets.UTF_8.name());
					} catch (UnsupportedEncodingException e) {
						throw new RuntimeException(e);
					}
				})
				.collect(Collectors.joining("&"));

		try (OutputStream out = connection.getOutputStream(); OutputStreamWriter writer = new OutputStreamWriter(out)) {
			writer.write(dataToTransfer);
		}
		// this line of code is necessary to actually send request
		try (InputStream in = connection.getInputStream();
				InputStreamReader reader = new InputStreamReader(connection.getInputStream())) {
			// Reading the response completes the request. A non-success status makes
			// getInputStream throw, which the caller treats as a failed send.
			CharStreams.readLines(reader);
		}
	}

	/**
	 * Keeps a rolling file of pending records. An unreadable or missing file is replaced by one
	 * holding only this record.
	 */
	private static void storeUsageDataLocally(Map<String, Object> data) {
		// Marks the record as coming from the file. The key stays in the map and is sent when the
		// record is retried.
		data.put("fileload", "1");
		File usageDataFile = findUsageDataFile();
		List<Map<String, Object>> usageData;
		if (usageDataFile != null) {
			usageData = readUsageData(usageDataFile);
			// limit number of records
			while (usageData.size() > 10) {
				// Drops the oldest records until 10 remain, then adds the new one, so the file
				// holds at most 11. For example, 14 stored records become 10 old plus 1 new.
				usageData.remove(0);
			}
		} else {
			usageData = Lists.newArrayList();
		}
		usageData.add(data);
		writeUsageData(usageData);
	}

	/**
	 * Any failure returns an empty list: a missing cipher, a wrong key, a corrupt stream, or a
	 * class the filter rejects.
	 */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> readUsageData(File usageDataFile) {
		try (ObjectInputStream stream = new ObjectInputStream(new CipherInputStream(new FileInputStream(usageDataFile),
				createCipher(Cipher.DECRYPT_MODE)))) {
			stream.setObjectInputFilter(USAGE_DATA_FILTER);
			return (List<Map<String, Object>>) stream.readObject();
		} catch (Exception e) {
			return Lists.newArrayList();
		}
	}

	/**
	 * Tries to find a usage data file in configuration directory first, and
	 * as fallback uses the log directory.
	 *
	 * @return usage data file or null if all searches fail
	 */
	public static File findUsageDataFile() {
		// Searches the same two locations, in the same order, that writeUsageData writes to.
		File configurationDir = getConfigurationDir();
		if (configurationDir != null) {
			File locationErrorFile = new File(configurationDir, USAGEDATA_FILE_NAME);
			if (locationErrorFile.isFile()) {
				return locationErrorFile;
			}
		}

		// The log file location's parent directory is usually the workspace metadata directory.
		File logDir = new File(Platform.getLogFileLocation().removeLastSegments(1).toFile(), USAGEDATA_FILE_NAME);
		if (logDir.isFile()) {
			return logDir;
		}
		return null;
	}
	
	private static File getConfigurationDir() {
		// Returns null when there is no install location or it has no "configuration" directory,
		// which sends both lookups and writes to the log directory.
		URL url = Platform.getInstallLocation().getURL();
		if (url == null) {
			return null;
		}

		File configurationDir = new File(url.getFile(), "configuration");
		if (configurationDir.isDirectory()) {
			return configurationDir;
		}
		return null;
	}

	/**
	 * Encrypts the whole list into memory first, so a serialization failure writes nothing and
	 * leaves any old file unchanged.
	 */
	private static void writeUsageData(List<Map<String, Object>> usageData) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		try (ObjectOutputStream objectStream = new ObjectOutputStream(
				new CipherOutputStream(byteStream, createCipher(Cipher.ENCRYPT_MODE)))) {
			objectStream.writeObject(usageData);
		} catch (Exception e) {
			logger.error("", e);
			return;
		}
		byte[] bytes = byteStream.toByteArray();
		// The configuration directory is preferred. The log directory is tried only when that
		// directory is absent or the write throws.
		File configurationDir = getConfigurationDir();
		if (configurationDir != null) {
			try {
				Files.write(bytes, new File(configurationDir, USAGEDATA_FILE_NAME));
				return;
			} catch (Exception e) {
				logger.error("", e);
			}
		}
		try {
			Files.write(bytes,
					new File(Platform.getLogFileLocation().removeLastSegments(1).toFile(), USAGEDATA_FILE_NAME));
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	/**
	 * Sends the usage records stored locally by earlier failed uploads; deletes the file once all are sent. Sends
	 * nothing when the program was started with "-noUsageData".
	 */
	public static void tryToSendLocalData() {
		// Returns early under -noUsageData, so no stored record is sent and the file is left in
		// place.
		for (String s : Platform.getCommandLineArgs())
			if (s.equals("-noUsageData"))
				return;
		File locationErrorLog = findUsageDataFile();

		if (locationErrorLog != null) {
			try {
				// An exception from any send stops the loop and keeps the file, so all of its
				// records are tried again on the next call.
				List<Map<String, Object>> usageData = readUsageData(locationErrorLog);
				for (Map<String, Object> usageInfo : usageData) {
					sendUsageData(usageInfo);
				}
				// All data sent successfully, so delete the file.
				locationErrorLog.delete();
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	}

	/**
	 * Builds a new DES cipher on each call. Encrypting and decrypting both derive the same key
	 * from the same seed. If any step throws, the method returns null.
	 */
	private static Cipher createCipher(int mode) {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("DES");
			KeyGenerator keyGenerator = KeyGenerator.getInstance("DES");
			// a seeded SHA1PRNG gives the same key every time, so the file written earlier can be read back (the
			// platform's default generator would mix in fresh entropy)
			SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			secureRandom.setSeed("TP-2015".getBytes());
			keyGenerator.init(secureRandom);
			Key simpleKey = keyGenerator.generateKey();
			cipher.init(mode, simpleKey, secureRandom);
		} catch (Exception e) {
			logger.error("", e);
		}
		return cipher;
	}
}
