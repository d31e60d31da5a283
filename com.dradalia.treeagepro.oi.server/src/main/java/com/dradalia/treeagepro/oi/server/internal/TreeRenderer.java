/*
 * Draws a tree of nodes as a PNG outline, with one row per node, each row indented one step per
 * depth level, a glyph chosen by node type, the node label, and connector lines to the parent.
 * getExplorerView first walks the tree with getTreeSizeInfo to size the image, then calls
 * drawTraverse twice on the same canvas: mode 0 draws the connectors and mode 1 draws glyphs and
 * labels. Every walk is iterative: it steps to the first child, or else climbs parents until a
 * next sibling exists, and it never climbs above the node it started from. saveImage writes the
 * result and reports write failures to the remote console.
 */
package com.dradalia.treeagepro.oi.server.internal;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.StructuralUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

final class TreeRenderer
{
    /**
     * Root of the subtree that gets drawn; fixed at construction and read through getRoot.
     */
    private final TreeNode root;

    TreeRenderer(TreeNode root)
    {
        this.root = root;
    }

    /**
     * Renders with an 18-point plain font and writes PNG to the given path. An IOException is
     * written to the remote console rather than thrown, so the caller gets no sign of failure.
     */
    void saveImage(String filepath)
    {
        File imgPath = new File(filepath);
        try
        {
            // The family name goes to AWT as is, and AWT uses its default font when no installed
            // font has that name. All sizes below derive from the 18-point size, not from the
            // face.
            ImageIO.write(getExplorerView("Whatever", 18), "png", imgPath);
        }
        catch (IOException e)
        {
            ConsoleManager.getInstance().getRemoteConsole().write(e.toString(), false);
        }
    }

    /**
     * Walks the subtree of start and draws either the connectors (mode 0) or the glyphs and labels
     * (mode 1); any other mode walks without drawing. curX is the glyph's left edge and curY the
     * row baseline. curH is the row span handed to the vertical connector; it is reset to 1 on
     * each descent and incremented on each sideways step.
     */
    private static void drawTraverse(TreeNode start, Graphics2D d, int mode)
    {
        // pre-order drawing

        TreeNode current = start;
        int curX = 0, curY = 0, curH = 0;
        int fontheight = getFontHeight(d.getFont());
        // With the default 18-point font, fontheight is 18 + int(2.88) = 20, so each row and each
        // indent step is 20 px.
        int progressVerDown = getOffset(fontheight)[1];
        boolean rebirth = false;

        // The root glyph starts int(0.3 * 20) = 6 px from the left edge, with its baseline one row
        // down, because glyphs are drawn above the baseline.
        curX = (int) (.3 * fontheight);
        curY = progressVerDown;
        curH = 1;

        while (current != null)
        {
            if (mode == 0)
            {
                // The vertical segment runs up from this row; for the root it reaches above the
                // top of the image and is clipped.
                drawConnectionVer(current, d, curX, curY, curH);
            }

            if (mode == 0 && current.getParent() != null)
            {
                // A short stub from the connector column to the glyph's left edge; the root has no
                // parent, so it gets none.
                drawConnectionHor(current, d, curX, curY);
            }

            if (mode == 1)
            {
                drawNode(current, d, curX, curY);
            }

            // Descend: the first child goes one row down and one indent step right, and its
            // connector spans one row.
            if (!current.getChildren().isEmpty())
            {
                current = current.getChildren().get(0);
                curH = 1;
                curX += progressVerDown;
                curY += progressVerDown;
            }
            else
            {
                // check siblings and parents
                while (StructuralUtil.nextSibling(current) == null && current != start)
                {
                    // Each level climbed undoes one indent step. Stopping at start keeps the walk
                    // inside the subtree it was given.
                    current = current.getParent();
                    curX -= progressVerDown;
                    // Records that at least one finished subtree was left, so mode 0 can draw a
                    // bridging connector past its rows.
                    rebirth = true;
                }
                int ho = 0;
                if (mode == 0 && rebirth)
                {
                    // Subtree size of the node where the climb stopped, which is the previous
                    // sibling of the next row's node; it becomes the row span of the bridging
                    // connector.
                    ho = getNumberOfChildren(current);
                }

                // Move one row down to the next sibling; when the climb ended at start, a null
                // here ends the walk.
                current = StructuralUtil.nextSibling(current);
                curH++;
                curY += progressVerDown;

                if (mode == 0 && rebirth && current != null)
                {
                    // Bridges the rows the previous sibling's subtree occupied, so this sibling's
                    // line reaches that sibling's stub. At fontheight 20 with a previous sibling
                    // that had one leaf child, ho = 2 and lastlineup = int(40.8 + 6.8) = 47. The
                    // line runs from curY - 6 up to curY - 47, just above that sibling's stub at
                    // curY - 46.
                    drawConnectionVer(current, d, curX, curY, ho);
                    rebirth = false;
                }
            }
        }
    }

