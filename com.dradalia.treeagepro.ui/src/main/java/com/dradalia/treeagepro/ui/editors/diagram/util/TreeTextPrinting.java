package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.figures.MapContainer;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.PrintOperation;
import org.eclipse.draw2d.PrinterGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.draw2d.ui.internal.mapmode.IdentityMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeTypes;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;

/**
 * Prints the tree as indented plain text, one entry per node in depth-first order: a type marker,
 * then the node label wrapped to the page width.
 */
public class TreeTextPrinting extends PrintOperation implements Runnable {
	
	/**
	 * Created once and shared by every print job. Both the text metrics and the painted labels use
	 * this font.
	 */
	protected static final Font FONT = new Font(null, "Courier New", 10, SWT.NORMAL); //$NON-NLS-1$
	
	private PrintingHelper printingHelper;
	private Diagram diagram;
	private WrappingLabel label;
	private WrappingLabel marker;	// used for its paint() and setSize() methods
	private int pos;	// position of text block on the page
	protected int indent;	// horizontal indent for the whole tree text
	protected int labelIndent;	// horizontal indent for label relative to the marker
	protected int nodeSpacing;	// vertical space between node entries (nodes with their labels and probabilities)
	protected Graphics graphics;	// used for painting the node entries
	protected double scale = 1.0;
	
	public TreeTextPrinting(Printer printer) {
		super(printer);
	}
	
	public void setDiagram(Diagram diagram) {
		this.diagram = diagram;
	}
	
	public void setPrintingHelper(PrintingHelper printingHelper) {
		this.printingHelper = printingHelper;
	}
	
	public void setScale(double s) {
		scale = s;
	}
	
	public void run() {
		// Only checked when assertions are enabled. Without them a null diagram fails later, in
		// getJobName().
		assert (diagram != null) : "diagram must be set";
		run(getJobName());
	}
	
	protected String getJobName() {
		String jobName = EMFUtil.getResourceName(diagram);
		return (jobName != null) ? jobName : Messages.dgr_TreeTextPrinting_defaultJobName;
	}

	protected void preparePrintSource() {
		// construct container figure and labels
		MapContainer container = new MapContainer(MapModeTypes.IDENTITY_MM);
		container.setFont(FONT);
		
		label = createLabel(container);
		marker = createLabel(container);
	
		// starting position on the first page
		pos = 10;
	}
	
	private WrappingLabel createLabel(IFigure container) {
		WrappingLabel label = new WrappingLabel();
		label.setTextWrap(true);
		label.setAlignment(PositionConstants.NORTH_WEST);
		label.setTextAlignment(PositionConstants.WEST);
		label.setTextJustification(PositionConstants.LEFT);
		label.setParent(container);
		return label;
	}
	
	/**
	 * With no root node no page is started at all. Otherwise the graphics are scaled before any
	 * entry is laid out, and the header and footer go onto whichever page is still open after the
	 * last entry.
	 */
	protected void printPages() {
		// get root node of the tree
		Node root = TreeViewUtil.getRoot(TreeViewUtil.getTreeDocumentView(diagram));
		if (root == null)
			return;
		
		PrinterGraphics printerGraphics = getFreshPrinterGraphics();
		initialize(printerGraphics);
		graphics = printerGraphics;
		startPage();
		NodesStream nodesStream = new NodesStream(root);
		nodesStream.printNodes(); 
		
		// print page header and footer
		GC topGC = new GC(Display.getCurrent());
		printingHelper.drawHeaderAndFooter(getPrinter(), printerGraphics, topGC, topGC.getFont(), EditorsUtil.getActiveTreeDiagramEditor().getDiagramEditPart(), new IdentityMapMode());
		// The SWT GC holds a native resource and has to be disposed explicitly.
		topGC.dispose();
		
		endPage();		
	}
	
	private void initialize(PrinterGraphics graphics) {		
		// horizontal and vertical resolutions in DPI 
		org.eclipse.swt.graphics.Point printerDpi = getPrinter().getDPI();
		org.eclipse.swt.graphics.Point displayDpi = Display.getCurrent().getDPI();
		
		// Maps display pixels to printer dots, so layout done in screen units keeps its physical
		// size. For example, a 600 DPI printer, a 96 DPI display and scale 1.0 give a factor of
		// 6.25.
		graphics.scale((double)printerDpi.x / (double)displayDpi.x * scale);
		graphics.setFont(FONT);
		FontMetrics fm = graphics.getFontMetrics();
		// One nesting level shifts an entry by four average character widths. A node at depth 3
		// starts 12 widths in.
		indent = fm.getAverageCharWidth() * 4;
		labelIndent = fm.getAverageCharWidth() * 4;
		nodeSpacing = fm.getHeight() / 2;
	}
	
