package com.dradalia.treeagepro.v200x.importing.readtre.prefs;

import com.dradalia.treeagepro.core.util.FileRevision;
import com.dradalia.treeagepro.core.util.FileVersion;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;

import java.io.IOException;

/**
 * Base for archive items that begin with a file version. That version chooses between text reading
 * and binary reading.
 */
public abstract class PrefsableImporter   {

    public static final short maxPayoffs = 9;
    /**
     * Reads this object from its text form; used for files older than v254.
     *
     * @param buf the text to read from
     * @param advance passed as false by ioImport
     * @param vers the version of the file the text was read from
     *
     * @return whether the read was successful or not
     */
    protected boolean readFromText(String buf, boolean advance, FileVersion vers) {
        return false;
    }

    protected PrefsableImporter() {

    }

    protected abstract void subIO(zArchive s, FileVersion vers) throws IOException;

    public void ioImport(zArchive s) throws IOException {

       FileVersion vers = s.readFileVersion();
        // Files before v254 hold the whole object as one indexed string. The success flag returned
        // by readFromText is not checked here.
        if (vers.lt(FileRevision.v254))
            readFromText(s.readIndString(), false, vers);
        else {
            subIO(s, vers);
        }
    }
}
