/*
 * Lists three choices, one of them cancel, with no behavior attached here.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

enum SaveOrphansChoice
{
    SAVE_AND_FIX, DONT_SAVE_AND_FIX, CANCEL
}
