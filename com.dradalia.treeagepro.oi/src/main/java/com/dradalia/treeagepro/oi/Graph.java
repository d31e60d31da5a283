package com.dradalia.treeagepro.oi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Graph report: a chart image with its size. The image travels as PNG bytes, because
 * BufferedImage is not serializable.
 */
public final class Graph implements Serializable
{
	private static final long serialVersionUID = 3119478263440172311L;

	private final int width;
	private final int height;
	private final byte[] png;

	/**
	 * Creates a graph report holding the given image.
	 * 
	 * @param image the chart image.
	 */
	public Graph(BufferedImage image)
	{
		this.width = image.getWidth();
		this.height = image.getHeight();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			this.png = out.toByteArray();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Gets the image width.
	 * 
	 * @return the image width in pixels.
	 */
	public int getWidth()
	{
		return this.width;
	}

	/**
	 * Gets the image height.
	 * 
	 * @return the image height in pixels.
	 */
	public int getHeight()
	{
		return this.height;
	}

	/**
	 * Gets the image.
	 * 
	 * @return the chart image.
	 */
	public BufferedImage getImage()
	{
		try
		{
			return ImageIO.read(new ByteArrayInputStream(this.png));
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
