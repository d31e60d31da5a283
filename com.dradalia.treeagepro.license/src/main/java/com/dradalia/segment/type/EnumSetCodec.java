package com.dradalia.segment.type;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of enum constants stored as a big-endian bit field: the constant whose
 * {@link EnumSpec#indexOf(Enum)} is n is held when bit n - 1 is set (indices start at 1, so a
 * two-byte field holds indices 1 to 16). Decodes to an {@link EnumSpec} listing the held
 * constants.
 */
public final class EnumSetCodec implements Codec {

	private final EnumSpec spec;

	public EnumSetCodec(EnumSpec spec) {
		this.spec = spec;
	}

	@Override
	public Object decode(byte[] bytes) {
		long bits = 0;
		for (byte b : bytes) {
			bits = (bits << 8) | (b & 0xFF);
		}
		List<Enum> held = new ArrayList<>();
		for (Object value : spec.getSample().getDeclaringClass().getEnumConstants()) {
			Enum constant = (Enum) value;
			int bit = spec.indexOf(constant) - 1;
			if (bit >= 0 && bit < bytes.length * 8 && (bits & (1L << bit)) != 0) {
				held.add(constant);
			}
		}
		return new DecodedSet(held.toArray(new Enum[held.size()]));
	}

	private final class DecodedSet implements EnumSpec {

		private final Enum[] constants;

		private DecodedSet(Enum[] constants) {
			this.constants = constants;
		}

		@Override
		public Enum getSample() {
			return spec.getSample();
		}

		@Override
		public int indexOf(Enum val) {
			return spec.indexOf(val);
		}

		@Override
		public Enum[] getConstants() {
			return constants.clone();
		}
	}
}
