/*
 * Creates and configures the GMF resources for tree documents and registers one shared factory
 * under each tree file extension in a resource set. createResource builds a TreeDiagramResource
 * and fills its default load and save options. The static helpers either register the factory on
 * an existing set or create a resource inside a new set of its own. The player-document options
 * combine zip compression with a DES cipher.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.TreePackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.notify.impl.NotificationChainImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.DESCipherImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.BasicExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLParserPool;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResourceFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;

/**
 * <p>
 * Factory implementation for create Diagram Tree Diagram resources.
 * </p>
 */
public final class TreeDiagramResourceFactory extends GMFResourceFactory
{
	/**
	 * Single instance that each registration maps to, so every resource shares the caches held in
	 * the fields below.
	 */
	public static final TreeDiagramResourceFactory FACTORY_INSTANCE = new TreeDiagramResourceFactory();

	/**
	 * Each constant is the first extension listed for its content type. TreeDiagramResource uses
	 * TRVX to decide password validation and TREZ to force zipped saves.
	 */
	public static final String TREX_EXTENSION = SystemUtils.getFileExtensions("com.dradalia.tree")[0];
	public static final String TRCX_EXTENSION = SystemUtils.getFileExtensions("com.dradalia.treeEncrypted")[0];
	public static final String TRVX_EXTENSION = SystemUtils.getFileExtensions("com.dradalia.treePlayer")[0];	
	public static final String TREZ_EXTENSION = SystemUtils.getFileExtensions("com.dradalia.treeCompressed")[0];
	public static final String TRETEMPLATE_EXTENSION = SystemUtils.getFileExtensions("com.dradalia.treeTemplate")[0];

	/**
	 * These caches are reused by every resource this instance creates, across all loads and saves.
	 */
	private final List<Object> lookupTable = new ArrayList<Object>();
	private final XMLParserPool parserPool = new XMLParserPoolImpl();
	private final Map<Object, Object> nameToFeatureMap = new HashMap<Object, Object>();

	/**
	 * Adds the plain tree extension only when none is present. For example, "model" becomes
	 * "model." plus TREX_EXTENSION, while "model.xml" is left unchanged.
	 */
	public static IPath fixFileExtension(IPath path)
	{
		if (path.getFileExtension() == null)
		{
			return path.addFileExtension(TREX_EXTENSION);
		} else
		{
			return path;
		}
	}

	public static void setDefaultResourceFactory(ResourceSet resourceSet, IStorage storage)
	{
		// The check uses contains, not endsWith. A name without the tree extension anywhere maps
		// the wildcard "*", so this factory handles every extension in the set.
		if (!storage.getName().contains(TreeDiagramResourceFactory.TREX_EXTENSION))
		{
			setResourceFactory(resourceSet, "*");
		} else
		{
			setResourceFactory(resourceSet, TreeDiagramResourceFactory.TREX_EXTENSION);
		}
	}

	public static void setResourceFactory(ResourceSet resourceSet)
	{
		setResourceFactory(resourceSet, TREX_EXTENSION);
		setResourceFactory(resourceSet, TRCX_EXTENSION);
		setResourceFactory(resourceSet, TRVX_EXTENSION);
		setResourceFactory(resourceSet, TREZ_EXTENSION);
		setResourceFactory(resourceSet, TRETEMPLATE_EXTENSION);
	}

	private static void setResourceFactory(ResourceSet resourceSet, String fileExtension)
	{
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(fileExtension, TreeDiagramResourceFactory.FACTORY_INSTANCE);
		// The tree package is registered again on each call. Repeated calls overwrite the same
		// key, so nothing is duplicated.
		resourceSet.getPackageRegistry().put("http://www.dradalia.com/modeldefs/tree", TreePackage.eINSTANCE);
	}

	@SuppressWarnings("serial")
	@Override
	public TreeDiagramResource createResource(URI uri)
	{
		TreeDiagramResource result = new TreeDiagramResource(uri);
		Map defaultSaveOptions = result.getDefaultSaveOptions();
		Map defaultLoadOptions = result.getDefaultLoadOptions();
		// Makes notation elements load and save under a fixed namespace URI; every other package
		// keeps its own namespace.
		BasicExtendedMetaData extendedMetaData = new BasicExtendedMetaData()
		{
			@Override
			public String getNamespace(EPackage ePackage)
			{
				return ePackage instanceof NotationPackage ? "http://www.eclipse.org/gmf/runtime/1.0.2/notation" : super.getNamespace(ePackage);
			}
		};
		defaultSaveOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, extendedMetaData);
		defaultLoadOptions.put(XMLResource.OPTION_EXTENDED_META_DATA, extendedMetaData);
		defaultLoadOptions.put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, true);
		defaultSaveOptions.put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, true);
		defaultLoadOptions.put(XMLResource.OPTION_USE_LEXICAL_HANDLER, Boolean.TRUE);
		defaultSaveOptions.put(XMLResource.OPTION_CONFIGURATION_CACHE, Boolean.TRUE);
		defaultSaveOptions.put(XMLResource.OPTION_USE_CACHED_LOOKUP_TABLE, lookupTable);
		defaultSaveOptions.put(XMLResource.OPTION_USE_FILE_BUFFER, Boolean.TRUE);
		defaultSaveOptions.put(XMLResource.OPTION_FLUSH_THRESHOLD, 1000000);
		
		// Deferred attachment and IDREF resolution postpone linking until parsing ends.
		defaultLoadOptions.put(XMLResource.OPTION_DEFER_ATTACHMENT, true);
		defaultLoadOptions.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION, true);
		defaultLoadOptions.put(XMLResource.OPTION_USE_DEPRECATED_METHODS, false);

		defaultLoadOptions.put(XMLResource.OPTION_USE_PARSER_POOL, parserPool);
		defaultLoadOptions.put(XMLResource.OPTION_USE_XML_NAME_TO_FEATURE_MAP, nameToFeatureMap);
		// TreeDiagramResource.attachedHelper records intrinsic IDs in this map, and dispose clears
		// it without a null check, so it must be set here.
		result.setIntrinsicIDToEObjectMap(new HashMap());

		return result;
	}

	public static TreeDiagramResource createTreeDiagramResource(URI uri)
	{
		final TreeDiagramResource result = FACTORY_INSTANCE.createResource(uri);
		// The chain only gathers the notifications from attaching the set and is never dispatched.
		NotificationChainImpl dummy = new NotificationChainImpl();
		result.basicSetResourceSet(new ResourceSetImpl(), dummy);
		// Registers every tree extension on the new set, so other tree files loaded through it use
		// this factory.
		setResourceFactory(result.getResourceSet());
		return result;
	}
	
	public static Map<?,?> getTRVXoptions() {
		// Copies the defaults into a new map so the shared defaults stay unchanged when zip and
		// cipher are added.
		Map<Object, Object> options = new HashMap<Object, Object>(getDefaultLoadOptions());
		options.put(Resource.OPTION_ZIP, true);
		options.put(Resource.OPTION_CIPHER, new DESCipherImpl("CIPHER_KEY"));
		return options;
	}
	
}
