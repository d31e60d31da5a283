package com.dradalia.treeagepro.license.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.id.GroupedId;
import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;
import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManagerError;

import java.util.HashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The online licence client against the licence service stand-in (which knows no serial), reached
 * through the program's LSLocation override.
 */
class OnlineLicenseClientTest {

	private static final String SERIAL = "abcd1234efgh5678";

	private static LicenseServiceStandIn service;

	@BeforeAll
	static void startService() throws Exception {
		service = new LicenseServiceStandIn(0);
		// getServerUrl reads both properties on every post, so they apply to each later request.
		System.setProperty("com.dradalia.allowLSLocationOverride", "true");
		System.setProperty("com.dradalia.LSLocation", service.url());
	}

	@AfterAll
	static void stopService() {
		service.close();
		// Clearing them sends later code in the same JVM back to the default service address.
		System.clearProperty("com.dradalia.allowLSLocationOverride");
		System.clearProperty("com.dradalia.LSLocation");
	}

	/**
	 * An unknown serial must come back as a refusal carrying ERROR_INVALID_SERIAL, and its message
	 * must pass unchanged through LicenseException.
	 */
	private static void assertRefused(LicenseAuthException e) {
		assertEquals(LicenseAuthException.AuthErrorCode.SERVER_REFUSED, e.getCode());
		assertEquals(LicenseManagerError.ERROR_INVALID_SERIAL, e.getManagerError());
		// what LicenseManager reports to the dialogs
		assertEquals(e.getMessage(), new LicenseException(e).getLocalizedMessage());
	}

	@Test
	void internetActivationReleaseAndPreliminariesAreRefused() {
		String hostId = GroupedId.generate();
		OnlineLicenseClient client = new OnlineLicenseClient(hostId);
		int before = service.requests().size();

		assertRefused(assertThrows(LicenseAuthException.class, () -> client.activateOnline(new LocalLicenseStorage(), SERIAL)));
		assertRefused(assertThrows(LicenseAuthException.class, () -> client.releaseLicense(SERIAL, true)));
		HashMap<String, String> fields = new HashMap<>();
		assertRefused(assertThrows(LicenseAuthException.class, () -> OnlineLicenseClient.fetchSerialPreliminaries(fields, SERIAL)));
		// post throws before putAll, so a refusal leaves the caller's map untouched.
		assertTrue(fields.isEmpty());

		var requests = service.requests().subList(before, service.requests().size());
		assertEquals(3, requests.size());
		assertEquals("/license/activate.asp", requests.get(0).path());
		assertEquals(SERIAL, requests.get(0).form().get("serial"));
		assertEquals(hostId, requests.get(0).form().get("siteCode"));
		assertEquals("/license/release.asp", requests.get(1).path());
		// form encodes transfer=true as "1".
		assertEquals("1", requests.get(1).form().get("transfer"));
		assertEquals("/license/prelim.asp", requests.get(2).path());
	}

	@Test
	void malformedManualKeyIsRefusedBeforeAnyServerIsAsked() {
		int before = service.requests().size();
		// Letters such as "n" and "t" fail parseKey's hex check, so decodeActivationKey throws
		// before store or post runs, and the request count stays the same.
		LicenseAuthException e = assertThrows(LicenseAuthException.class,
				() -> new OnlineLicenseClient(GroupedId.generate()).activateWithKey(new LocalLicenseStorage(), SERIAL, "1234-5678-not-a-site-key"));
		assertEquals(LicenseAuthException.AuthErrorCode.ACTIVATION_KEY_INVALID, e.getCode());
		assertEquals(before, service.requests().size());
	}

	@Test
	void unreachableServiceIsNoRefusal() throws Exception {
		// the background validity check must not take an unreachable service for a refused serial
		try (LicenseServiceStandIn down = new LicenseServiceStandIn(0)) {
			System.setProperty("com.dradalia.LSLocation", down.url());
		}
		try {
			LicenseAuthException e = assertThrows(LicenseAuthException.class, () -> OnlineLicenseClient.isLicenseAvailable(SERIAL));
			assertEquals(LicenseAuthException.AuthErrorCode.INET_AUTH_ERROR, e.getCode());
		} finally {
			System.setProperty("com.dradalia.LSLocation", service.url());
		}
	}
}
