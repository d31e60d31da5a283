package com.dradalia.treeagepro.ui.saveimage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/** Methods for converting between pixel formats of image data */
public class ImageDataProcessor {

	/**
	 * The masks stop negative bytes from sign-extending. Bytes 4i to 4i+3 become one int with byte
	 * 3 on top, so {0x10, 0x20, 0x30, 0xFF} gives 0xFF302010. A trailing partial group is dropped.
	 */
	public static DataBufferInt convertByteRGBAtoIntRGB(byte[] from) {
		int[] pixels = new int[from.length / 4];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = ((from[i * 4 + 3] << 24) & 0xFF000000)
					| ((from[i * 4 + 2] << 16) & 0x00FF0000)
					| ((from[i * 4 + 1] << 8) & 0x0000FF00)
					| ((from[i * 4]) & 0x000000FF);
		}
		return new DataBufferInt(pixels, pixels.length);
	}


	/**
	 * Converts an RGBA image to an RGB image, dropping the alpha channel.
	 *
	 * @param data the 32bit RGBA image data
	 * @return the 24bit RGB image data
	 */
	public static ImageData RGBAtoRGB(ImageData data) {
		PaletteData palette = new PaletteData(0xFF, 0xFF00, 0xFF0000);
		byte[] rgb = new byte[data.width * data.height * 3];
		int imageSize = data.width * data.height;

		// This expects 4 bytes per pixel with no row padding. A shift of -24 selects byte 0 and a
		// shift of 0 selects byte 3.
		int index = (data.palette.redShift + 24) / 8;
		int index2 = (data.palette.greenShift + 24) / 8;
		int index3 = (data.palette.blueShift + 24) / 8;
		for (int i = 0; i < imageSize; i++) {
			rgb[i * 3] = data.data[i * 4 + index]; // Red
			rgb[i * 3 + 1] = data.data[i * 4 + index2]; // Green
			rgb[i * 3 + 2] = data.data[i * 4 + index3]; // Blue
		}
		return new ImageData(data.width, data.height, 24, palette, 1, rgb);
	}



	public static RGB getWebSafeColour(RGB colour) {
		// Integer division rounds to the nearest multiple of 51 before Math.round sees it. For
		// example, 130 becomes (155 / 51) * 51 = 153.
		int r = Math.round((colour.red + 25) / 51) * 51;
		int g = Math.round((colour.green + 25) / 51) * 51;
		int b = Math.round((colour.blue + 25) / 51) * 51;
		return new RGB(r, g, b);
	}

	/**
	 * @return a palette containing only web safe colours
	 */
	public static RGB[] getWebSafePallette() {
		int j = 0;
		RGB rgb;
		RGB[] ColorArray = new RGB[256];
		// Six levels per channel give 216 colours. The remaining 40 slots are filled with black
		// below.
		for (int r = 0; r <= 255; r = r + 51) {
			for (int g = 0; g <= 255; g = g + 51) {
				for (int b = 0; b <= 255; b = b + 51) {
					rgb = new RGB(r, g, b);
					ColorArray[j++] = rgb;
				}
			}

		}

		rgb = new RGB(0, 0, 0);
		for (int k = 0; k < 256; k++) {
			if (ColorArray[k] == null) {
				ColorArray[k] = rgb;
			}
		}
		return ColorArray;
	}

	public static ImageData getWebSafePalletteImageData(ImageData data) {
		PaletteData palette = data.palette;
		RGB[] webSafePallette = getWebSafePallette();
		PaletteData webSafeData = new PaletteData(webSafePallette);
		ImageData bitmap = new ImageData(data.width, data.height, 8, webSafeData);
		int lastPixel = -1;
		int index = -1;
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				int pixel = data.getPixel(x, y);
				// Neighbouring pixels often repeat, so the palette search runs only when the value
				// changes. Otherwise the previous index is reused.
				if (index == -1 || pixel != lastPixel) {
					lastPixel = pixel;
					RGB realColor = getWebSafeColour(palette.getRGB(pixel));
					for (index = 0; index < 256 && !webSafePallette[index].equals(realColor); index++);
					// Every rounded colour is one of the 216 real entries, never the black filler.
					Assert.isTrue(index < 216);
				}
				bitmap.setPixel(x, y, index);
			}
		}
		return bitmap;
	}


	/**
	 * Converts ImageData to one readable in GIF or BMP formats.
	 *
	 * @param data the image data
	 * @return an image data instance in the correct palette format
	 */
	public static ImageData get8BitPaletteImageData(ImageData data) {
		PaletteData palette = data.palette;
		RGB[] newPalette = new RGB[256];
		PaletteData newPaletteData = new PaletteData(newPalette);
		ImageData newImage = new ImageData(data.width, data.height, 8, newPaletteData);
		int lastPixelVal = data.getPixel(0, 0);
		int index = 0;
		// Seeding slot 0 with the first pixel keeps index 0 correct until a different value
		// appears.
		newPalette[0] = palette.getRGB(lastPixelVal);
		for (int x = 0; x < data.width; x++) {
			for (int y = 0; y < data.height; y++) {
				int pixelVal = data.getPixel(x, y);
				if (pixelVal != lastPixelVal) {
					lastPixelVal = pixelVal;
					RGB color = palette.getRGB(pixelVal);
					for (index = 0; index < 256; index++) {
						if (newPalette[index] == null) {
							newPalette[index] = color;
							break;
						} else if (newPalette[index].equals(color)) {
							break;
						}
					}
					// More than 256 distinct colours cannot fit an 8-bit palette, so the image is
					// quantised to the web safe palette instead.
					if (index >= 256) {
						return getWebSafePalletteImageData(data);
					}
				}
				newImage.setPixel(x, y, index);
			}
		}
		// Unused slots are filled so that no palette entry stays null.
		RGB rgb = new RGB(0, 0, 0);
		for (int i = 0; i < 256; i++) {
			if (newPalette[i] == null) {
				newPalette[i] = rgb;
			}
		}
		return newImage;
	}

	/**
	 * Writes an image to a JPEG file with the given quality
	 *
	 * @param img media to write
	 * @param newQuality the quality with which image is saved (between 0.0 and 1.0)
	 * @param file the file to write to
	 * @throws IOException
	 */
	public static void writeJPEGImage(BufferedImage img, float newQuality, File file) throws IOException {
		// next() throws NoSuchElementException when no JPEG writer is installed.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			float quality = newQuality;
			param.setCompressionQuality(quality);
			try (ImageOutputStream ios = new FileImageOutputStream(file)) {
				writer.setOutput(ios);
				writer.write(null, new IIOImage(img, null, null), param);
			}
		} finally {
			// The writer is disposed even when writing fails.
			writer.dispose();
		}
	}


	public static void writeTIFFImage(ImageData data, String filename) {
		// 32 bit image data carries alpha, which is removed before saving.
		if (data.depth == 32)
			data = ImageDataProcessor.RGBAtoRGB(data);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {data};
		loader.save(filename, SWT.IMAGE_TIFF);

	}
}
