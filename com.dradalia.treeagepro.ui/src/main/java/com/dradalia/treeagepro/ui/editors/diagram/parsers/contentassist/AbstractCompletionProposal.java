/*
 * Provides the base for content-assist proposals that replace the identifier fragment typed just
 * before the caret. Each proposal records that fragment and the caret offset. apply swaps the
 * fragment for the subclass's replacement string, and getSelection then places the caret just
 * after the inserted text. Subclasses supply the replacement and display strings and may set an
 * image, usually one of the shared icons loaded once when the class initializes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist;

import com.dradalia.treeagepro.ui.Activator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public abstract class AbstractCompletionProposal implements ICompletionProposal {
	
	public static final Image IMAGE_FUNCTION =          getImage("function");    //$NON-NLS-1$
	public static final Image IMAGE_DISTRIBUTION =      getImage("distribution");//$NON-NLS-1$
	public static final Image IMAGE_VARIABLE = 		    getImage("variable");      //$NON-NLS-1$
	public static final Image IMAGE_TRACKER = 		    getImage("tracker");      //$NON-NLS-1$
	public static final Image IMAGE_TABLE = 		    getImage("table");      //$NON-NLS-1$
	
	private Image image;
	private final int cursorPosition;
	private final String strToReplace;
	
	public AbstractCompletionProposal(String strToReplace, int cursorPosition){
		this(null, strToReplace, cursorPosition);
	}

	public AbstractCompletionProposal(Image image, String strToReplace, int cursorPosition) {
		this.image = image;
		this.strToReplace = strToReplace;
		this.cursorPosition = cursorPosition;
	}
	
	public abstract String getReplacementString();

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public abstract String getDisplayString();

	@Override
	public void apply(IDocument document) {
		try {
			// The fragment ends at the caret, so it starts at cursorPosition minus its length;
			// e.g. caret 10 with fragment "ab" replaces offsets 8 and 9. A BadLocationException is
			// ignored.
			document.replace(cursorPosition - strToReplace.length(), strToReplace.length(), getReplacementString());
		} 
		catch (BadLocationException x) {}
	}

	@Override
	public IContextInformation getContextInformation() {	
		return null;
	}

	/**
	 * @param image the image to set
	 */
	protected void setImage(Image image) {
		this.image = image;
	}

	@Override
	public Image getImage() {
		return image;
	}
	
	@Override
	public Point getSelection(IDocument document) {
		// The caret moves by the change in length; e.g. caret 10, fragment "ab" and replacement
		// "abs(x)" give 10 + 6 - 2 = 14, just past the inserted text, with zero selection length.
		return new Point(cursorPosition + getReplacementString().length() - strToReplace.length(), 0);
	}

	/**
	 * The static icon constants call this during class initialization, so Activator.getDefault()
	 * must already return the running plugin when the class first loads.
	 */
	private static Image getImage(String iconName){
		String path = "icons/full/assist16/" + iconName + ".png";
		return Activator.getDefault().getImage(path);
	}

	/**
	 * These package-private accessors let subclasses such as the function proposal compute their
	 * own selection from the original caret and fragment.
	 */
	int getCursorPosition() {
		return cursorPosition;
	}

	String getStrToReplace() {
		return strToReplace;
	}
}
