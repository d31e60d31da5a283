package com.dradalia.treeagepro.compatibility;

/**
 * Signals that the current TAP version doesn't support the features in the opened model.
 */
@SuppressWarnings("serial")
public final class CompatibilityException extends RuntimeException {

}
