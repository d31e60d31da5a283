/*
 * Adapts the LicenseType enum to EnumSpec for the EnumSetCodec over PROPERTIES_SEGMENT.
 */
package com.dradalia.license.layout;

import com.dradalia.license.layout.model.LicenseType;
import com.dradalia.segment.type.EnumSpec;

/**
 * Enum to Codec mapping for all License Types
 */
public final class LicenseTypeCodec implements EnumSpec {

	private LicenseType[] licenseTypes;

	@Override
	public final Enum getSample() {
		return LicenseType.values()[0];
	}

	/**
	 * Returns the declared number, not the ordinal: KILLED gives 16, not 5.
	 */
	@Override
	public final int indexOf(Enum val) {
		LicenseType licenseType = (LicenseType)val;
		return licenseType.getValue();
	}

	@Override
	public final Enum[] getConstants() {
		return new LicenseType[0];
	}

}