    /**
     * Counts the nodes in start's subtree including start itself, but returns 0 for a leaf instead
     * of 1. For example, a node with two leaf children gives 3.
     */
    private static int getNumberOfChildren(TreeNode start)
    {
        TreeNode current = start;
        if (current.getChildren().isEmpty())
        {
            return 0;
        }
        int count = 0;

        while (current != null)
        {
            count++;
            if (!current.getChildren().isEmpty())
            {
                current = current.getChildren().get(0);
            }
            else
            {
                while (StructuralUtil.nextSibling(current) == null && current != start)
                {
                    current = current.getParent();
                    if (current == start)
                    {
                        break;
                    }
                }
                // Being back at start means every descendant has been counted; moving on would
                // step into start's next sibling.
                if (current != start)
                {
                    current = StructuralUtil.nextSibling(current);
                }
                else
                {
                    break;
                }
            }

        }

        return count;
    }

    /**
     * Returns {int(1.6 * fontheight), fontheight}, e.g. {32, 20} at fontheight 20. The second
     * entry serves as both row height and indent step.
     */
    private static int[] getOffset(int fontheight)
    {
        int offx = (int) (fontheight * 1.6);
        int offy = fontheight;

        return new int[] { offx, offy };
    }

    /**
     * Font size plus 16% of it, truncated: size 18 gives 20 and size 12 gives 13. Every other
     * measure in the drawing scales from this value.
     */
    private static int getFontHeight(Font f)
    {
        return f.getSize() + (int) (f.getSize() * 0.16);
    }

