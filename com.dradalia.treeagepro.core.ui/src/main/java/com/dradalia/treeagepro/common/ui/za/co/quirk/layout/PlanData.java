package com.dradalia.treeagepro.common.ui.za.co.quirk.layout;

/**
 * Layout data for {@link PlanLayout}: the control's position (x, y) and span (width, height) in
 * grid units. A control without data takes one unit at the top left.
 */
public class PlanData {

  public int x = 0;

  public int y = 0;

  public int width = 1;

  public int height = 1;
}
