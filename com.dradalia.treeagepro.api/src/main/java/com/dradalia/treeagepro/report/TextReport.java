/*
 * Collects a report as tab-joined headers, either body lines or a numeric matrix, and trailing
 * notes, and renders it to one string or to a file. toSingleString and saveToFile share one
 * layout: headers on one line, then each matrix row tab-separated or each body line, then two
 * blank lines before any notes; saveToFile also prints the three labels first. When a matrix is
 * set, the body lines are not rendered. Matrix access is synchronized on the matrix and uses
 * indices starting at 1.
 */
package com.dradalia.treeagepro.report;

import com.google.common.io.Files;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public final  class TextReport
{
	private static final String textTooLongMessage = "Text too long";
	private static final Object textTooLongDetail = null;

	public List<String> strings = new ArrayList<String>();
	public List<String> notes = new ArrayList<String>();
	public List<String> hdrs = new ArrayList<String>();
	public String label1;
	public String label2 = "";
	private Matrix dMatrix;
	public String label3 = "";
    private final TreeDocument treeDocument;

    public TextReport(final TreeDocument treeDocument){
        this.treeDocument = treeDocument;
    }

    public TextReport() {
		this((TreeDocument) null);
	}
    /**
     * @param maxChars, limit on total number of string characters, 0 == no limit
     */
    public static StringBuilder collapseStringList(List<String> strings, String newString, int maxChars) {
        // Joins strings with newString between them; before appending a string that would push the
        // length past maxChars, it appends a count of the strings left and stops. Example:
        // ["abc","def","gh"], separator ",", limit 6: "abc" fits, then "," brings the length to 4
        // and 4+3 > 6, so the result is "abc,\n ... 2 more".
        StringBuilder sb = new StringBuilder();
        boolean addNewString = false;
        int currentString = 0;
        int stringCount = strings.size();
        for (String s : strings) {
            ++currentString;
            if (addNewString)
                sb.append(newString);
            else
                addNewString = true;
            if (maxChars > 0 && (sb.length()+s.length()) > maxChars) {
                sb.append("\n ... "+(stringCount-currentString+1)+" more");
                break;
            }
            sb.append(s);
        }
        return sb;
    }
	@Override
	public String toString() {
		// Full content means the result is never cut, though the 100000 limit still shortens the
		// body and notes lists.
		return toSingleString(true, 100000);
	}

	public String toSingleString(boolean fullContent, int charLimit) {
        // A limit below 1 means no limit.
        if( charLimit < 1)
            charLimit = Integer.MAX_VALUE;

		String lineSeparator = StringUtil.getPlatformReturn();
		StringBuilder sb = collapseStringList(hdrs, "\t", 0);
        sb.append(lineSeparator);
		try {
            if (dMatrix != null) {
                synchronized (dMatrix) {
                    int rows = dMatrix.getRows();
                    int cols = dMatrix.getCols();
                    for (int i = 1; i <= rows; i++) {
                        for (int j = 1; j <= cols; j++) {
                            double val = dMatrix.getElement(i, j);
                            if (j > 1)
                                tab(sb);
                            sb.append(TextReport.write(val));
                        }
                        sb.append(lineSeparator);
                    }
                }
            } else {
                // The body list only gets the characters the header left over.
                sb.append(collapseStringList(strings, lineSeparator, charLimit - sb.length()));
            }
		} catch (IndexOutOfBoundsException e) {
            LoggingUtil.getLog().error("", e);
		}

		if (!notes.isEmpty()) {
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			sb.append(collapseStringList(notes, lineSeparator, charLimit - sb.length()));
		}

		// Cap the total size of the text when the full content is not requested.
		if (sb.length() > charLimit && !fullContent) {
			StringBuilder mess = new StringBuilder(textTooLongMessage);
			mess.append(lineSeparator);
			mess.append(lineSeparator);
			mess.append(TextReport.textTooLongDetail);

			// The warning goes first, so cutting to charLimit drops text from the end of the
			// report rather than the warning.
			sb.insert(0, mess);
			sb.setLength(charLimit);
		}

		return sb.toString();
	}
	public static void tab(StringBuilder sb) {
		sb.append("\t");
	}

	public void saveToFile(File f, int firstLine, int lastLine) {
		if (f.exists())
			f.delete();
		try {
			FileOutputStream fos = new FileOutputStream(f);
			PrintStream ps = new PrintStream(fos);

			/*****************
			 * The header *****************/
			ps.println(label1);
			ps.println(label2);
			ps.println(label3);
			StringBuilder sb = new StringBuilder();
			int cnt = 0;
			for (String s : hdrs) {
				if (cnt++ > 0)
					tab(sb);
				sb.append(s);
			}
			ps.println(sb);

			if (dMatrix != null) {
				synchronized (dMatrix) {
					int cols = dMatrix.getCols();
					int rows = dMatrix.getRows();
					for (int i = 1; i <= rows; i++) {
						sb.setLength(0);
						for (int j = 1; j <= cols; j++) {
							double val = dMatrix.getElement(i, j);
							if (j > 1)
								tab(sb);
							sb.append(TextReport.write(val));
						}
						ps.println(sb);
					}
				}
			} else {
				int startIndex = 0;
				int endIndex = strings.size();
				if (firstLine > 0 && firstLine < endIndex)
					startIndex = firstLine - 1;
				if (lastLine > 0 && lastLine < endIndex)
					endIndex = lastLine;
				for (int i = startIndex; i < endIndex; i++) {
					String s = strings.get(i);
					ps.println(s);
				}
			}
			int size = notes.size();
			if (size > 0) {
				ps.println();
				ps.println();
			}
			for (int i = 0; i < size; i++)
				ps.println(notes.get(i));

			ps.flush();
			fos.close();

		} catch (IOException e) {
            LoggingUtil.getLog().error("", e);
		}
	}

	private static String write(double val) {
		return TextReport.fixFloatingDecimal(val, 0);
	}

	public static String fixFloatingDecimal(double val, int decPlaces) {
		// Formats val with Double.toString after passing it through MathUtils.round with 12.
		return Double.toString(MathUtils.round(val, 12));
	}

	public void setdMatrix(Matrix dMatrix) {
		this.dMatrix = dMatrix;
	}

	public Matrix getdMatrix() {
		return dMatrix;
	}

	public TreeDocument getTreeDocument() {
		return treeDocument;
	}

	public void setHeader(File fi, String userLabel) {
		label1 = userLabel;
		label2 = (fi == null ? "" : fi.getPath());
	}

	public void setHeader(File fi, String nodename, int subtree) {
		label1 = nodename + "(" + subtree + ")";
		label2 = (fi == null ? "" : fi.getPath());
	}

	public static File getReportFile(File parent, String name, int offset, String ext) {
		// Builds a sibling of parent named from its lowercased base name; e.g. parent
		// /data/Model.trex, name cost, offset 2, ext txt gives /data/model_cost_2.txt.
		return new File(parent.getParentFile(),
				Files.getNameWithoutExtension(parent.getName()).toLowerCase() +"_" +
						name + "_" +offset+"."+ext);
	}

	public static File getReportFile(File parent, String fileName) {
		File report = new File(fileName);
		// A relative name is placed in parent's directory; an absolute name, or a null parent,
		// leaves the path as given.
		if (!report.isAbsolute() && parent != null) {
			String sParent = parent.getParent();
			report = new File( sParent, fileName);
		}
		return report;
	}

}
