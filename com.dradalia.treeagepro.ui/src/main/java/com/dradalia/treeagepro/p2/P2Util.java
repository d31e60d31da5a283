package com.dradalia.treeagepro.p2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IEngine;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IProvidedCapability;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleCapability;
import org.osgi.framework.wiring.BundleRevision;

/**
 * Access to the p2 provisioning UI used by install/update and the update check.
 */
public final class P2Util {

	/** The framework property naming the running installation's profile (p2's _SELF_). */
	private static final String PROFILE_PROPERTY = "eclipse.p2.profile";

	private P2Util() {
	}

	public static ProvisioningUI getProvisioningUI() {
		return getProvisioningUI(false);
	}

	/**
	 * @param readOnly when true, the returned UI works on the same profile and session but hides
	 *            the repository list, so the user cannot add or remove update sites
	 */
	public static ProvisioningUI getProvisioningUI(boolean readOnly) {
		ProvisioningUI defaultUI = ProvisioningUI.getDefaultUI();
		createSelfProfile(defaultUI.getSession().getProvisioningAgent());
		if (!readOnly) {
			return defaultUI;
		}
		Policy policy = new Policy();
		policy.setRepositoriesVisible(false);
		return new ProvisioningUI(defaultUI.getSession(), defaultUI.getProfileId(), policy);
	}

	/**
	 * The runtime's bundles are not installed by p2: on first use, the profile the configuration names
	 * (eclipse.p2.profile) is created with one unit per installed bundle (what it provides, for the planner; it has
	 * no artifact and no touchpoint actions), the installation folder being its bundle pool, so install and update
	 * work on it.
	 */
	private static synchronized void createSelfProfile(IProvisioningAgent agent) {
		IProfileRegistry registry = agent.getService(IProfileRegistry.class);
		Bundle self = FrameworkUtil.getBundle(P2Util.class);
		String id = self.getBundleContext().getProperty(PROFILE_PROPERTY);
		if (id == null || registry.getProfile(id) != null) {
			return;
		}
		String install = new File(Platform.getInstallLocation().getURL().getPath()).getAbsolutePath();
		try {
			IProfile profile = registry.addProfile(id, Map.of(IProfile.PROP_INSTALL_FOLDER, install,
					IProfile.PROP_CACHE, install, IProfile.PROP_ENVIRONMENTS, "osgi.os=" + Platform.getOS()
							+ ",osgi.ws=" + Platform.getWS() + ",osgi.arch=" + Platform.getOSArch()));
			List<IInstallableUnit> units = new ArrayList<>();
			for (Bundle bundle : self.getBundleContext().getBundles()) {
				units.add(bundleUnit(bundle));
			}
			IPlanner planner = agent.getService(IPlanner.class);
			IProfileChangeRequest request = planner.createChangeRequest(profile);
			request.addAll(units);
			ProvisioningContext context = new ProvisioningContext(agent);
			context.setMetadataRepositories();
			context.setArtifactRepositories();
			context.setExtraInstallableUnits(units);
			IStatus status = agent.getService(IEngine.class)
					.perform(planner.getProvisioningPlan(request, context, null), null);
			if (!status.isOK()) {
				registry.removeProfile(id);
				Platform.getLog(P2Util.class).log(status);
			}
		} catch (ProvisionException e) {
			Platform.getLog(P2Util.class).error(e.getMessage(), e);
		}
	}

	/** The unit of an installed bundle: its name, version and exported packages. */
	private static IInstallableUnit bundleUnit(Bundle bundle) {
		Version version = Version.create(bundle.getVersion().toString());
		InstallableUnitDescription unit = new InstallableUnitDescription();
		unit.setId(bundle.getSymbolicName());
		unit.setVersion(version);
		List<IProvidedCapability> provided = new ArrayList<>();
		provided.add(MetadataFactory.createProvidedCapability(IInstallableUnit.NAMESPACE_IU_ID, bundle.getSymbolicName(), version));
		provided.add(MetadataFactory.createProvidedCapability("osgi.bundle", bundle.getSymbolicName(), version));
		for (BundleCapability exported : bundle.adapt(BundleRevision.class).getDeclaredCapabilities(PackageNamespace.PACKAGE_NAMESPACE)) {
			Map<String, Object> attributes = exported.getAttributes();
			provided.add(MetadataFactory.createProvidedCapability("java.package",
					(String) attributes.get(PackageNamespace.PACKAGE_NAMESPACE),
					Version.create(String.valueOf(attributes.get(PackageNamespace.CAPABILITY_VERSION_ATTRIBUTE)))));
		}
		unit.setCapabilities(provided.toArray(IProvidedCapability[]::new));
		return MetadataFactory.createInstallableUnit(unit);
	}
}
