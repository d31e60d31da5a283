/*
 * Numbers the license header segments; LicenseLayout passes the RANDOM_BYTE, VERSION_BYTE and
 * VALIDITY_CHECK_BYTE values as positions in segments, so renumbering them moves those entries.
 */
package com.dradalia.license.header;

import com.dradalia.segment.AbstractDecoder;

/**
 * The static header of each license.
 */
public final class LicenseHeader extends AbstractDecoder {

	public static enum HeaderSegment {
		RANDOM_BYTE(0),
		VERSION_BYTE(1),
		OPTIONS_SEGMENT(2),
		NODE_COUNT_SEGMENT(3),
		PRODUCT_CODE_SEGMENT(4),
		EXPIRATION_DAYS_SEGMENT(6),
		MAX_USERS_SEGMENT(7),
		VALIDITY_CHECK_BYTE(9);

		private int value;
		private HeaderSegment(int val) {value = val;}
		public final int getValue() {return value;}
	}

}
