package com.dradalia.treeagepro.license.online;

import com.dradalia.id.GroupedId;
import com.dradalia.license.layout.codec.LicenseDecoder;
import com.dradalia.treeagepro.license.LicenseManagerError;
import com.dradalia.treeagepro.usage.UsageDataCollector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * Client of the online licence service at {@code <LS>/license/}, where {@code <LS>} is
 * {@code -Dcom.dradalia.LSLocation} when {@code -Dcom.dradalia.allowLSLocationOverride=true}.
 * Each request is a form POST to {@code <LS>/license/<operation>.asp}; the answer is one
 * {@code name=value} pair (URL-encoded value) a line, with {@code result=0} for success or the
 * negative {@link LicenseManagerError} number of the refusal, and optionally {@code message}.
 * <p>
 * Also decodes activation keys: a key is 40 bytes written as 80 hex digits (dashes and blanks
 * ignored), shuffled with the machine's host id as seed; {@link #decodeActivationKey} undoes the
 * shuffle to give the licence record of {@code LicenseLayout}.
 */
public final class OnlineLicenseClient {

	/** Record size of LicenseLayout. */
	private static final int RECORD_SIZE = 40;
	/** Key version that LicenseManager reads stored keys with. */
	private static final byte KEY_VERSION = 42;
	private static final int TIMEOUT_MS = 30000;

	private final String hostId;

	/**
	 * @param hostId the host id (site code) of this machine; seeds the activation key shuffle
	 */
	public OnlineLicenseClient(String hostId) {
		this.hostId = hostId == null ? "" : hostId;
	}

	private static String getServerUrl() {
		return Boolean.getBoolean("com.dradalia.allowLSLocationOverride")
				? System.getProperty("com.dradalia.LSLocation")
				: "https://licensing.example";
	}

	/**
	 * Checks that the hardware id stored at activation (empty when none was stored) is this
	 * machine's.
	 */
	public static void checkHardwareIds(String storedId) throws LicenseAuthException {
		if (storedId == null || storedId.isEmpty() || storedId.equals(GroupedId.generate())) {
			return;
		}
		new UsageDataCollector().logActionAsync(UsageDataCollector.UsageDataAction.HARDWARE_ID_FAILURE);
		throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID);
	}

	/**
	 * @return the licence record held by the key
	 * @throws LicenseAuthException if the key is not 80 hex digits or was not made for this host
	 *             and version
	 */
	public byte[] decodeActivationKey(String key, byte version) throws LicenseAuthException {
		byte[] data = parseKey(key);
		if (data == null || data.length != RECORD_SIZE) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID);
		}
		byte[] record = LicenseDecoder.permute(version, hostId.getBytes(StandardCharsets.UTF_8), data);
		if (record[1] != version) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID);
		}
		return record;
	}

	private static byte[] parseKey(String key) {
		if (key == null) {
			return null;
		}
		String digits = key.replaceAll("[-\\s]", "");
		if (digits.length() % 2 != 0 || !digits.matches("[0-9A-Fa-f]*")) {
			return null;
		}
		byte[] data = new byte[digits.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * Manual activation: stores the serial and a key obtained from the web site for this host id,
	 * after checking that the key decodes here. Nothing is sent.
	 */
	public void activateWithKey(LicenseStorage storage, String serial, String siteKey) throws LicenseAuthException {
		decodeActivationKey(siteKey, KEY_VERSION);
		store(storage, serial, siteKey.replaceAll("\\s", ""));
	}

	/**
	 * Internet activation: asks the service for the key of this serial and host id and stores it.
	 */
	public void activateOnline(LicenseStorage storage, String serial) throws LicenseAuthException {
		if (serial == null || serial.isEmpty()) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.SERIAL_INVALID);
		}
		Map<String, String> answer = post("activate", form("serial", serial, "siteCode", hostId));
		String key = answer.get("key");
		decodeActivationKey(key, KEY_VERSION);
		store(storage, serial, key.replaceAll("\\s", ""));
	}

	private void store(LicenseStorage storage, String serial, String key) throws LicenseAuthException {
		try {
			storage.setSerial(serial);
			storage.setPrimaryKey(key);
			storage.setSecondaryKey(hostId);
			storage.setTertiaryKey(GroupedId.generate());
		} catch (StorageException e) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.INET_AUTH_ERROR, e.getMessage());
		}
	}

	/**
	 * Releases (or, with transfer, moves out) the activation of the serial on this host.
	 */
	public void releaseLicense(String serial, boolean transfer) throws LicenseAuthException {
		post("release", form("serial", serial, "siteCode", hostId, "transfer", transfer ? "1" : "0"));
	}

	/**
	 * @return whether the service still holds the serial as valid
	 * @throws LicenseAuthException if the service cannot be asked
	 */
	public static boolean isLicenseAvailable(String serial) throws LicenseAuthException {
		try {
			post("available", form("serial", serial));
			return true;
		} catch (LicenseAuthException e) {
			if (e.getCode() == LicenseAuthException.AuthErrorCode.SERVER_REFUSED) {
				return false;
			}
			throw e;
		}
	}

	/**
	 * Puts the fields the service holds for the serial (e.g. {@code NeedUserInfo}) into the map.
	 */
	public static void fetchSerialPreliminaries(HashMap<String, String> fields, String serial) throws LicenseAuthException {
		Map<String, String> answer = post("prelim", form("serial", serial));
		answer.remove("result");
		answer.remove("message");
		fields.putAll(answer);
	}

	/**
	 * Registers the user of the serial.
	 *
	 * @param rawInfo the URL-encoded user form ({@code FirstName=..&LastName=..&...})
	 */
	public static void setUserInfo(String serial, String rawInfo) throws LicenseAuthException {
		post("userinfo", form("serial", serial) + "&" + rawInfo);
	}

	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/**
	 * @return the answer's fields when its result is 0
	 * @throws LicenseAuthException SERVER_REFUSED for any other result, INET_AUTH_ERROR when the
	 *             service cannot be reached or answers nothing usable
	 */
	private static Map<String, String> post(String operation, String body) throws LicenseAuthException {
		String text;
		try {
			HttpURLConnection connection = (HttpURLConnection) URI.create(getServerUrl() + "/license/" + operation + ".asp").toURL().openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				text = bytes.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.INET_AUTH_ERROR, e.toString());
		}
		Map<String, String> answer = new LinkedHashMap<>();
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				answer.put(line.substring(0, eq).trim(), URLDecoder.decode(line.substring(eq + 1).trim(), StandardCharsets.UTF_8));
			}
		}
		int result;
		try {
			result = Integer.parseInt(answer.get("result"));
		} catch (NumberFormatException e) {
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.INET_AUTH_ERROR, "no result from the licence service");
		}
		if (result != 0) {
			LicenseManagerError error = LicenseManagerError.getByErrorNum(result);
			throw new LicenseAuthException(LicenseAuthException.AuthErrorCode.SERVER_REFUSED,
					error != null ? error : LicenseManagerError.NO_AVAILABLE_LICENSE, answer.get("message"));
		}
		return answer;
	}
}
