/*
 * Describes one registered validator: its name, category, processor class name and applicable file
 * extensions, plus a mutable enabled flag. It can also instantiate its processor by reflection.
 */
package com.dradalia.treeagepro.validation;

import com.dradalia.treeagepro.validation.processors.ValidationProcessor;

import java.util.Arrays;
import java.util.List;

public class ValidationConfig {

	private final List<String> extensions;
	private final String name;
	private final String category;
	private boolean enabled;

	private final String processorClass;


	public ValidationConfig( String name, String processorClass, String[] extensions, String category ) {
		this.name = name;
		this.processorClass = processorClass;

		// Fixed-size list view over the given array; isApplicableForExtension does exact,
		// case-sensitive matching against it.
		this.extensions = Arrays.asList( extensions );

		this.category = category;
	}


	public String getName() {
		return name;
	}


	public boolean isApplicableForExtension( String extension ) {
		return extensions.contains( extension );
	}


	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public String getCategory() {
		return category;
	}


	public String getProcessorClass() {
		return processorClass;
	}

	public List<String> getExtensions() {
		return extensions;
	}


	/**
	 * Loads the class by name and calls its public constructor that takes a ValidationConfig,
	 * passing this. Any lookup, construction or cast failure propagates to the caller.
	 */
	public ValidationProcessor createProcessor() throws Exception {
		Object ret = Class.forName( processorClass ).getConstructor( ValidationConfig.class ).newInstance( this );

		return ( ValidationProcessor ) ret;
	}
}
