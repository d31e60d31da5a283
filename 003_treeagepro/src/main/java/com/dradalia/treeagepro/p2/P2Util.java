package com.dradalia.treeagepro.p2;

import org.eclipse.equinox.p2.ui.Policy;
import org.eclipse.equinox.p2.ui.ProvisioningUI;

/**
 * Access to the p2 provisioning UI used by install/update and the update check.
 */
public final class P2Util {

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
		if (!readOnly) {
			return defaultUI;
		}
		Policy policy = new Policy();
		policy.setRepositoriesVisible(false);
		return new ProvisioningUI(defaultUI.getSession(), defaultUI.getProfileId(), policy);
	}
}
