package com.cisco.aesop.graphics.tiff2png;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the pages of a fax TIFF and writes one page as PNG. Pages count from 1. The methods are
 * synchronized, so one conversion runs at a time.
 */
public class Tiff2PngConverter {

    public static synchronized int sync_getFaxPages(String tiffFile) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new File(tiffFile));
        try {
            return reader(in, tiffFile).getNumImages(true);
        } finally {
            in.close();
        }
    }

    public static synchronized void sync_convertFax(String tiffFile, String pngFile, int pageNo) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(new File(tiffFile));
        try {
            ImageIO.write(reader(in, tiffFile).read(pageNo - 1), "png", new File(pngFile));
        } finally {
            in.close();
        }
    }

    private static ImageReader reader(ImageInputStream in, String tiffFile) throws IOException {
        if (in == null || !ImageIO.getImageReaders(in).hasNext())
            throw new IOException("Not a readable TIFF file: " + tiffFile);
        ImageReader r = ImageIO.getImageReaders(in).next();
        r.setInput(in);
        return r;
    }
}
