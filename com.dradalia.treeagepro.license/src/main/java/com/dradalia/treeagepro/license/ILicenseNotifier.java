package com.dradalia.treeagepro.license;

/**
 * Implemented by clients that want to be notified when the license
 * becomes invalid.
 */
public interface ILicenseNotifier {
    /**
     * Invoked if the current license becomes disabled, invalid, or disappears.
     */
    void notifyInvalid();
}
