package com.dradalia.treeagepro.core.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gmf.runtime.emf.core.resources.GMFResource;

/**
 * <p>
 * Runtime implementation of tree document resource.
 * </p>
 * <p>
 * Besides storing the document, it keeps the document name and password and allows to mark
 * the resource as validated.
 * </p>
 */
public final class TreeDiagramResource extends GMFResource {
	
	/**
	 * Document name.
	 */
	private String name;
	/**
	 * Document password.
	 */
	private transient String password;
	/**
	 * Document password was validated in this session.
	 */
	private transient boolean passwordValidated = false;
	
	
	private static final int PERIOD = 5;
	
	/**
	 * Document UUID helper.
	 */
	private final EMFUtil.UUIDHelperTag uuidHelp = new EMFUtil.UUIDHelperTag(PERIOD);

	public TreeDiagramResource(URI uri) {
		super(uri);
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Return document password.
	 * @return document password. Password value is undefined, if it wasn't read in a current session.
	 */
	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
	
	/**
	 * Mark document as password validated in a current session.
	 * @param validated password to set validated mark to
	 */
	public void setValidated(boolean validated) {
		passwordValidated = validated;
	}
	
	/**
	 * Return whether this document resource is considered validated to allow more then standard read operations.
	 * The document is considered validated if:
	 * <ol>
	 * <li> Document is not a player document - so all operations are allowed.
	 * <li> Document password was validated.
	 * </ol>
	 * 
	 * @return whether this document resource is considered validated to allow more then standard read operations.
	 */
	public boolean isValidated() {
		return !getURI().toString().toLowerCase().endsWith(TreeDiagramResourceFactory.TRVX_EXTENSION) || passwordValidated;
	}
	
	@Override
	public void save(Map options) throws IOException {
		if(getURI().toString().endsWith(TreeDiagramResourceFactory.TREZ_EXTENSION)) {
			if (options == null)
				options = new HashMap(getDefaultSaveOptions());
			options.put(Resource.OPTION_ZIP, true);
		}
		
		super.save(options);
	}
	

	@Override
	protected void attachedHelper(EObject eObject) {
		if(isTrackingModification()) {
			eObject.eAdapters().add(this.modificationTrackingAdapter);
		}
		Map intrinsicMap = getIntrinsicIDToEObjectMap();
		if(intrinsicMap != null) {
			String id = EcoreUtil.getID(eObject);
			if(id != null) {
				intrinsicMap.put(id, eObject);
			}
		}
		if(useIDs()) {
			String id = getID(eObject);
			if(useUUIDs() && id == null) {
				if (assignIDsWhileLoading() || !isLoading()) {
					String oldId = DETACHED_EOBJECT_TO_ID_MAP.remove(eObject);
					if(oldId == null) {
						oldId = uuidHelp.getXMITag(EcoreUtil.generateUUID());
					}
					setID(eObject, oldId);
				}
			} else if (id != null) {
				getIDToEObjectMap().put(id, eObject);
			}
		}
	}

	public void dispose() {
		if (eAdapters != null) {
			eAdapters.clear();
		}
		getIntrinsicIDToEObjectMap().clear();
		setIntrinsicIDToEObjectMap(null);
		contents.clear();
		contents = null;
		publicId = null;
		if (eObjectToExtensionMap != null) {
			eObjectToExtensionMap.clear();
		}
		if (eObjectToIDMap != null) {
			eObjectToIDMap.clear();
			eObjectToIDMap = null;
		}
		if (idToEObjectMap != null) {
			idToEObjectMap.clear();
			idToEObjectMap = null;
		}
	}
}
