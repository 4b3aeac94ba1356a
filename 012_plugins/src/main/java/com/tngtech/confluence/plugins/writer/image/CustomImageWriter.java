/*
 * Contract for format-specific encoders: accepts filters by format name, and write returns false
 * when it could not encode, which lets a caller fall back.
 */
package com.tngtech.confluence.plugins.writer.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public interface CustomImageWriter {

    boolean accepts(String imageFormat);

    boolean write(BufferedImage image, String imageFormat, OutputStream output) throws IOException;

}
