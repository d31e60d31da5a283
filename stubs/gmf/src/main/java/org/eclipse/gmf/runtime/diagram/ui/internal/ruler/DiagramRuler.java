// Stand-in for GMF's DiagramRuler: one ruler of a diagram; its guides are the guide style's vertical guides (horizontal ruler) or
// horizontal guides (vertical ruler)
package org.eclipse.gmf.runtime.diagram.ui.internal.ruler;

import java.util.List;

import org.eclipse.gmf.runtime.notation.GuideStyle;

public class DiagramRuler {
	private final boolean horizontal;
	private final GuideStyle guideStyle;
	private int unit;

	public DiagramRuler(boolean horizontal, GuideStyle guideStyle, int unit) {
		this.horizontal = horizontal;
		this.guideStyle = guideStyle;
		this.unit = unit;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public GuideStyle getGuideStyle() {
		return guideStyle;
	}

	public List getGuides() {
		return horizontal ? guideStyle.getVerticalGuides() : guideStyle.getHorizontalGuides();
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
