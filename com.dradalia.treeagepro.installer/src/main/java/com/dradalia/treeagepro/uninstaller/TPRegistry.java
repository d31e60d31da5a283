package com.dradalia.treeagepro.uninstaller;

import com.coi.tools.os.izpack.Registry;
import com.coi.tools.os.win.RegistryLogItem;
import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.exception.NativeLibException;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.core.os.RegistryHandler;
import com.izforge.izpack.util.Librarian;
import com.izforge.izpack.util.helper.SpecHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registry class for uninstaller.
 */
public class TPRegistry extends Registry {

	private final Resources resources;

	public TPRegistry(Librarian librarian, Resources resources) {
		super(librarian);
		this.resources = resources;
	}

    /**
	 * Removes the registry keys listed in RegistrySpec.xml, each with all its subkeys.
     * Keys lying below a key that is already scheduled for deletion are skipped.
     */
    @Override
    public void rewind()
    {
        // Holds the lock for the whole pass, because setRoot changes state that every later key
        // call on this object depends on.
        synchronized (this)
        {
            // Read the keys to delete from the registry spec.
            SpecHelper specHelper = new SpecHelper(resources);
            try
            {
                specHelper.readSpec("RegistrySpec.xml");
            }
            catch (Exception e)
            {
                // Nothing is deleted if the spec can't be read.
                e.printStackTrace();
                return;
            }

            List<RegistryLogItem> rootLogKeys = new ArrayList<>();

            for(IXMLElement pack : specHelper.getSpec().getChildrenNamed("pack"))
            {
                for(IXMLElement keyElement : pack.getChildren())
                {
                    String rootName = keyElement.getAttribute("root");
                    // Lower-cased with Locale.ROOT so prefix matching is case-insensitive, as
                    // registry key names are, and not affected by locale-specific case rules.
                    String keypath = keyElement.getAttribute("keypath").toLowerCase(Locale.ROOT);
                    // A root name missing from ROOT_KEY_MAP gives null, and unboxing it throws
                    // NullPointerException, which ends the rewind.
                    int root = RegistryHandler.ROOT_KEY_MAP.get(rootName);
                    // Skip the key if it is, or lies below, a key already collected under the same root
                    if (!rootLogKeys.stream().anyMatch((rootLogKey) -> rootLogKey.getRoot() == root
                            && (keypath.equals(rootLogKey.getKey()) || keypath.startsWith(rootLogKey.getKey() + "\\")))) {
                        // Appending "\\" above keeps "software\ab" from counting as below
                        // "software\a". Only keys collected earlier are checked. A parent listed
                        // after its child is still added, and the child then just comes up missing
                        // later.
                        rootLogKeys.add(new RegistryLogItem(0, root, keypath, null, null, null));
                    }
                }
            }

            for (RegistryLogItem rootLogKey : rootLogKeys) {
                System.out.println("Deleting registry key " + getRootString(rootLogKey.getRoot()) + "\\" + rootLogKey.getKey());
                this.deleteKeyRecursively(rootLogKey.getRoot(), rootLogKey.getKey());
            }
        }
    }

    /**
     * Deletes the passed registry key, and all its children, recursively.
     */
    private void deleteKeyRecursively(int root, String key)
    {
        // Children go before the key itself, since Windows won't delete a key that still has
        // subkeys. Missing keys are skipped quietly.
        try
        {
            // Switch to the given root
            this.setRoot(root);
            // If the key doesn't exist, abort
            if (!this.keyExist(key))
            {
                return;
            }
            // First, delete all its children
            String[] children = this.getSubkeys(key);
            if (children != null)
            {
                for (String child : children)
                {
                    deleteKeyRecursively(root, key + '\\' + child);
                }
            }
            // Then the key itself
            this.deleteKey(key);
        }
        catch (NativeLibException e)
        {
            // A failure stops only this key. The parent loop carries on with the remaining
            // siblings and still tries to delete the parent.
            System.err.println("Couldn't delete registry key " + getRootString(root) + '\\' + key + ": " + e.getMessage());
        }
    }

    /**
     * Used only for log text. Any unmapped value prints "Unknown root".
     */
    private static String getRootString(int root)
    {
        switch (root)
        {
            case RegistryHandler.HKEY_CLASSES_ROOT:
                return "HKEY_CLASSES_ROOT";
            case RegistryHandler.HKEY_CURRENT_USER:
                return "HKEY_CURRENT_USER";
            case RegistryHandler.HKEY_LOCAL_MACHINE:
                return "HKEY_LOCAL_MACHINE";
            case RegistryHandler.HKEY_USERS:
                return "HKEY_USERS";
            case RegistryHandler.HKEY_PERFORMANCE_DATA:
                return "HKEY_PERFORMANCE_DATA";
            case RegistryHandler.HKEY_CURRENT_CONFIG:
                return "HKEY_CURRENT_CONFIG";
            case RegistryHandler.HKEY_DYN_DATA:
                return "HKEY_DYN_DATA";
            default:
                return "Unknown root";
        }
    }
}
