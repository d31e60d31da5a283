package com.dradalia.treeagepro.common.ui.za.co.quirk.layout;

/**
 * TOP and LEFT share 0, and RIGHT and BOTTOM share 3, so one alignment value serves either axis
 * within MIN_ALIGN to MAX_ALIGN. FILL, PREFERRED and MINIMUM are negative, so they sit apart from
 * any non-negative size.
 */
public interface LatticeConstants {

  /** Use as a TOP or a LEFT alignment. */
  public final static int TOP = 0;

  /** Use as a LEFT or a TOP alignment. */
  public final static int LEFT = 0;

  /** Use as a CENTER alignment. */
  public final static int CENTER = 1;

  /** Use to instruct the component to occupy all the space allotted to it. */
  public final static int FULL = 2;

  /** Use as a RIGHT or a BOTTOM alignment. */
  public final static int RIGHT = 3;

  /** Use as a BOTTOM or a RIGHT alignment. */
  public final static int BOTTOM = 3;

  /** Use to make a piece of lattice data fill up its allocated space. */
  public final static double FILL = -1;

  /** Use to make a piece of lattice data occupy it's preferred size. */
  public final static double PREFERRED = -2;

  /** Use to make a piece of lattice data occupy it's minumum size. */
  public final static double MINIMUM = -3;

  /** Minimum alignment constant. */
  public final static int MIN_ALIGN = TOP;

  /** Maximum alignment constant. */
  public final static int MAX_ALIGN = BOTTOM;
}
