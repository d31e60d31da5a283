/*
 * Checks that the page template holds its four placeholders, that the d3 library and common chart
 * script ship, and that an unknown template gives an empty Optional.
 */
package com.dradalia.treeagepro.d3js;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The chart page is put together from the bundle's templates and the d3 library.
 */
class D3JSTest {

	@Test
	void pageTemplateHoldsThePlaceholdersAndTheLibraryIsShipped() {
		String page = D3JS.getTemplate("template.html").orElseThrow();
		// Each placeholder is the assertion message, so a failure names the missing one.
		for (String placeholder : new String[] { "<!--HEADSCRIPT-->", "<!--CHARTCSS-->", "<!--COMMONSCRIPT-->", "<!--BODYSCRIPT-->" })
			assertTrue(page.contains(placeholder), placeholder);
		assertTrue(D3JS.getD3Library().contains("scaleLinear"));
		assertTrue(D3JS.getTemplate("common.js").orElseThrow().contains("class StandardXYChart"));
		assertFalse(D3JS.getTemplate("no-such-chart.js").isPresent());
	}
}
