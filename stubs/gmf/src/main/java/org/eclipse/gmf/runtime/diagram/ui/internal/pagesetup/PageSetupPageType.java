// Stand-in for GMF's PageSetupPageType: the paper sizes (inches) a diagram page may have
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

import java.util.List;

public final class PageSetupPageType {
	public static final PageSetupPageType LETTER = new PageSetupPageType("Letter", 8.5, 11);
	public static final PageSetupPageType LEGAL = new PageSetupPageType("Legal", 8.5, 14);
	public static final PageSetupPageType EXECUTIVE = new PageSetupPageType("Executive", 7.25, 10.5);
	public static final PageSetupPageType LEDGER = new PageSetupPageType("Ledger", 11, 17);
	public static final PageSetupPageType A3 = new PageSetupPageType("A3", 11.69, 16.54);
	public static final PageSetupPageType A4 = new PageSetupPageType("A4", 8.27, 11.69);
	public static final PageSetupPageType A5 = new PageSetupPageType("A5", 5.83, 8.27);
	public static final PageSetupPageType B4 = new PageSetupPageType("B4", 9.84, 13.90);
	public static final PageSetupPageType B5 = new PageSetupPageType("B5", 6.93, 9.84);
	public static final List<PageSetupPageType> VALUES = List.of(LETTER, LEGAL, EXECUTIVE, LEDGER, A3, A4, A5, B4, B5);

	private final String name;
	private final double width;
	private final double height;

	private PageSetupPageType(String name, double width, double height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public String toString() {
		return name;
	}
}
