/*
 * Answers plugin.xml activation expressions. Only the "isLegal" property is recognized, and it is
 * true only for the BUSINESS product type; any other property or product type gives false.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ProductType;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Handle requests from plugin.xml activation expressions
 */
public class ProductTypeTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (property.equals("isLegal")) {
			if (ProductType.get() == ProductType.BUSINESS) {
				return true;
			}
		}

		return false;
	}
}
