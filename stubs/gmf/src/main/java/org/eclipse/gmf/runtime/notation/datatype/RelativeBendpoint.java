// Stand-in for GMF notation's RelativeBendpoint: a bendpoint kept as offsets from the source and the target anchor
package org.eclipse.gmf.runtime.notation.datatype;

public final class RelativeBendpoint {
	private final int sourceX;
	private final int sourceY;
	private final int targetX;
	private final int targetY;

	public RelativeBendpoint(int sourceX, int sourceY, int targetX, int targetY) {
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.targetX = targetX;
		this.targetY = targetY;
	}

	public int getSourceX() {
		return sourceX;
	}

	public int getSourceY() {
		return sourceY;
	}

	public int getTargetX() {
		return targetX;
	}

	public int getTargetY() {
		return targetY;
	}

	@Override
	public String toString() {
		return "[" + sourceX + ", " + sourceY + ", " + targetX + ", " + targetY + "]";
	}
}
