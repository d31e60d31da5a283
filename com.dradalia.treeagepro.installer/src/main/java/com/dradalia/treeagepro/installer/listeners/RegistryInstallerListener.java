/*
 * Extends IzPack's registry listener, adding two steps after packs. First it deletes Windows
 * uninstall entries left by an earlier install into the same directory. Then it gives the
 * uninstaller a registry spec whose variables are already substituted. afterPacks runs both steps
 * before delegating to the superclass. The steps share the registry handler obtained in the
 * constructor and a spec helper reading from the installer resources. Errors in either step are
 * printed and do not stop the install.
 */
package com.dradalia.treeagepro.installer.listeners;

import com.coi.tools.os.win.RegDataContainer;
import com.izforge.izpack.api.adaptator.IXMLElement;
import com.izforge.izpack.api.adaptator.IXMLWriter;
import com.izforge.izpack.api.adaptator.impl.XMLWriter;
import com.izforge.izpack.api.data.InstallData;
import com.izforge.izpack.api.data.Pack;
import com.izforge.izpack.api.event.ProgressListener;
import com.izforge.izpack.api.exception.NativeLibException;
import com.izforge.izpack.api.resource.Resources;
import com.izforge.izpack.api.rules.RulesEngine;
import com.izforge.izpack.api.substitutor.VariableSubstitutor;
import com.izforge.izpack.core.os.RegistryDefaultHandler;
import com.izforge.izpack.core.os.RegistryHandler;
import com.izforge.izpack.installer.data.UninstallData;
import com.izforge.izpack.installer.unpacker.IUnpacker;
import com.izforge.izpack.util.Housekeeper;
import com.izforge.izpack.util.helper.SpecHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Modifies the registry entity - deletes the DradaLia Pro registry key from previous installation
 * and add modified registry spec for uninstaller.
 */
@SuppressWarnings("unused")
public class RegistryInstallerListener extends com.izforge.izpack.event.RegistryInstallerListener {
  private final VariableSubstitutor substitutor;
  private final InstallData installData;
  private final UninstallData uninstallData;
  private final RegistryHandler registry;
  private final SpecHelper spec;

  public RegistryInstallerListener(IUnpacker unpacker,
                                   VariableSubstitutor replacer,
                                   InstallData installData,
                                   UninstallData uninstallData,
                                   Resources resources,
                                   RulesEngine rules,
                                   Housekeeper houseKeeper,
                                   RegistryDefaultHandler handler) {
    super(unpacker, replacer, installData, uninstallData, resources, rules, houseKeeper, handler);
    this.substitutor = replacer;
    this.installData = installData;
    this.uninstallData = uninstallData;
    // The handler's instance is kept so keys can be listed, read and deleted directly.
    registry = handler.getInstance();
    spec = new SpecHelper(resources);
  }

  @Override
  public void afterPacks(List<Pack> packs, ProgressListener listener) {

    deleteRegistryKeyFromPreviousInstallation();
    addUpdatedRegistrySpecToUninstaller();

    super.afterPacks(packs, listener);
  }

  private void deleteRegistryKeyFromPreviousInstallation() {
    try {
      // Sets the registry root before listing; every key path used later in this method is
      // relative to it.
      registry.setRoot(-2147483646);
      String uninstallerRegistryKey = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
      String[] subkeys = registry.getSubkeys(uninstallerRegistryKey);
      // A null subkey list leaves nothing to inspect, so nothing is deleted.
      if (subkeys == null) {
        return;
      }
      for (String subkey : subkeys) {
        String keyPath = uninstallerRegistryKey + subkey;
        // The subkey name itself serves as the display name checked for the product prefix.
        if (isPreviousTPInstallation(keyPath, subkey)) {
          System.out.println("Deleting registry key from a previous DradaLia Pro installation: " + keyPath);
          registry.deleteKey(keyPath);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isPreviousTPInstallation(String keyPath, String displayName) throws NativeLibException {
    if (!displayName.startsWith("DradaLia Pro")) {
      return false;
    }
    RegDataContainer data = registry.getValue(keyPath, "UninstallString");
    if (data == null) {
      return false;
    }
    String uninstallString = data.getStringData();
    String jarOption = " -jar ";
    int startIndex = uninstallString.indexOf(jarOption);
    if (startIndex < 0) {
      return false;
    }
    String uninstallJar = uninstallString.substring(startIndex + jarOption.length());
    // These loops strip every leading and trailing quote, not just one on each side.
    while (uninstallJar.startsWith("\"")) {
      uninstallJar = uninstallJar.substring(1);
    }
    while (uninstallJar.endsWith("\"")) {
      uninstallJar = uninstallJar.substring(0, uninstallJar.length() - 1);
    }
    String jarPostfix = "\\uninstaller\\uninstaller.jar";
    if (uninstallJar.toLowerCase()
                    .endsWith(jarPostfix)) {
      // The suffix is cut from the original-case string; the lowercased copy was used only for the
      // match.
      File uninstallerInstallPath = new File(uninstallJar.substring(0, uninstallJar.length() - jarPostfix.length()));
      return new File(installData.getInstallPath()).equals(uninstallerInstallPath);
    }
    return false;
  }

  /**
   * <p>Modifies the RegistrySpec.xml.</p>
   * <p>
   * Substitute the vars in the RegistrySpec keypaths and strings
   * then save the spec in the uninstaller data.</p>
   */
  private void addUpdatedRegistrySpecToUninstaller() {
    try {
      spec.readSpec("RegistrySpec.xml");
      // keypath is read through getRequiredAttribute, while the string attribute is optional and
      // left untouched when null.
      for (Object o : spec.getSpec()
                          .getChildrenNamed("pack")) {
        for (IXMLElement partTriggerCategory : ((IXMLElement) o).getChildren()) {
          String keypath = spec.getRequiredAttribute(partTriggerCategory, "keypath");
          String substKeypath = substitutor.substitute(keypath);
          // Attributes are rewritten only when substitution actually changed them.
          if (!substKeypath.equals(keypath)) {
            partTriggerCategory.setAttribute("keypath", substKeypath);
          }
          String string = partTriggerCategory.getAttribute("string");
          if (string != null) {
            String substString = substitutor.substitute(string);
            if (!substString.equals(string)) {
              partTriggerCategory.setAttribute("string", substString);
            }
          }
        }
      }
      // The whole spec, including unchanged elements, is written into memory and stored under the
      // same RegistrySpec.xml name in the uninstaller data.
      IXMLWriter writer = new XMLWriter();
      SerializableByteArrayOutputStream os = new SerializableByteArrayOutputStream();
      writer.setOutput(os);
      writer.write(spec.getSpec());
      uninstallData.addAdditionalData("RegistrySpec.xml", os);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A ByteArrayOutputStream that also declares Serializable, the type in which the written spec is
   * handed to addAdditionalData.
   */
  private static class SerializableByteArrayOutputStream extends ByteArrayOutputStream implements Serializable {
  }
}
