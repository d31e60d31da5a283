/*
 * Converts SVG to PDF or PNG bytes with Batik and serialises an SVG DOM element as XML. The PDF
 * path loads the SVG into Batik's print transcoder and prints it onto a Graphics2D that draws into
 * a single PDF page; the PNG path uses Batik's PNG transcoder. The byte-array overloads wrap the
 * array in a stream and delegate, and failures are rethrown as RuntimeException.
 */
package com.dradalia.treeagepro.util;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.w3c.dom.Element;

public final class SVGUtil {

	private SVGUtil() {
	}

	public static byte[] convertSVGToPDF(byte[] svg, int width, int height) {
		return convertSVGToPDF(new ByteArrayInputStream(svg), width, height);
	}

	/**
	 * The page is width by height, and the SVG is printed onto a Paper of the same size whose
	 * imageable area covers all of it, so no margins are added.
	 */
	public static byte[] convertSVGToPDF(InputStream in, int width, int height) {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Document document = new Document();
			document.setPageSize(new Rectangle(width, height));
			PdfWriter writer = PdfWriter.getInstance(document, outputStream);
			// The document must be open before its direct content can be drawn on.
			document.open();
			Graphics2D graphics2D = writer.getDirectContent().createGraphics(width, height, new DefaultFontMapper());
			PrintTranscoder transcoder = new PrintTranscoder();
			// With a null output, transcode only loads and prepares the SVG; the drawing happens
			// in print below.
			transcoder.transcode(new TranscoderInput(in), null);
			PageFormat pg = new PageFormat();
			Paper pp = new Paper();
			pp.setSize(width, height);
			pp.setImageableArea(0, 0, width, height);
			pg.setPaper(pp);
			// Page index 0 puts the whole SVG on the one page.
			transcoder.print(graphics2D, pg, 0);
			// Disposing the graphics writes the drawing into the page content and must come before
			// close, which finishes the PDF into outputStream.
			graphics2D.dispose();
			document.close();
			return outputStream.toByteArray();
		} catch (DocumentException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static byte[] convertSVGtoPNG(byte[] svg) {
		return convertSVGtoPNG(new ByteArrayInputStream(svg));
	}

	public static byte[] convertSVGtoPNG(InputStream stream) {
		try {
			TranscoderInput transcoderInput = new TranscoderInput(stream);
			PNGTranscoder pngTranscoder = new PNGTranscoder();
			// Areas the SVG leaves transparent come out white.
			pngTranscoder.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, Color.WHITE);
			var outputStream = new ByteArrayOutputStream();
			TranscoderOutput transcoderOutput = new TranscoderOutput(outputStream);
			pngTranscoder.transcode(transcoderInput, transcoderOutput);
			return outputStream.toByteArray();
		} catch (Exception ex) {
			throw new RuntimeException("Couldn't convert SVG", ex);
		}
	}

	/**
	 * Writes the element and its subtree to the stream as indented UTF-8 XML.
	 */
	public static void writeSVGToStream(Element element, OutputStream outputStream) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource domSource = new DOMSource(element);
			StreamResult result = new StreamResult(outputStream);
			transformer.transform(domSource, result);
		} catch (TransformerException ex) {
			throw new RuntimeException(ex);
		}
	}

}
