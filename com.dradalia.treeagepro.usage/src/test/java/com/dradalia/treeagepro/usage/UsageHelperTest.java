package com.dradalia.treeagepro.usage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The feature gate of the usage recorder, for the int-coded callers and the enum-coded one
 * alike. Runs outside OSGi: the preference store is not reached before the gate. Storing and
 * reading back the counters needs the instance-scope preferences of a running framework (tested
 * in the runtime module).
 */
class UsageHelperTest {

	@AfterEach
	void allowAll() {
		UsageHelper.setUnsupportedUsageTypes();
	}

	@Test
	void unsupportedFeatureIsRefusedWhateverTheCallingForm() {
		UsageHelper.setUnsupportedUsageTypes(UsageHelper.UsageType.CALIBRATION, UsageHelper.UsageType.GLOBAL_MATRICES);

		assertEquals("The feature 'Global Matrices' is not supported",
				assertThrows(UnsupportedOperationException.class, () -> UsageHelper.setUsed(1)).getMessage());
		assertEquals("The feature 'Calibration' is not supported",
				assertThrows(UnsupportedOperationException.class, () -> UsageHelper.setUsage(UsageHelper.CalibrationUsage.USED)).getMessage());
		assertEquals("The feature 'Calibration' is not supported",
				assertThrows(UnsupportedOperationException.class, () -> UsageHelper.incrUsage(11)).getMessage());
	}
}