	protected void printNode(Node node, int indent) {
		if (graphics == null)
			return;
		
		// The clip is the printable area of the page. It bounds both the label width and the
		// page-break test.
		Rectangle clip = graphics.getClip(new Rectangle());
		TreeNode treeNode = (TreeNode)node.getElement();
		
		// initialize marker label and set its exact size
		marker.setText(getMarkerText(treeNode));
		marker.setLocation(new Point(0, pos));
		marker.setSize(marker.getPreferredSize());
		marker.validate(); // lays it out (layout() is protected in draw2d 3.2)
		
		// initialize label and set its width to max available one (and height to best proper one)
		label.setText(treeNode.getLabel());
		label.setLocation(new Point(labelIndent, pos));
		// A width hint of clip.right() - labelIndent - indent makes long labels wrap inside the page.
		// Height -1 lets the label choose the height it needs for that width.
		label.setSize(label.getPreferredSize(clip.right() - labelIndent - indent, -1));
		label.validate();
		
		// total bounds of marker and label
		Rectangle bounds = marker.getBounds().getCopy().union(label.getBounds());
		
		// Marker and label are tested as one block, so an entry is never split across pages.
		if (clip.bottom() < bounds.bottom()) {
			// this text block will not fit on the current page -- skip to the next page
			pos = 10;
			marker.setLocation(new Point(0, pos));
			label.setLocation(new Point(labelIndent, pos));
			endPage();
			if (graphics == null)
				return;
			
			startPage();
		}
		
		// The translation is undone right after painting, so every entry is positioned from x = 0
		// plus its own indent.
		graphics.translate(indent, 0);
		marker.paint(graphics);
		label.paint(graphics);
		graphics.translate(-indent, 0);
		
		// Advances past the taller of marker and label, plus half a line height of spacing.
		pos += bounds.height + nodeSpacing;
	}
	
	public void startPage() {
		getPrinter().startPage();
	}
	
	public void endPage() {
		getPrinter().endPage();
	}
	
	/**
	 * Node types not listed here get an empty marker. A Markov node shows "(M)" with no subtype,
	 * "(D)" for DES_NODE, and " - " for any other subtype.
	 */
	private String getMarkerText(TreeNode node) {
		switch (node.getNodeType()) {
		case CHANCE_NODE :
			return "(C)"; //$NON-NLS-1$
		case DECISION_NODE :
			return "[D]"; //$NON-NLS-1$
		case TERMINAL_NODE :
			return "<T>"; //$NON-NLS-1$
		case MARKOV_NODE:
			NodeSubtype subtype = node.getNodeSubtype();
			return (subtype == null) ? "(M)" //$NON-NLS-1$
					: (subtype == NodeSubtype.DES_NODE) ? "(D)" : " - "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		case NADIR_NODE:
			return "[N]"; //$NON-NLS-1$
		case LOGIC_NODE:
			return "(L)"; //$NON-NLS-1$
		case LABEL_NODE:
			return " - "; //$NON-NLS-1$
		case SUMMATION_NODE:
			return "(\u03A3)"; //$NON-NLS-1$
		case TIME_NODE:
			return "\uD83D\uDD53"; //$NON-NLS-1$
		default:
			return ""; //$NON-NLS-1$
		}
	}
	
	/**
	 * Drops the labels created in preparePrintSource().
	 */
	protected void restorePrintSource() {
		label = null;
		marker = null;
	}
	
	/**
	 * Flattens the tree into two parallel lists in pre-order: indents.get(i) is the depth of
	 * nodes.get(i), and the root has depth 0.
	 */
	public class NodesStream {
		
		private final List<Integer> indents = new ArrayList<Integer>();
		private final List<Node> nodes = new ArrayList<Node>();
		
		public NodesStream(Node node) {
			fillArrays(node, 0);
		}
		
		/**
		 * Recursion depth equals tree depth. Children are visited in the order
		 * TreeViewUtil.getChildren returns them.
		 */
		private void fillArrays(Node node, int nestingLevel) {
			indents.add(nestingLevel);
			nodes.add(node);
			
			List<Node> children = TreeViewUtil.getChildren(node);
			for (Node child : children) {
				fillArrays(child, nestingLevel + 1);
			}
		}
		
		public void printNodes() {
			for (int i = 0; i < nodes.size(); i++) {				
				// Depth times the per-level indent. Depth 2 gives eight average character widths.
				printNode(nodes.get(i), indents.get(i) * indent);
			}
		}
	}
}
