/*
 * Writes and reads the clone-master table of a tree archive. The static ioExport writes a list
 * header, then one record per clone master of the document: app version, master index, path to the
 * master node, master name and a check short. ioImport reads one record back in that field order
 * into index, tempNodePath and name, and compareTo orders records by index.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.nodes;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.v200x.importing.DiagramExporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListBase;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XMappable;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.emf.common.util.EList;

@SuppressWarnings("rawtypes")
public class CloneImporter extends XMappable<CloneImporter> {
	/**
	 * Trailer value after each record; on import a different value makes ioImport throw
	 * IOException.
	 */
	static final short localCheck = 229;
	
	TreeNode realNode;
	short     index;
	String    name;
	String    tempNodePath;
	
	static public void ioExport(DiagramExporter context, zArchive arc) throws IOException {
		EList cloneMasters = context.getTreeDocument().getCloneMasters();  
		
		// The header carries the master count before any record is written.
		XListBase.ioExport(cloneMasters.size(), true, cloneMasters.size() + 1, arc);
		Iterator i = cloneMasters.iterator();
		while(i.hasNext()) {
			TreeNode cloneRoot = (TreeNode)i.next();
			arc.writeAppVersion();
			arc.writeShort((short)cloneRoot.getCloneMasterIndex());
			// The master is stored by its path in the tree, not by reference, so import gets
			// tempNodePath as a path string rather than a node.
			String path = StructuralUtil.writePathToNode(cloneRoot, null, false);
			arc.writeIndString(path);
			arc.writeIndString(cloneRoot.getCloneMasterName());
			arc.writeShort(localCheck);
		}
	}

	public CloneImporter() { }
	public TreeNode getRealNode() {
		return realNode;
	}
	public short getIndex() {
		return index;
	}
	public void setIndex(short index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTempNodePath() {
		return tempNodePath;
	}
	public void setTempNodePath(String tempNodePath) {
		this.tempNodePath = tempNodePath;
	}
	
	@Override
	public void ioImport(zArchive arc) throws IOException {
		int check = localCheck;
		FileVersion fv = arc.readFileVersion();  
		index        = arc.readShort(); 
		tempNodePath = arc.readIndString();
		name         = arc.readIndString();
		// Archives older than v260 have no trailer, so reading one there would consume bytes of
		// the data that follows.
		if(fv.gte(FileRevision.v260)) {
			if(arc.readShort() != check) {
				System.err.println("Error: arc.ioE.set( io_cMastI);");
				throw new IOException();
			}
		}
	}

	@Override
	public int compareTo(CloneImporter o) {
		if(index  < o.index)
			return -1;
		if(index == o.index)
			return 0;
		return 1;		
	}
}
