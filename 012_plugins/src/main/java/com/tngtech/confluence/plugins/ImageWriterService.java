/*
 * Encodes a BufferedImage into a stream in a named format. It tries each custom writer in list
 * order and falls back to the standard ImageIO lookup.
 */
package com.tngtech.confluence.plugins;

import com.google.common.collect.ImmutableList;
import com.tngtech.confluence.plugins.writer.image.CustomImageWriter;
import com.tngtech.confluence.plugins.writer.image.JpegImageWriter;
import com.tngtech.confluence.plugins.writer.image.PngImageWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

public class ImageWriterService {

    private static final List<CustomImageWriter> customImageWriters = ImmutableList.of(new JpegImageWriter(), new PngImageWriter());

    public void write(BufferedImage image, String imageFormat, OutputStream output) throws IOException {
        for (CustomImageWriter writer : customImageWriters) {
            // A writer that accepts the format but returns false does not end the search, so the
            // next writer or ImageIO still gets a turn.
            if (writer.accepts(imageFormat) && writer.write(image, imageFormat, output)) {
                return;
            }
        }
        // ImageIO.write returns false when no registered writer handles the format, so that case
        // becomes an IOException.
        if (!ImageIO.write(image, imageFormat, output)) {
            throw new IOException("No image writer for " + imageFormat);
        }
    }

}
