/*
 * A label parser that keeps the superclass's single-feature behaviour but prints a second
 * attribute, and also refreshes when that second attribute changes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.dradalia.treeagepro.ui.editors.diagram.parsers.SimpleStringFeatureParser;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;

public class DualStringFeatureParser extends SimpleStringFeatureParser {

	private final EAttribute featureToPrint;

	public DualStringFeatureParser(EAttribute feature, EAttribute featureToPrint) {
		super(feature);
		this.featureToPrint = featureToPrint;
	}

	@Override
	public String getPrintString(IAdaptable element, int flags) {
		// The shown text comes from featureToPrint, not from the feature passed to the superclass
		// constructor.
		return getStringValue(element, featureToPrint);
	}

	@Override
	public boolean isAffectingEvent(Object event, int flags) {
		if (event instanceof Notification) {
			// Matched by identity; any other event, or a non-Notification, falls through to the
			// superclass check.
			if (((Notification) event).getFeature() == featureToPrint) {
				return true;
			}
		}

		return super.isAffectingEvent(event, flags);
	}

}
