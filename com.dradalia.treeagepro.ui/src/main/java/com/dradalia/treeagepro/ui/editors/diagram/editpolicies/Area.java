package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * An Area represents either 
 *   a region where an insertion of a node can occur (between two nodes)
 *   a region where a new tree, root node, can be created
 *   a region where an insertion at the beginning or end of a branch occurs.
 *   
 * The corresponding areas do not overlap the tree nodes and other areas
 *  unless a set of invisible trees are at the same location.
 *  
 *  The area for an insertion only has the part between two nodes. It is invisible
 *   until the mouse is positioned over it. At which point an insertion marker is displayed.
 * The area for tree creation is the exposed tree region where no tree nodes exist.
 *   
 *   Either the creationMarkerPoints xor the insertionMarkerPoints
 *   will be null. 
 */
public class Area{
  /**
   * Shared instance built by the private constructor, so every field stays null, including both
   * marker lists, and index is 0.
   */
  protected static final Area NONE = new Area();
  private TreeNodeEditPart parent; //the node left of us
  private int index; //index of insertion
  private Point firstPoint; //where the mouse first hit to create this area. Not set for insert only.
  private  TreeNodeEditPart nodeAfter, nodeBefore; //nodes on either side
  
  private PointList areaPoints; //the polygon of the area
  private PointList insertionMarkerPoints;
  private PointList creationMarkerPoints;
  
  public Point getFirstPoint() {
    return firstPoint;
  }
  
  public PointList getAreaPoints() {
    return areaPoints;
  }
  
  public PointList getCreationMarkerPoints(){
    return creationMarkerPoints;
  }

  public PointList getInsertionMarkerPoints(){
    return insertionMarkerPoints;
  }

  public TreeNodeEditPart getNodeAfter() {
    return nodeAfter;
  }

  public TreeNodeEditPart getNodeBefore() {
    return nodeBefore;
  }

  public TreeNodeEditPart getParent() {
    return parent;
  }

  public int getIndex() {
    return index;
  }


  private Area(){}
  /**
   * Creation-kind area: insertionMarkerPoints stays null, and this is the only constructor that
   * sets firstPoint.
   */
  public Area(TreeNodeEditPart parent,
      int index,
      TreeNodeEditPart nodeBefore,
      TreeNodeEditPart nodeAfter,
      PointList areaPoints,
      PointList creationMarkerPoints,
      Point firstPoint){
    this.parent = parent;
    this.index = index;
    this.nodeBefore = nodeBefore;
    this.nodeAfter = nodeAfter;
    this.areaPoints = areaPoints;
    this.creationMarkerPoints = creationMarkerPoints;
    this.firstPoint = firstPoint;
  }

  /**
   * Insertion-kind area: creationMarkerPoints and firstPoint stay null, so getFirstPoint() returns
   * null for every area built here.
   */
  public Area(TreeNodeEditPart parent,
      int index,
      TreeNodeEditPart nodeBefore,
      TreeNodeEditPart nodeAfter,
      PointList areaPoints,
      PointList insertionMarkerPoints){
    this.parent = parent;
    this.index = index;
    this.nodeBefore = nodeBefore;
    this.nodeAfter = nodeAfter;
    this.areaPoints = areaPoints;
    this.insertionMarkerPoints = insertionMarkerPoints;
  }

}
