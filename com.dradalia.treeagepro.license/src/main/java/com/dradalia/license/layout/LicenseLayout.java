/*
 * Defines the 40-byte license data layout: the constructor registers one segment per byte range,
 * each with a codec that turns those bytes into a value, and LicenseDecoder reads a decoded field
 * by asking for the list position equal to its LayoutSegment number. Header constants supply the
 * random, version and validity-check entries, whose numbers 0, 1 and 9 match the LayoutSegment
 * ones. Every byte position from 0 to 39 is claimed by exactly one segment.
 */
package com.dradalia.license.layout;

import com.dradalia.license.header.LicenseHeader;
import com.dradalia.segment.AbstractDecoder;
import com.dradalia.segment.SegmentBuilder;
import com.dradalia.segment.type.ByteArrayCodec;
import com.dradalia.segment.type.ByteCodec;
import com.dradalia.segment.type.EnumSetCodec;
import com.dradalia.segment.type.IntCodec;
import com.dradalia.segment.type.NullCodec;

/**
 * Definition of all data segments of the license data.
 */
public final class LicenseLayout extends AbstractDecoder {

	public enum LayoutSegment {
		RANDOM_BYTE(0),
		VERSION_BYTE(1),
		PROPERTIES_SEGMENT(2),
		FEATURES_SEGMENT(3),
		MODULES_SEGMENT(4),
		NODE_COUNT_SEGMENT(5),
		MAX_USERS_SEGMENT(6),
		EXPIRATION_DAYS_SEGMENT(7),
		VALIDITY_CHECK_BYTE(9),
		SERIAL_HASH_SEGMENT(10),
		M2E_EXPIRATION_DAYS_SEGMENT(11);


		private int value;
		private LayoutSegment(int val) {value = val;}
		public final int getValue() {return value;}
	}

	/**
	 * The order of the adds matters: each numbered add expects all lower positions to be filled
	 * already, and the two unnamed segments are appended, the first landing at position 8 so that
	 * VALIDITY_CHECK_BYTE gets 9 and SERIAL_HASH_SEGMENT gets 10.
	 */
	public LicenseLayout() {
		segments.add(LicenseHeader.HeaderSegment.RANDOM_BYTE.getValue(),
				new SegmentBuilder().setName(LicenseHeader.HeaderSegment.RANDOM_BYTE.name()).setIndices(0).setCodec(new ByteCodec()).build());
		segments.add(LicenseHeader.HeaderSegment.VERSION_BYTE.getValue(),
				new SegmentBuilder().setName(LicenseHeader.HeaderSegment.VERSION_BYTE.name()).setIndices(1).setCodec(new ByteCodec()).build());
		segments.add(LayoutSegment.PROPERTIES_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.PROPERTIES_SEGMENT.name()).setIndices(2, 3).setCodec(new EnumSetCodec(new LicenseTypeCodec())).build());
		segments.add(LayoutSegment.FEATURES_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.FEATURES_SEGMENT.name()).setIndices(4, 5).setCodec(new EnumSetCodec(new FeatureCodec())).build());
		segments.add(LayoutSegment.MODULES_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.MODULES_SEGMENT.name()).setIndices(6, 7).setCodec(new EnumSetCodec(new ModuleCodec())).build());
		// Node count is read from bytes 13 and 8, in that order, as a two-byte integer;
		// LicenseDecoder returns absent when it decodes to 65535.
		segments.add(LayoutSegment.NODE_COUNT_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.NODE_COUNT_SEGMENT.name()).setIndices(13, 8).setCodec(new IntCodec(2)).build());
		segments.add(LayoutSegment.MAX_USERS_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.MAX_USERS_SEGMENT.name()).setIndices(9, 10).setCodec(new IntCodec(2)).build());
		segments.add(LayoutSegment.EXPIRATION_DAYS_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.EXPIRATION_DAYS_SEGMENT.name()).setIndices(11, 12).setCodec(new IntCodec(2)).build());
		segments.add(new SegmentBuilder().setName("Unused Segment").setIndices(14).setCodec(new NullCodec(1)).build());
		segments.add(LicenseHeader.HeaderSegment.VALIDITY_CHECK_BYTE.getValue(),
				new SegmentBuilder().setName(LicenseHeader.HeaderSegment.VALIDITY_CHECK_BYTE.name()).setIndices(15).setCodec(new ByteCodec()).build());
		segments.add(LayoutSegment.SERIAL_HASH_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.SERIAL_HASH_SEGMENT.name()).setIndices(16, 17, 18, 19).setCodec(new ByteArrayCodec(4)).build());
		segments.add(LayoutSegment.M2E_EXPIRATION_DAYS_SEGMENT.getValue(),
				new SegmentBuilder().setName(LayoutSegment.M2E_EXPIRATION_DAYS_SEGMENT.name()).setIndices(20, 21).setCodec(new IntCodec(2)).build());
		// Bytes 22 to 39 carry no field; the NullCodec width of 18 must match this count of
		// indices.
		segments.add(new SegmentBuilder().setName("Unused Segment")
				.setIndices(22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39).setCodec(new NullCodec(18)).build());
		keySize = 40;
	}

}
