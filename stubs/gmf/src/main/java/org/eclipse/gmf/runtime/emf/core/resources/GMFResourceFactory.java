// Stand-in for GMF's GMFResourceFactory: creates GMFResources and holds their default load and save options
package org.eclipse.gmf.runtime.emf.core.resources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class GMFResourceFactory extends ResourceFactoryImpl {
	private static final Map<Object, Object> LOAD_OPTIONS = new HashMap<>();
	private static final Map<Object, Object> SAVE_OPTIONS = new HashMap<>();

	static {
		LOAD_OPTIONS.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		LOAD_OPTIONS.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
		SAVE_OPTIONS.put(XMLResource.OPTION_ENCODING, "UTF-8");
		SAVE_OPTIONS.put(XMLResource.OPTION_SAVE_TYPE_INFORMATION, Boolean.FALSE);
		SAVE_OPTIONS.put(Resource.OPTION_SAVE_ONLY_IF_CHANGED, Resource.OPTION_SAVE_ONLY_IF_CHANGED_MEMORY_BUFFER);
	}

	public static Map getDefaultLoadOptions() {
		return LOAD_OPTIONS;
	}

	public static Map getDefaultSaveOptions() {
		return SAVE_OPTIONS;
	}

	@Override
	public Resource createResource(URI uri) {
		return new GMFResource(uri);
	}
}
