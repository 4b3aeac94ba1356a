/*
 * Encodes PNG images, preferring a direct PngJ path that copies pixels straight from the raster
 * for ARGB images stored as packed ints or ABGR bytes. When that path does not apply, it falls
 * back to the first ImageIO PNG writer with progressive mode disabled. write returns false only
 * when neither path produced output.
 */
package com.tngtech.confluence.plugins.writer.image;

import ar.com.hjg.pngj.FilterType;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class PngImageWriter implements CustomImageWriter {

    @Override
    public boolean accepts(String imageFormat) {
        // Calling equalsIgnoreCase on the literal makes a null format simply return false.
        return "png".equalsIgnoreCase(imageFormat);
    }

    @Override
    public boolean write(BufferedImage image, String imageFormat, OutputStream output) throws IOException {
        // The PngJ path is tried first, and the ImageIO writer below is only used when it returns
        // false.
        if (writeImageUsingPngJ(image, output)) {
            return true;
        }

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(imageFormat);
        if (writers.hasNext()) {
            ImageWriter writer = writers.next();
            if (writer != null) {
                ImageWriteParam params = writer.getDefaultWriteParam();
                // Progressive mode is disabled so the PNG is written without interlacing.
                params.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
                ImageOutputStream imageOutput = ImageIO.createImageOutputStream(output);
                writer.setOutput(imageOutput);
                try {
                    writer.write(null, new IIOImage(image, null, null), params);
                    return true;
                } finally {
                    writer.dispose();
                    imageOutput.close();
                    output.flush();
                }
            }
        }
        return false;
    }

    private boolean writeImageUsingPngJ(BufferedImage image, OutputStream output) {
        // Only these two image types have a pixel layout the direct path knows how to read; any
        // other type returns false immediately.
        if (Arrays.asList(BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_4BYTE_ABGR).contains(image.getType())) {
            // Eight bits per channel with alpha gives four samples per pixel, so each scanline
            // holds cols × 4 ints in R, G, B, A order.
            ImageInfo imi = new ImageInfo(image.getWidth(), image.getHeight(), 8, true);
            PngWriter pngw = null;
            try {
                pngw = new PngWriter(output, imi);

                // Deflate level 8 on the usual 0–9 scale trades some speed for smaller output.
                pngw.setCompLevel(8);
                pngw.setFilterType(FilterType.FILTER_DEFAULT);
                if (BufferedImage.TYPE_INT_ARGB == image.getType()) {
                    DataBufferInt db = (DataBufferInt) image.getRaster().getDataBuffer();
                    // Reading through one data array is only possible with a single bank.
                    if (db.getNumBanks() == 1) {
                        SinglePixelPackedSampleModel samplemodel = (SinglePixelPackedSampleModel) image.getSampleModel();
                        ImageLineInt line = new ImageLineInt(imi);
                        int[] dbbuf = db.getData();
                        for (int row = 0; row < imi.rows; row++) {
                            // The sample model offset gives each row's first element, which
                            // accounts for any scanline stride in the buffer.
                            int elem = samplemodel.getOffset(0, row);
                            int j = 0;
                            for (int col = 0; col < imi.cols; col++) {
                                int sample = dbbuf[elem++];
                                line.getScanline()[j++] = ((sample & 0x00FF0000) >> 16);  // red
                                line.getScanline()[j++] = ((sample & 0x0000FF00) >> 8);   // green
                                line.getScanline()[j++] = ((sample & 0x000000FF));        // blue
                                // The mask and shift keep alpha in 0–255 despite sign extension;
                                // for sample 0x80FF4020, red is 255, green 64, blue 32, and alpha
                                // comes from 0x80000000 >> 24 = 0xFFFFFF80, then & 0xff = 128.
                                line.getScanline()[j++] = (((sample & 0xFF000000) >> 24) & 0xff);  // alpha
                            }
                            // One ImageLineInt is reused for every row, so each row must be
                            // written before the next overwrites it.
                            pngw.writeRow(line, row);
                        }
                        return true;
                    }
                } else if (image.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
                    DataBufferByte db = (DataBufferByte) image.getRaster().getDataBuffer();
                    if (db.getNumBanks() == 1) {
                        ComponentSampleModel samplemodel = (ComponentSampleModel) image.getSampleModel();
                        ImageLineInt line = new ImageLineInt(imi);
                        byte[] dbbuf = db.getData();
                        for (int row = 0; row < imi.rows; row++) {
                            // start at the red byte of the A,B,G,R pixel and read backwards
                            int elem = samplemodel.getOffset(0, row) + 3;
                            // Each pixel reads bytes at offsets 3, 2, 1, 0, so elem ends at the
                            // pixel's start; adding 7 moves it to the red byte of the next pixel
                            // at start + 4 + 3.
                            for (int col = 0, j = 0; col < imi.cols; col++, elem += 7) {
                                line.getScanline()[j++] = dbbuf[elem--];
                                line.getScanline()[j++] = dbbuf[elem--];
                                line.getScanline()[j++] = dbbuf[elem--];
                                line.getScanline()[j++] = dbbuf[elem];
                            }
                            pngw.writeRow(line, row);
                        }
                        return true;
                    }
                }
            } finally {
                if (pngw != null) {
                    // end is called whenever a PngWriter was created, whether or not a row loop
                    // ran or threw, so the PNG stream is finished.
                    pngw.end();
                }
            }
        }
        return false;
    }

}
