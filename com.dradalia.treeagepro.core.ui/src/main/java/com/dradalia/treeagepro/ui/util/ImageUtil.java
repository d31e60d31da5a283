/*
 * Trims uniform white borders from encoded image bytes while keeping a 20-pixel white margin on
 * each side. The byte[] entry point decodes the data with ImageIO. The private cropImage then
 * finds the first and last non-white column and row through the scanning helpers. The result is
 * re-encoded as PNG only when those bounds change the image.
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageUtil {

  private static final int MIN_WHITE_AREA = 20;
  private static final String DEFAULT_FORMAT = "png"; //$NON-NLS-1$

  private ImageUtil() { //private constructor
  }

  public static byte[] cropImage(byte[] imageData) {
    // The original bytes are returned unchanged when no reader can decode them, nothing needs
    // cropping, no PNG writer is found, or an IOException occurs.
    byte[] result = imageData;
    try {
      BufferedImage originalImage = ImageIO.read(new ByteArrayInputStream(imageData));
      if (originalImage == null) {
        // no reader for this image format
        return result;
      }
      BufferedImage croppedImage = cropImage(originalImage);
      // A reference comparison is enough because the private cropImage returns the same object
      // when no cropping is needed; a cropped image is re-encoded as PNG whatever its input format
      // was.
      if (croppedImage != originalImage) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        if (ImageIO.write(croppedImage, DEFAULT_FORMAT, outputStream)) {
          result = outputStream.toByteArray();
        } else {
          LoggingUtil.getLog().error("No writer found for " + DEFAULT_FORMAT); //$NON-NLS-1$
        }
      }
    } catch (IOException ex) {
      LoggingUtil.getLog().error("", ex); //$NON-NLS-1$
    }
    return result;
  }

  private static BufferedImage cropImage(BufferedImage image) {
    // Example: in a 200x100 image whose non-white pixels span columns 50 to 149 and rows 30 to 69,
    // the bounds come out as 30, 10, min(169,200)=169 and min(89,100)=89, giving a 139x79 subimage
    // at (30,10).
    int leftArea = Math.max(leftWhiteArea(image) - MIN_WHITE_AREA, 0);
    int topArea = Math.max(topWhiteArea(image) - MIN_WHITE_AREA, 0);
    int rightArea = Math.min(rightWhiteArea(image) + MIN_WHITE_AREA, image.getWidth());
    int bottomArea = Math.min(bottomWhiteArea(image) + MIN_WHITE_AREA, image.getHeight());
    if ((leftArea != 0 || topArea != 0 || rightArea != image.getWidth() || bottomArea != image.getHeight())) {
      // crop & return sub image
      return image.getSubimage(leftArea, topArea, rightArea - leftArea, bottomArea - topArea);
    }
    return image;
  }

  private static int leftWhiteArea(BufferedImage image) {
    for (int x = 0; x < image.getWidth(); x++) {
      if (!isVerticalLineWhite(image, x)) {
        return x;
      }
    }
    return 0;
  }

  private static int topWhiteArea(BufferedImage image) {
    for (int y = 0; y < image.getHeight(); y++) {
      if (!isHorizontalLineWhite(image, y)) {
        return y;
      }
    }
    return 0;

  }

  private static int rightWhiteArea(BufferedImage image) {
    for (int x = image.getWidth() - 1; x >= 0; x--) {
      if (!isVerticalLineWhite(image, x)) {
        return x;
      }
    }
    // For an all-white image this returns the full width and leftWhiteArea returns 0, so after
    // clamping the bounds equal the image and nothing is cropped.
    return image.getWidth();
  }

  private static int bottomWhiteArea(BufferedImage image) {
    for (int y = image.getHeight() - 1; y >= 0; y--) {
      if (!isHorizontalLineWhite(image, y)) {
        return y;
      }
    }
    return image.getHeight();
  }

  private static boolean isVerticalLineWhite(BufferedImage image, int x) {
    for (int y = 0; y < image.getHeight(); y++) {
      if (!isPixelWhite(image, x, y)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isHorizontalLineWhite(BufferedImage image, int y) {
    for (int x = 0; x < image.getWidth(); x++) {
      if (!isPixelWhite(image, x, y)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Masking keeps only the RGB bits, so a white pixel counts as white at any transparency.
   */
  private static boolean isPixelWhite(BufferedImage image, int x, int y) {
    // ignore the alpha channel
    return (image.getRGB(x, y) & 0x00ffffff) == 0x00ffffff;
  }
}
