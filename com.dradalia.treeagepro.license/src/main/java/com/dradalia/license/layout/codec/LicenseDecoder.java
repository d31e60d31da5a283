package com.dradalia.license.layout.codec;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.dradalia.license.layout.LicenseLayout;
import com.dradalia.license.layout.LicenseLayout.LayoutSegment;
import com.dradalia.license.layout.model.Feature;
import com.dradalia.license.layout.model.LicenseType;
import com.dradalia.license.layout.model.Module;
import com.dradalia.segment.Value;
import com.dradalia.segment.type.EnumSpec;

import java.util.Arrays;
import java.util.List;
import java.util.random.RandomGenerator;
import java.util.random.RandomGeneratorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes with a proper LicenseLayout, and provides low-level decoding
 * of license data.
 */
public class LicenseDecoder {

	private static Logger log = LoggerFactory.getLogger(LicenseDecoder.class.getName());

	// Codec layout
	private static final LicenseLayout layout = new LicenseLayout();

	// RNG factory used to permute the license data
	private static final RandomGeneratorFactory<RandomGenerator> rngFactory = createRngFactory();

	/**
	 * Xoroshiro128PlusPlus comes from the jdk.random module. If it is absent, loading this class
	 * fails, because the factory is built in a static initializer.
	 */
	private static RandomGeneratorFactory<RandomGenerator> createRngFactory() {
		try {
			return RandomGeneratorFactory.of("Xoroshiro128PlusPlus");
		} catch (IllegalArgumentException x1) {
			throw new RuntimeException("RNG implementation not found. It seems that JDK module `jdk.random` is missing.");
		}
	}

	/**
	 * Version 0x2B uses a fixed-step reordering that keeps byte 0 and writes version into byte 1.
	 * That branch needs at least 3 bytes of data, or n.length is zero and the modulo throws. Other
	 * versions use a seeded shuffle.
	 */
	public static byte[] permute(byte version, byte[] seed, byte[] data) {
		if (version == 0x2B) {
			final int RANDOM_OFFSET = 59;
			int[] n = new int[data.length - 2];
			byte[] tmpData = Arrays.copyOf(data, data.length);
			// Start position in n. For example, a seed hash of 123456 gives 456, and 456 % 38 = 0
			// for 40-byte data.
			int offset = Math.abs(Arrays.hashCode(seed) % 1000) % n.length;
			for (int i = 0; i < n.length; i++) {
				n[i] = offset;
				// A step of 59 visits every position only when it shares no factor with n.length.
				// For 40-byte data n.length is 38, so each of the 38 positions appears once.
				offset = (offset + RANDOM_OFFSET) % n.length;
			}
			byte[] rand = new byte[tmpData.length];
			rand[0] = tmpData[0];
			rand[1] = version;
			for (int i = 0; i < (tmpData.length - 2); i++) {
				int idx = n[i];						// start at zero, because this is the ith entry in the permutation table
				idx = idx + 2;						// likewise, skip the first two bytes to get to the permuted data
				rand[i + 2] = tmpData[idx];		// assign the first i entries from the tmpData dictated by the permutation array.
			}
			return rand;
		} else {
			// The same seed yields the same draws, so the result is reproducible from the seed.
			RandomGenerator rng = rngFactory.create(seed);

			byte[] tmpData = Arrays.copyOf(data, data.length);
			int[] n = new int[tmpData.length - 1];
			// Draws are made from the top index down, each in the range 0 to i.
			for (int i = tmpData.length - 1; i > 0; i--) {
				n[i - 1] = rng.nextInt(i + 1);
			}
			// Applying the swaps from index 1 upward reverses a top-down Fisher–Yates shuffle that
			// used the same draws. Byte 0 can be moved here.
			for (int i = 1; i < tmpData.length; i++) {
				int idx = n[i - 1];
				byte tmp = tmpData[i];
				tmpData[i] = tmpData[idx];
				tmpData[idx] = tmp;
			}
			return tmpData;
		}
	}

	/**
	 * gets the license types from the license data
	 */
	public static LicenseType[] getLicenseTypes(byte[] license) {
		// Constants are mapped by name, so a name missing from LicenseType makes valueOf throw
		// IllegalArgumentException.
		EnumSpec enumSpec = (EnumSpec)((Value) layout.decode(license).get(LayoutSegment.PROPERTIES_SEGMENT.getValue())).get();
		
		List<LicenseType> list = Lists.newArrayList();
		for (Enum enumType: enumSpec.getConstants()) {
			list.add(LicenseType.valueOf(LicenseType.class, enumType.name()));
		}
		return list.toArray(new LicenseType[list.size()]);
	}

	/**
	 * gets the features listed in the license
	 */
	public static Feature[] getFeatures(byte[] license) {
		Value value = (Value)layout.decode(license).get(LayoutSegment.FEATURES_SEGMENT.getValue());
		EnumSpec enumSpec = (EnumSpec) value.get();

		List<Feature> list = Lists.newArrayList();
		for (Enum enumType: enumSpec.getConstants()) {
			list.add(Feature.valueOf(Feature.class, enumType.name()));
		}
		return list.toArray(new Feature[list.size()]);
	}

	/**
	 * gets the modules listed in the license
	 */
	public static Module[] getModules(byte[] license) {
		EnumSpec enumSpec = (EnumSpec)((Value)layout.decode(license).get(LayoutSegment.MODULES_SEGMENT.getValue())).get();
		List<Module> list = Lists.newArrayList();
		for (Enum enumType: enumSpec.getConstants()) {
			list.add(Module.valueOf(Module.class, enumType.name()));
		}
		return list.toArray(new Module[list.size()]);
	}

	/**
	 * gets the decoded node count listed in the license.
	 */
	public static Optional<Integer> getNodeCount(byte[] license) {
		// 65535 (0xFFFF) is returned as absent. Any other value, including 0, is present.
		int nodeCount = (Integer)((Value) layout.decode(license).get(LayoutSegment.NODE_COUNT_SEGMENT.getValue())).get();
		if (nodeCount != 65535) {
			return Optional.of(nodeCount);
		}
		return Optional.absent();
	}

	/**
	 * Returns the maximum allowed concurrent users allowed by this license
	 */
	public static int getMaxUsers(byte[] license) {
		// Each getter decodes the whole license again.
		return (Integer)((Value) layout.decode(license).get(LayoutSegment.MAX_USERS_SEGMENT.getValue())).get();
	}

	/**
	 * Returns the number of days after issued that this license will expire.
	 */
	public static int getExpirationDays(byte[] license) {
		return (Integer)((Value) layout.decode(license).get(LayoutSegment.EXPIRATION_DAYS_SEGMENT.getValue())).get();
	}

	/**
	 * Gets the serial hash segment from the current license data.
	 */
	public static byte[] getSerialHash(byte[] license) {
		return (byte[])((Value) layout.decode(license).get(LayoutSegment.SERIAL_HASH_SEGMENT.getValue())).get();
	}

}
