package dtv.bitmap;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images to a Windows bitmap (BMP) file. An indexed image is written with its palette.
 */
public class DtvBmpWriter implements AutoCloseable {
    private final OutputStream out_;

    /** Opens the file for writing, replacing its content. */
    public DtvBmpWriter(File argFile) throws IOException {
        // The file is truncated as soon as the writer is made. Output reaches it only through the
        // buffer, so close must be called.
        out_ = new BufferedOutputStream(new FileOutputStream(argFile));
    }

    /** Writes the image as BMP. */
    public void write(BufferedImage argImage) throws IOException {
        // ImageIO.write returns false when no BMP writer accepts the image type. That becomes an
        // IOException instead of an empty file.
        if (!ImageIO.write(argImage, "bmp", out_)) {
            throw new IOException("no BMP writer for image type " + argImage.getType());
        }
    }

    @Override
    public void close() throws IOException {
        out_.close();
    }
}
