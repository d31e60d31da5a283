/*
 * Adapts the Feature enum to EnumSpec for the EnumSetCodec that LicenseLayout builds over
 * FEATURES_SEGMENT; indexOf reports each feature's declared number, and getSample supplies the
 * first constant.
 */
package com.dradalia.license.layout;

import com.dradalia.license.layout.model.Feature;
import com.dradalia.segment.type.EnumSpec;

/**
 * Enum to codec mapping for all License Features
 */
public final class FeatureCodec implements EnumSpec {

	private Feature[] features;

	@Override
	public final Enum getSample() {
		return Feature.values()[0];
	}

	@Override
	public final int indexOf(Enum val) {
		Feature feature = (Feature)val;
		return feature.getValue();
	}

	@Override
	public final Enum[] getConstants() {
		return new Feature[0];
	}

}
