/*
 * Reads validator declarations from the Eclipse extension registry once, caches them as
 * ValidationConfig objects, and builds validation jobs from them. Configs are loaded lazily on the
 * first getConfigs call. The preference-aware methods then set each cached config's enabled flag
 * from the preference keyed by its processor class, and a missing or empty preference counts as
 * enabled. Filtering by file extension, and then by the enabled flag, yields the list handed to a
 * new ValidationJob. The enabled flags live on the shared cached objects, so each preference-aware
 * call overwrites the flags that every other caller sees.
 */
package com.dradalia.treeagepro.validation;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.Diagram;

public class ModelValidation {

	/**
	 * Null until loaded or set; getConfigs treats null as the signal to read the registry.
	 */
	private List<ValidationConfig> configs;
	
	
	
	private void loadConfigs() {
		final String EXT_POINT = "com.dradalia.treeagepro.validation.validator";
		
		configs = new ArrayList<ValidationConfig>();
		
		for ( IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor( EXT_POINT ) ) {
			String name = e.getAttribute( "name" );
			String processor = e.getAttribute( "class" );
			
			// The types attribute is a comma list and the regex also strips whitespace around each
			// comma, so "a , b" becomes ["a", "b"].
			String[] types = e.getAttribute( "types" ).split( "\\s*\\,\\s*" );
			String category = e.getAttribute( "category" );
			
			ValidationConfig config = new ValidationConfig( name, processor, types, category );
			configs.add( config );
		}
		
	}
	
	
	public List<ValidationConfig> getConfigs() {
		if ( configs == null ) {
			loadConfigs();
		}
		
		return configs;
	}
	
	public List<ValidationConfig> getConfigs(TreePreferencesSet prefSet) {
		for ( ValidationConfig config : getConfigs() ) {
			// The preference is keyed by processor class name. Boolean.parseBoolean is true only
			// for "true" in any case, so a value such as "yes" disables the config.
			String pref = TreePreferencesUtils.getPref( prefSet, config.getProcessorClass() );
			
			if ( pref == null || pref.isEmpty() ) {
				config.setEnabled( true );
			} else {
				config.setEnabled( Boolean.parseBoolean( pref ) );
			}
		}
		
		return configs;
	}
	public List<ValidationConfig> getConfigsForType(TreePreferencesSet prefSet, String extension ) {
		List<ValidationConfig> configsToUse = new ArrayList<>();
		for ( ValidationConfig config : getConfigs() ) {
			String pref = TreePreferencesUtils.getPref( prefSet, config.getProcessorClass() );
			
			// Applicability only decides membership in the result; the enabled flag below is still
			// refreshed for every config, matching or not.
			if ( config.isApplicableForExtension( extension ) )
				configsToUse.add(config);

			if ( pref == null || pref.isEmpty() ) {
				config.setEnabled( true );
			} else {
				config.setEnabled( Boolean.parseBoolean( pref ) );
			}
		}

		return configsToUse;
	}

	
	/**
	 * Replaces the cache outright; passing null makes the next getConfigs reload from the
	 * registry.
	 */
	public void setConfigs( List<ValidationConfig> configs ) {
		this.configs = configs;
	}
	
	
	public List<ValidationConfig> getConfigsForType( String extension ) {
		List<ValidationConfig> forType = new ArrayList<ValidationConfig>();
		
		for ( ValidationConfig config : getConfigs() ) {
			if ( config.isApplicableForExtension( extension ) ) {
				forType.add( config );
			}
		}
		
		return forType;
	}
	
	/**
	 * Passes every config matching the extension, without reading preferences or checking the
	 * enabled flag.
	 */
	public ValidationJob createValidationJob( String extension, EObject document ) {
		List<ValidationConfig> configs = getConfigsForType( extension );
		
		return new ValidationJob( document, configs );
	}
	
	public ValidationJob createValidationJob( String extension, EObject document, TreePreferencesSet prefSet ) {
		// With no extension given, a GMF diagram whose semantic element is a TreeDocument is
		// treated as "trex" so that extension filtering still finds configs.
		if ((extension == null || extension.isEmpty()) && (document instanceof Diagram && ((Diagram) document).getElement() instanceof TreeDocument))
			extension = "trex";
		// Filters by extension first, which also refreshes the enabled flags from prefSet, and
		// then keeps only the enabled configs.
		List<ValidationConfig> configs = getEnabledConfigs( getConfigsForType( prefSet, extension ) );
		
		return new ValidationJob( document, configs );
	}
	
	protected List<ValidationConfig> getEnabledConfigs(List<ValidationConfig> allConfigs) {
		List<ValidationConfig> enabledConfigs = new ArrayList<>();
		for ( ValidationConfig config : allConfigs ) {
			if ( config.isEnabled() )
				enabledConfigs.add(config);
		}
		return enabledConfigs;
	}
}
