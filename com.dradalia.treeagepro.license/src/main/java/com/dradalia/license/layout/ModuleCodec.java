/*
 * Adapts the Module enum to EnumSpec for the EnumSetCodec over MODULES_SEGMENT, reporting each
 * module's declared number as its index and the first constant as sample.
 */
package com.dradalia.license.layout;

import com.dradalia.license.layout.model.Module;
import com.dradalia.segment.type.EnumSpec;

/**
 * Enum to codec mapping for all License Modules
 */
public final class ModuleCodec implements EnumSpec {

	private Module[] modules;

	@Override
	public final Enum getSample() {
		return Module.values()[0];
	}

	@Override
	public final int indexOf(Enum val) {
		Module module = (Module)val;
		return module.getValue();
	}

	@Override
	public final Enum[] getConstants() {
		return new Module[0];
	}

}
