/*
 * Writes and reads the per-node comment block of a tree archive. ioExport writes an app version, a
 * list with one item per child of the node (label and comment), a default rectangle, the default
 * font from the preferences cache and a default point. io reads the same sections back, in the
 * same order, into items, wPos, cmtFont and marg. Both sides must keep that order, since each
 * field is read at the position where it was written.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.nodes;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayPointImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayRectangleImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;

public class NodeCommentImporter {
	XListArrayList<NodeCommentItem> items;
	DisplayRectangleImporter wPos;
	DisplayPointImporter marg;

	public static class NodeCommentItem extends XListable<NodeCommentItem> {
		public String getNodeName() {
			return nodeName;
		}

		public String getTxt() {
			return txt;
		}

		static final short localCheck = 213;

		String nodeName;
		String txt;
		
		static public void ioExport(TreeNode node, zArchive arc) throws IOException {
			EList listChildNodes = node.getChildren();
			// Items describe the children, not the node itself; a node with no children yields an
			// empty list.
			XListBase.ioExport(listChildNodes.size(), true, listChildNodes.size() + 1, arc);
			Iterator iterator = listChildNodes.iterator();
			while(iterator.hasNext()) {
				TreeNode child = (TreeNode)iterator.next();
				
				arc.writeAppVersion();
				arc.writeShort(localCheck);
				arc.writeIndString(child.getLabel());
				arc.writeIndString(child.getComment());
			}
		}
	
		@Override
		public void ioImport(zArchive arc) throws IOException {
			int check = localCheck;
			arc.readFileVersion();
			// The check is read before the strings but compared only after both are read, so a
			// mismatch still consumes the item's fields before throwing.
			short c = arc.readShort(); 
		    nodeName = arc.readIndString();
			txt = arc.readIndString();
						
			if(c != check) {
				System.err.println("NodeCommentItem io error");
				throw new IOException();
			}
		}

		@Override
		public int compareTo(NodeCommentItem o) {
			// All items compare equal, so no order is imposed among them.
			return 0;
		}
	}
	
	static public void ioExport(DiagramExporter context, TreeNode node, zArchive arc) throws IOException {

		arc.writeAppVersion();
		NodeCommentItem.ioExport(node, arc);		
		// Fresh rectangle and point objects are written, not positions taken from the node.
		DisplayRectangleImporter wPos = new DisplayRectangleImporter();
		wPos.io(arc);
		FontWrapImporter.ioExport(context.getTreePrefsCache(), "fontDefault_1_0_0", arc);
		DisplayPointImporter marg = new DisplayPointImporter();
		marg.io(arc);
	}
	
	public List<NodeCommentItem> getItems() {
		// items is set only by io, so calling this before io throws NullPointerException.
		return items.vect;
	}

	private final FontWrapImporter cmtFont = new FontWrapImporter();
	
	void io(zArchive arc) throws IOException {
		arc.readFileVersion();
		items = XListUtilities.ioImportList(NodeCommentItem.class, arc);
		wPos  = new DisplayRectangleImporter();
		wPos.io(arc);
		cmtFont.ioImport(arc);
		marg  = new DisplayPointImporter();
		marg.io(arc);
	}

	public FontWrapImporter getFont() {
		return cmtFont;
	}
}
