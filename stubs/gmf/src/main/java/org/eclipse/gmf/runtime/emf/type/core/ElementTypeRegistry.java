// Stand-in for GMF's ElementTypeRegistry: element types read from the extension point org.eclipse.gmf.runtime.emf.type.core.elementTypes
package org.eclipse.gmf.runtime.emf.type.core;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.osgi.framework.Bundle;

/**
 * Extension format: {@code <metamodel nsURI="..."> <metamodelType id name icon eclass edithelper/> <specializationType id name icon>
 * <specializes id="..."/> <param name="semanticHint" value="..."/> </specializationType> </metamodel>}. A specialization takes
 * the EClass and edit helper of the type it specializes. A type without a semanticHint param is hinted by the part of its id after
 * the last dot.
 */
public final class ElementTypeRegistry {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.emf.type.core.elementTypes";

	private static ElementTypeRegistry instance;

	private final Map<String, IElementType> types = new LinkedHashMap<>();

	private ElementTypeRegistry() {
	}

	public static synchronized ElementTypeRegistry getInstance() {
		if (instance == null) {
			instance = new ElementTypeRegistry();
			instance.readExtensions();
		}
		return instance;
	}

	public synchronized boolean register(IElementType type) {
		if (types.containsKey(type.getId())) {
			return false;
		}
		types.put(type.getId(), type);
		return true;
	}

	public synchronized IElementType getType(String id) {
		return types.get(id);
	}

	public IElementType getElementType(String id) {
		return getType(id);
	}

	/** The type registered for exactly this EClass, else for its nearest super class. */
	public synchronized IElementType getElementType(EClass eClass) {
		IElementType best = null;
		int bestDepth = Integer.MAX_VALUE;
		for (IElementType type : types.values()) {
			EClass c = type.getEClass();
			if (c == null || !c.isSuperTypeOf(eClass) || type instanceof SpecializationType) {
				continue;
			}
			int depth = c == eClass ? 0 : 1 + eClass.getEAllSuperTypes().size() - c.getEAllSuperTypes().size();
			if (depth < bestDepth) {
				best = type;
				bestDepth = depth;
			}
		}
		return best;
	}

	public IElementType getElementType(EObject eObject) {
		return eObject == null ? null : getElementType(eObject.eClass());
	}

	public IElementType getElementType(Object context) {
		if (context instanceof IElementType) {
			return (IElementType) context;
		}
		if (context instanceof String) {
			return getElementType((String) context);
		}
		if (context instanceof EClass) {
			return getElementType((EClass) context);
		}
		if (context instanceof EObject) {
			return getElementType((EObject) context);
		}
		return null;
	}

	public synchronized List<IElementType> getAllTypes() {
		return new ArrayList<>(types.values());
	}

	/** Marks a type that takes EClass and edit helper from another type. */
	private static final class SpecializationType extends ElementType {
		SpecializationType(String id, String name, URL icon, EClass eClass, String hint, IElementType base) {
			super(id, name, icon, eClass, hint, () -> base instanceof ElementType ? ((ElementType) base).getEditHelper() : null);
		}
	}

	private void readExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return;
		}
		List<IConfigurationElement[]> pending = new ArrayList<>();
		for (IConfigurationElement metamodel : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
			if (!"metamodel".equals(metamodel.getName())) {
				continue;
			}
			EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(metamodel.getAttribute("nsURI"));
			// This stub reads only metamodelType and specializationType children, so no
			// edit-helper advice is bound; GMF's registry also loads the adviceBinding elements of
			// this extension point.
			for (IConfigurationElement type : metamodel.getChildren("metamodelType")) {
				EClass eClass = null;
				if (ePackage != null && type.getAttribute("eclass") != null) {
					EClassifier c = ePackage.getEClassifier(type.getAttribute("eclass"));
					eClass = c instanceof EClass ? (EClass) c : null;
				}
				String id = type.getAttribute("id");
				register(new ElementType(id, type.getAttribute("name"), icon(type), eClass, hint(type, id), () -> editHelper(type)));
			}
			pending.add(metamodel.getChildren("specializationType"));
		}
		for (IConfigurationElement[] specializations : pending) {
			for (IConfigurationElement type : specializations) {
				IConfigurationElement[] specializes = type.getChildren("specializes");
				// This stub uses only the first specializes child, while a GMF specialization type
				// may specialize several types.
				IElementType base = specializes.length == 0 ? null : getType(specializes[0].getAttribute("id"));
				String id = type.getAttribute("id");
				register(new SpecializationType(id, type.getAttribute("name"), icon(type), base == null ? null : base.getEClass(), hint(type, id),
						base));
			}
		}
	}

	private static String hint(IConfigurationElement type, String id) {
		for (IConfigurationElement param : type.getChildren("param")) {
			if ("semanticHint".equals(param.getAttribute("name"))) {
				return param.getAttribute("value");
			}
		}
		return id == null ? null : id.substring(id.lastIndexOf('.') + 1);
	}

	private static URL icon(IConfigurationElement type) {
		String path = type.getAttribute("icon");
		if (path == null) {
			return null;
		}
		if (path.startsWith("platform:")) {
			// an icon of another bundle, by its URL
			try {
				return new URL(path);
			} catch (java.net.MalformedURLException e) {
				return null;
			}
		}
		Bundle bundle = Platform.getBundle(type.getContributor().getName());
		return bundle == null ? null : FileLocator.find(bundle, new org.eclipse.core.runtime.Path(path), null);
	}

	private static IEditHelper editHelper(IConfigurationElement type) {
		if (type.getAttribute("edithelper") == null) {
			return null;
		}
		try {
			return (IEditHelper) type.createExecutableExtension("edithelper");
		} catch (CoreException e) {
			Platform.getLog(ElementTypeRegistry.class).log(e.getStatus());
			return null;
		}
	}
}
