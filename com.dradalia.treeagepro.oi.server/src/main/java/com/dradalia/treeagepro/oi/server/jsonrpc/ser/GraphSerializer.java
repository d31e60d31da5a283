/*
 * Writes a Graph as a JSON object with its width, its height and its picture encoded as PNG.
 * writeBinaryField emits the PNG bytes as base64 text in JSON output, and a Graph without an image
 * gets an explicit null.
 */
package com.dradalia.treeagepro.oi.server.jsonrpc.ser;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.dradalia.treeagepro.oi.Graph;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class GraphSerializer extends StdSerializer<Graph> {

    public GraphSerializer() {
        super(Graph.class);
    }

    @Override
    public void serialize(Graph value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        final String IMAGE_PROPERTY = "image";
        final String WIDTH_PROPERTY = "width";
        final String HEIGHT_PROPERTY = "height";
        gen.writeStartObject();
        // Width and height are written before the image, so they are present even when PNG
        // encoding fails.
        gen.writeNumberField(WIDTH_PROPERTY, value.getWidth());
        gen.writeNumberField(HEIGHT_PROPERTY, value.getHeight());
        BufferedImage image = value.getImage();
        if (image != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // ImageIO.write returns false without throwing when no writer fits the image,
                // which leaves the stream empty and writes a zero-length binary.
                ImageIO.write(image, "png", baos);
                gen.writeBinaryField(IMAGE_PROPERTY, baos.toByteArray());
            } catch (Exception e) {
                // an image that cannot be encoded is left out
            }
        } else {
            // Clients can see three image states: bytes, null, or the field absent after an
            // encoding exception.
            gen.writeNullField(IMAGE_PROPERTY);
        }
        gen.writeEndObject();
    }
}
