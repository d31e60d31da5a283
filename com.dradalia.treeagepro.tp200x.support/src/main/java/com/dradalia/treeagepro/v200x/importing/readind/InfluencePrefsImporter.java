/*
 * Reads the influence-diagram preference block of a stored archive, taking each field in a fixed
 * order and dropping most values. subIO acts only in section 0 and hands off to subIO_section0,
 * which reads two fonts, widths, flags, sizes and a number format in sequence.
 */
package com.dradalia.treeagepro.v200x.importing.readind;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.NumFormImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.PrefsableImporter;

import java.io.IOException;

/**
 * The two font fields are the only values kept, and the number format goes to a throwaway
 * importer.
 */
public class InfluencePrefsImporter extends PrefsableImporter {

	// --------------------------------------
	private final FontWrapImporter
		defaultFont = new FontWrapImporter(),
		arcAnnotFont = new FontWrapImporter();
	
	// --------------------------------------
	@Override protected void subIO(zArchive ar, FileVersion vers) throws IOException {
        // Any section other than 0 reads nothing and leaves the archive position unchanged.
        if (ar.getCurrSection() == 0)
            subIO_section0(ar);
	}
	
	/**
	 * Each read advances the archive, so reordering or dropping one shifts every later field.
	 */
	private void subIO_section0(zArchive ar) throws IOException {
        // --------------------------------------
        defaultFont.ioImport(ar);
        arcAnnotFont.ioImport(ar);
        // --------------------------------------
        ar.readShort(); // Line widths!
        ar.readByte(); // <unused>
        // --------------------------------------
        ar.readByte(); // Draw Problem Frames!
        ar.readByte(); // Use Rack Color!
        ar.readByte(); // Frame Color
        // --------------------------------------
        // My flags...
        ar.readByte(); // Use Link Values!
        ar.readByte(); // Use Node Values!
        // --------------------------------------
        ar.readFloat(); // Fixed Shape Size
        // The trailing byte after the number format is read only for files at revision v30b2 or
        // later.
        ar.readFloat(); // Frame Corner Radius
        // --------------------------------------
        (new NumFormImporter()).ioImport(ar);
        // --------------------------------------
        if (ar.getVers().gte(FileRevision.v30b2))
            ar.readByte(); // <unused>
        // --------------------------------------
    }
}