    /**
     * Draws one node's glyph with its bottom at baseline y and its left edge at x, then the label
     * after it. The glyph box is about 0.68 * fontheight square (13 px at 20), and a drawn glyph
     * moves the label 0.9 * fontheight (18 px) right. A node of any unlisted type gets no glyph,
     * and its label starts at x.
     */
    private static void drawNode(TreeNode current, Graphics2D d, int x, int y)
    {
        // Colour and stroke are restored before the label, so the text uses the caller's colour
        // and stroke.
        Color prev = d.getColor();
        Stroke prevS = d.getStroke();
        int fontheight = d.getFont().getSize() + (int) (d.getFont().getSize() * 0.16);
        d.setPaint(Color.WHITE);
        // This white disc, painted before the glyph, hides connector ends from mode 0 that reach
        // into the glyph box, such as the top of each child's vertical line.
        d.fillOval(x, y - (int) (fontheight * 0.69), (int) (fontheight * 0.69), (int) (fontheight * 0.69));

        // based on node type

        if (current.getNodeType().equals(NodeType.CHANCE_NODE))
        {

            d.setColor(new Color(0, 160, 0));
            d.setStroke(new BasicStroke(2));
            d.drawOval(x, y - (int) (fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));

            x = (int) (x + fontheight * 0.9);

        }
        else if (current.getNodeType().equals(NodeType.DECISION_NODE)
                || current.getNodeType().equals(NodeType.NADIR_NODE))
        {
            d.setColor(Color.BLUE);
            d.setStroke(new BasicStroke(2));
            d.drawRect(x, (int) (y - fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));
            x = (int) (x + fontheight * 0.9);
        }
        else if (current.getNodeType().equals(NodeType.LABEL_NODE))
        {

            d.setColor(Color.BLACK);
            d.setStroke(new BasicStroke(2));
            d.drawLine(x, y - (int) (fontheight * 0.34), x + (int) (fontheight * 0.18),
                    y - (int) (fontheight * 0.54));
            d.drawLine(x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.54), x + (int) (fontheight * 0.5),
                    y - (int) (fontheight * 0.14));
            d.drawLine(x + (int) (fontheight * 0.5), y - (int) (fontheight * 0.14), x + (int) (fontheight * 0.68),
                    y - (int) (fontheight * 0.34));

            x = (int) (x + fontheight * 0.9);

        }
        else if (current.getNodeType().equals(NodeType.LOGIC_NODE))
        {

            d.setColor(new Color(0, 160, 0));
            d.setStroke(new BasicStroke(2));
            d.drawOval(x, y - (int) (fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));

            d.setStroke(new BasicStroke(1));
            d.drawLine(x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.18),
                    x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.54));
            d.drawLine(x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.18),
                    x + (int) (fontheight * 0.52), y - (int) (fontheight * 0.18));

            x = (int) (x + fontheight * 0.9);

        }
        else if (current.getNodeType().equals(NodeType.MARKOV_NODE))
        {
            // The DES subtype gets a plain ring in one colour; other Markov nodes get a ring in
            // another colour with a four-segment mark inside.
            if (current.getNodeSubtype() == NodeSubtype.DES_NODE)
            {
                d.setColor(new Color(160, 160, 0));
                d.setStroke(new BasicStroke(2));
                d.drawOval(x, y - (int) (fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));
            }
            else
            {
                d.setColor(new Color(200, 50, 200));
                d.setStroke(new BasicStroke(2));
                d.drawOval(x, y - (int) (fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));

                d.setStroke(new BasicStroke(1));
                d.drawLine(x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.18),
                        x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.54));
                d.drawLine(x + (int) (fontheight * 0.18), y - (int) (fontheight * 0.54),
                        x + (int) (fontheight * 0.34), y - (int) (fontheight * 0.35));
                d.drawLine(x + (int) (fontheight * 0.34), y - (int) (fontheight * 0.35),
                        x + (int) (fontheight * 0.51), y - (int) (fontheight * 0.54));
                d.drawLine(x + (int) (fontheight * 0.52), y - (int) (fontheight * 0.54),
                        x + (int) (fontheight * 0.52), y - (int) (fontheight * 0.18));
            }

            x = (int) (x + fontheight * 0.9);

        }
        else if (current.getNodeType().equals(NodeType.TERMINAL_NODE))
        {

            // Three lines form a triangle whose point is at (x + 0.15h, y - 0.34h) and whose
            // upright side is at x + 0.68h, where h is fontheight.
            d.setColor(new Color(200, 0, 0));
            d.setStroke(new BasicStroke(2));

            d.drawLine(x + (int) (fontheight * 0.15), y - (int) (fontheight * 0.34),
                    x + (int) (fontheight * 0.68), y - (int) (fontheight * 0.68));
            d.drawLine(x + (int) (fontheight * 0.68), y - (int) (fontheight * 0.68), x + (int) (fontheight * 0.68),
                    y);
            d.drawLine(x + (int) (fontheight * 0.68), y, x + (int) (fontheight * 0.15),
                    y - (int) (fontheight * 0.34));

            x = (int) (x + fontheight * 0.9);

        }
        else if (current.getNodeType().equals(NodeType.SUMMATION_NODE)
                || current.getNodeType().equals(NodeType.TIME_NODE))
        {
            d.setColor(new Color(0, 160, 0));
            d.setStroke(new BasicStroke(2));
            d.drawOval(x, y - (int) (fontheight * 0.68), (int) (fontheight * 0.68), (int) (fontheight * 0.68));

            x = (int) (x + fontheight * 0.9);

        }

        d.setColor(prev);
        d.setStroke(prevS);
        // Carriage returns become spaces, which matches how getTreeSizeInfo measures the label.
        d.drawString(current.getLabel().replace('\r', ' '), x, y);

    }

    // draws the node connections
    private static void drawConnectionVer(TreeNode current, Graphics2D d, int cx, int cy, int offset)
    {
        int fontheight = getFontHeight(d.getFont());
        // The line sits 0.68 * fontheight left of cx and runs from just above the baseline up
        // about offset rows. At fontheight 20 and offset 1, it goes from cy - 6 to cy - int(20.4 +
        // 6.8) = cy - 27. That end lies inside the parent's glyph box one row up, where the
        // parent's white disc covers it.
        int lastlineup = (int) (1.02 * fontheight * offset + 0.34 * fontheight);

        d.drawLine(cx - (int) (0.68 * fontheight), cy - (int) (0.34 * fontheight),
                cx - (int) (0.68 * fontheight), cy - lastlineup);
    }

    /**
     * A horizontal stub at cy - 0.34 * fontheight, from the glyph's left edge cx back to the
     * vertical connector column at cx - 0.68 * fontheight.
     */
    private static void drawConnectionHor(TreeNode d, Graphics2D g, int cx, int cy)
    {
        int fontheight = getFontHeight(g.getFont());
        g.drawLine(cx, cy - (int) (fontheight * 0.34), cx - (int) (fontheight * 0.68),
                cy - (int) (fontheight * 0.34));
    }

    /**
     * Walks the subtree the same way drawTraverse does and returns {node count, widest label right
     * edge}. A label's right edge is its indent (one row height per depth level) plus its measured
     * width. Both values are boxed Integers that getExplorerView unboxes.
     */
    private static Object[] getTreeSizeInfo(TreeNode curNode, Font font)
    {
        TreeNode current = curNode;
        int nodecount = 0;
        int offX = 0;
        int maxOffX = 0;

        // This scratch image only supplies a font render context for measuring text; nothing is
        // drawn on it.
        Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();

        int[] offSet = getOffset(getFontHeight(font));

        while (current != null)
        {
            nodecount++;
            int nodeWidth = offX + measureString(font, current.getLabel().replace('\r', ' '), g);

            if (nodeWidth > maxOffX)
            {
                maxOffX = nodeWidth;
            }
            if (!current.getChildren().isEmpty())
            {
                current = current.getChildren().get(0);
                offX += offSet[1];
            }
            else
            {
                while (StructuralUtil.nextSibling(current) == null && current != curNode)
                {
                    current = current.getParent();
                    offX -= offSet[1];
                }

                current = StructuralUtil.nextSibling(current);
            }
        }

        return new Object[] { nodecount, maxOffX };
    }

    private static int measureString(Font f, String s, Graphics2D d)
    {
        return (int) f.getStringBounds(s, d.getFontRenderContext()).getWidth();
    }

    /**
     * Width is the widest indented label plus int(0.6h + 0.9h), which is 30 px at h = 20. Height
     * is one row per node plus 0.6h, so 5 nodes at size 18 give int(5 * 20 + 12) = 112 px.
     */
    private BufferedImage getExplorerView(String fontName, int fontSize)
    {
        Font font = new Font(fontName, Font.PLAIN, fontSize);
        int fontheight = getFontHeight(font);

        int[] prog = getOffset(fontheight);
        Object[] treeInfo = getTreeSizeInfo(getRoot(), font);

        int width = (int) (fontheight * 0.6 + fontheight * 0.9 + (int) treeInfo[1]);
        int height = (int) ((int) treeInfo[0] * prog[1] + fontheight * 0.6);

        BufferedImage theimage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D d = theimage.createGraphics();
        d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // A new TYPE_INT_RGB image starts black; clearRect with this background is what paints it
        // white.
        d.setBackground(Color.WHITE);
        d.clearRect(0, 0, width, height);

        d.setFont(font);
        // Connectors are drawn in this colour, and drawNode restores it for labels.
        d.setColor(Color.BLACK);

        // Connectors go first, so the white discs drawn with the glyphs in the second pass cover
        // their ends.
        drawTraverse(getRoot(), d, 0);
        drawTraverse(getRoot(), d, 1);

        return theimage;
    }

    /**
     * @return the root
     */
    public TreeNode getRoot()
    {
        return root;
    }

}
