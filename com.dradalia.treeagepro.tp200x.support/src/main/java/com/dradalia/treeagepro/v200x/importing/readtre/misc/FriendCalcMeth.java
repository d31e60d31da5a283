/*
 * One calculation-method entry: a short code and its menu text.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.misc;

class FriendCalcMeth {
  short meth;

  String menuTxt;
}
