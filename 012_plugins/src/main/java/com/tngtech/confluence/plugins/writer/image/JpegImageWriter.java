/*
 * Encodes JPEG images through the first ImageIO writer registered for the format, using explicit
 * compression at a fixed high quality. It reports false instead of throwing when no writer exists.
 */
package com.tngtech.confluence.plugins.writer.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JpegImageWriter implements CustomImageWriter {

    /**
     * Matches the whole string case-insensitively, so jpg, JPEG and Jpg pass, while jpegx or .jpg
     * do not.
     */
    private static final Pattern imageFormatPattern = Pattern.compile("(?i)jpe?g");

    @Override
    public boolean accepts(String imageFormat) {
        if (imageFormat == null) {
            return false;
        }
        return imageFormatPattern.matcher(imageFormat).matches();
    }

    @Override
    public boolean write(BufferedImage image, String imageFormat, OutputStream output) throws IOException {
        // Only the first registered writer is tried; with none available the method returns false
        // so the caller can fall back.
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(imageFormat);
        if (writers.hasNext()) {
            ImageWriter writer = writers.next();
            if (writer != null) {
                ImageWriteParam params = writer.getDefaultWriteParam();
                params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                // Quality runs from 0 to 1, and 0.97 keeps compression artifacts low at the cost
                // of larger files.
                params.setCompressionQuality(0.97f);
                ImageOutputStream imageOutput = ImageIO.createImageOutputStream(output);
                writer.setOutput(imageOutput);
                try {
                    writer.write(null, new IIOImage(image, null, null), params);
                    // True is returned only when write completes without throwing.
                    return true;
                } finally {
                    // Runs on success or failure: the writer is released, the wrapping image
                    // stream is closed, and buffered bytes reach the caller's stream.
                    writer.dispose();
                    imageOutput.close();
                    output.flush();
                }
            }
        }
        return false;
    }

}
