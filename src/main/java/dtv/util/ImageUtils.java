/*
 * Finds the width, height and MIME type of image bytes by taking the first javax.imageio reader
 * that recognises them, and loads an image file into a BufferedImage. getImageInfo copies the
 * values into an anonymous IImageInformation before the reader is disposed, so callers never hold
 * the reader.
 */
package dtv.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import dtv.util.image.IImageInformation;
import dtv.util.image.UnsupportedImageTypeException;

/**
 * Image helpers on top of javax.imageio (BMP, GIF, PNG, JPEG, ...).
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Reads the size and MIME type of the image in the bytes.
     *
     * @throws UnsupportedImageTypeException if no image reader understands the bytes
     */
    public static IImageInformation getImageInfo(byte[] argContents) throws UnsupportedImageTypeException {
        // Null bytes, and bytes that no reader recognises, fall through to the final throw. I/O
        // errors while reading are wrapped in the catch instead.
        if (argContents != null) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(argContents))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    try {
                        reader.setInput(in);
                        // Index 0 is the first image in the stream, so for a file holding several
                        // images only the first one's size is reported.
                        int width = reader.getWidth(0);
                        int height = reader.getHeight(0);
                        // Takes the first MIME type listed by the reader's provider, e.g.
                        // "image/png" for the PNG reader.
                        String mime = reader.getOriginatingProvider().getMIMETypes()[0];
                        return new IImageInformation() {
                            @Override
                            public int getWidth() {
                                return width;
                            }

                            @Override
                            public int getHeight() {
                                return height;
                            }

                            @Override
                            public String getMimeType() {
                                return mime;
                            }
                        };
                    }
                    finally {
                        // The reader is released even when reading the size throws. The stream is
                        // then closed by the try-with-resources.
                        reader.dispose();
                    }
                }
            }
            catch (IOException ex) {
                // The read error is attached as the cause so that it stays in the stack trace.
                UnsupportedImageTypeException e = new UnsupportedImageTypeException("unreadable image");
                e.initCause(ex);
                throw e;
            }
        }
        throw new UnsupportedImageTypeException("not a supported image");
    }

    /**
     * Loads a BMP file.
     *
     * @throws IOException if it cannot be read or is no image
     */
    public static BufferedImage loadBMP(File argFile) throws IOException {
        // ImageIO.read returns null rather than throwing when no reader fits. It accepts any
        // format a registered reader handles, not only BMP.
        BufferedImage image = ImageIO.read(argFile);
        if (image == null) {
            throw new IOException("not a readable image: " + argFile);
        }
        return image;
    }
}
