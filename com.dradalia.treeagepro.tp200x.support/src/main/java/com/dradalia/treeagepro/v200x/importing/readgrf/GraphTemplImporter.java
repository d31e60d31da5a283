/*
 * Reads a graph template record from an input archive and exposes each read value through a
 * getter. ioImport consumes the stream in a fixed order: version, description, size, three number
 * formats, six fonts, the label list, two line positions, four texts, thirteen int flags, then a
 * length-prefixed opaque byte block. The font and number-format objects exist from construction
 * and are filled in place. The description, size, label list and texts stay null until ioImport
 * runs. compareTo returns 0 for every pair.
 */
package com.dradalia.treeagepro.v200x.importing.readgrf;

import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readtre.misc.FontWrapImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.position.DisplayDimensionImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.prefs.NumFormImporter;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListArrayList;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListUtilities;
import com.dradalia.treeagepro.v200x.importing.readtre.xlists.XListable;

public class GraphTemplImporter extends XListable<GraphTemplImporter>
{
    /**
     * Getters return the stored references themselves, so a caller that changes a returned font,
     * format, list or array changes this template's state.
     */
    public String getUserDesc()
    {
        return userDesc;
    }

    public DisplayDimensionImporter getGraphSize()
    {
        return graphSize;
    }

    public NumFormImporter getHNF()
    {
        return hNF;
    }

    public NumFormImporter getVNF()
    {
        return vNF;
    }

    public NumFormImporter getCeNF()
    {
        return ceNF;
    }

    public FontWrapImporter getTitleFont()
    {
        return titleFont;
    }

    public FontWrapImporter getLabelFont()
    {
        return labelFont;
    }

    public FontWrapImporter getHLabelFont()
    {
        return hLabelFont;
    }

    public FontWrapImporter getVLabelFont()
    {
        return vLabelFont;
    }

    public FontWrapImporter getHAxisFont()
    {
        return hAxisFont;
    }

    public FontWrapImporter getVAxisFont()
    {
        return vAxisFont;
    }

    public XListArrayList<GraphLabelImporter> getNewLabels()
    {
        return newLabels;
    }

    public String getHLabelText()
    {
        return hLabelText;
    }

    public String getVLabelText()
    {
        return vLabelText;
    }

    public String getTitleText()
    {
        return titleText;
    }

    public String getTitle2Text()
    {
        return title2Text;
    }

    public double getXLine()
    {
        return xLine;
    }

    public double getYLine()
    {
        return yLine;
    }

    public int getStoreNF()
    {
        return storeNF;
    }

    public int getStoreFonts()
    {
        return storeFonts;
    }

    public int getStoreNewLabels()
    {
        return storeNewLabels;
    }

    public int getStoreHLabelText()
    {
        return storeHLabelText;
    }

    public int getStoreVLabelText()
    {
        return storeVLabelText;
    }

    public int getStoreTitleText1()
    {
        return storeTitleText1;
    }

    public int getStoreTitleText2()
    {
        return storeTitleText2;
    }

    public int getStoreXLine()
    {
        return storeXLine;
    }

    public int getStoreYLine()
    {
        return storeYLine;
    }

    public int getAllowTitle2()
    {
        return allowTitle2;
    }

    public int getAllowXLine()
    {
        return allowXLine;
    }

    public int getAllowYLine()
    {
        return allowYLine;
    }

    public int getAllowNewLabels()
    {
        return allowNewLabels;
    }

    /**
     * Null when the stored length was zero, since the block is only read for a positive length.
     */
    public byte[] getSubclassData()
    {
        return subclassData;
    }

    public long getSubclassDataLen()
    {
        return subclassDataLen;
    }

    String userDesc;
    /**
     * Created inside ioImport rather than at construction, so it is null before import.
     */
    DisplayDimensionImporter graphSize;
    NumFormImporter hNF = new NumFormImporter();
    NumFormImporter vNF = new NumFormImporter();
    NumFormImporter ceNF = new NumFormImporter();
    FontWrapImporter titleFont = new FontWrapImporter();
    FontWrapImporter labelFont = new FontWrapImporter();
    FontWrapImporter hLabelFont = new FontWrapImporter();
    FontWrapImporter vLabelFont = new FontWrapImporter();
    FontWrapImporter hAxisFont = new FontWrapImporter();
    FontWrapImporter vAxisFont = new FontWrapImporter();
    /**
     * Built by XListUtilities from the archive; null before import.
     */
    XListArrayList<GraphLabelImporter> newLabels;
    String hLabelText;
    String vLabelText;					//X/Y axis labels
    String titleText;
    String title2Text;
    double xLine;
    double yLine;
    /**
     * These nine store flags and the four allow flags below are read as raw ints in declaration
     * order; no range is checked.
     */
    int storeNF;
    int storeFonts;
    int storeNewLabels;
    int storeHLabelText;
    int storeVLabelText;
    int storeTitleText1;
    int storeTitleText2;
    int storeXLine;
    int storeYLine;
    int allowTitle2;
    int allowXLine;
    int allowYLine;
    int allowNewLabels;
    byte[] subclassData;
    /**
     * Held as a long and checked against Integer.MAX_VALUE before it is used as an array length.
     */
    long subclassDataLen;

    @Override
    public void ioImport(zArchive p) throws java.io.IOException
    {
        if (!p.isOutput())
        {
            // The template version advances the stream but is not kept.
            p.readFileVersion();    //GraphTemplate version
            userDesc = p.readIndString();
            graphSize = new DisplayDimensionImporter();
            graphSize.io(p);
            hNF.ioImport(p);
            vNF.ioImport(p);
            ceNF.ioImport(p);
            titleFont.ioImport(p);
            labelFont.ioImport(p);
            hLabelFont.ioImport(p);
            vLabelFont.ioImport(p);
            hAxisFont.ioImport(p);
            vAxisFont.ioImport(p);
            // The label list sits before the line positions and texts, so a misread label shifts
            // every later field.
            newLabels = XListUtilities.ioImportList(GraphLabelImporter.class, p);
            // xLine and yLine are read before the four texts even though they are declared after
            // them; the stream order, not the field order, must be kept.
            xLine = p.readDouble();
            yLine = p.readDouble();
            hLabelText = p.readIndString();
            vLabelText = p.readIndString();
            titleText = p.readIndString();
            title2Text = p.readIndString();
            storeNF = p.readInt();
            storeFonts = p.readInt();
            storeNewLabels = p.readInt();
            storeHLabelText = p.readInt();
            storeVLabelText = p.readInt();
            storeTitleText1 = p.readInt();
            storeTitleText2 = p.readInt();
            storeXLine = p.readInt();
            storeYLine = p.readInt();
            allowTitle2 = p.readInt();
            allowXLine = p.readInt();
            allowYLine = p.readInt();
            allowNewLabels = p.readInt();

            subclassDataLen = p.readUnsignedInt();
            // The int cast below would wrap for a length above Integer.MAX_VALUE, e.g. 2147483648
            // would become -2147483648, so such lengths end the import with an IOException before
            // any bytes are requested.
            if (subclassDataLen < 0 || subclassDataLen > Integer.MAX_VALUE)
                throw new java.io.IOException("Invalid subclass data length: " + subclassDataLen);
            if (subclassDataLen > 0)//trailing subclass data block
            {
                // After the range check the cast is exact; e.g. a stored length of 12 requests 12
                // bytes.
                subclassData = p.getBulk((int) subclassDataLen);
            }
        }
    }

    /**
     * Returning 0 makes every pair of templates compare as equal.
     */
    @Override
    public int compareTo(GraphTemplImporter o)
    {
        return 0;
    }
}
