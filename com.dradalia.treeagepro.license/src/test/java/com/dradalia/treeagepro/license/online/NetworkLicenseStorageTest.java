package com.dradalia.treeagepro.license.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.id.GroupedId;
import com.dradalia.stubs.licenseservices.NetworkLicenseServerStandIn;
import com.dradalia.treeagepro.license.LicenseException;

import org.junit.jupiter.api.Test;

/**
 * The network licence client (RMI, port 11099) against the network licence server stand-in on
 * this machine: the tpnls setting names "localhost".
 */
class NetworkLicenseStorageTest {

	@Test
	void networkServerRefusesTheToken() throws Exception {
		try (NetworkLicenseServerStandIn server = new NetworkLicenseServerStandIn()) {
			NetworkLicenseStorage storage = new NetworkLicenseStorage("localhost", GroupedId.generate());
			try {
				LicenseException e = assertThrows(LicenseException.class, storage::load);
				assertEquals(LicenseException.TPNLS_NOAUTH, e.getCode());
				// A count of one shows load stops after the first refused request.
				assertEquals(1, server.calls().size());
				assertTrue(server.calls().get(0).startsWith("getLicense("), server.calls().toString());
			} finally {
				storage.release();
			}
		}
	}
}
