/*
 * Lists the formats a report can be exported to. Each constant holds parallel arrays of dialog
 * descriptions, file types and extension patterns, with one entry per file filter.
 */
package com.dradalia.treeagepro.report.util;

import com.dradalia.treeagepro.report.l10n.Messages;

public enum ExportType {
    /**
     * TAB offers two filters, spreadsheet and text, which share the tab file type. Its second
     * extension entry holds two patterns joined by a semicolon.
     */
    TAB(new String[] { Messages.dlg_ExportType_tabDelimeterSpreadsheet + " (*.xls)",
            Messages.dlg_ExportType_tabDelimitedText + " (*.txt; *.csv)" }, new String[] { "tab", "tab" },
            new String[] { "xls", "txt;csv" }), HTML(Messages.ExportType_html +" (*.html)", "html", "html"),
            PDF(Messages.ExportType_pdf +" (*.pdf)", "pdf", "pdf"), PS("Postscript File (*.ps)", "postscript", "ps"), 
            XLS(new String[] { Messages.ExportType_excel +" (*.xlsx)", Messages.ExportType_excel +" 97-2003 (*.xls)" }, 
            new String[] { "xlsx", "xls" }, new String[] { "xlsx", "xls" }),
            PPT(new String[] { Messages.ExportType_powerPoint+" 2007 (*.ppt)", Messages.ExportType_powerPoint+" 2003 (*.mht)" },
            new String[] { "ppt", "ppt" }, new String[] { "ppt", "mht" }),
            DOC(Messages.ExportType_word+" 2003/XML (*.doc)", "doc", "doc");
 
    private final String[] description, fileExtension;
    private final String[] fileType; // one file type per description

    /**
     * Entry i of each array describes the same filter, so the three arrays have to stay the same
     * length.
     */
    ExportType(String[] description, String[] fileType, String[] fileExtension) {
        this.description = description;
        this.fileType = fileType;
        this.fileExtension = fileExtension;
    }

    /**
     * Single-format constants wrap each value in a one-element array, so callers can treat all
     * constants alike.
     */
    ExportType(String description, String fileType, String fileExtension) {
        this.description = new String[] { description };
        this.fileType = new String[] { fileType };
        this.fileExtension = new String[] { fileExtension };
    }

    public String[] getDescription() { return description; }
    public String[] getFileExt() { return fileExtension; }
    /**
     * Only the first file type is returned, so XLS gives xlsx and PPT gives ppt.
     */
    public String getFileType() { return fileType[0]; }
};
