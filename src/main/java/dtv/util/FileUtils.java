package dtv.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * File and class path resource helpers. Text is read and written as UTF-8.
 */
public final class FileUtils {

    private static final Logger LOG = LogManager.getLogger(FileUtils.class);
    private static ScheduledExecutorService deleter_;

    private FileUtils() {
    }

    /** Hex MD5 digest (lower case) of the file's contents. */
    public static String calculateMd5(File argFile) throws IOException {
        MessageDigest md;
        try {
            // Every Java platform supplies MD5, so this catch only turns the checked exception
            // into an IOException.
            md = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IOException(ex);
        }
        try (InputStream in = new DigestInputStream(Files.newInputStream(argFile.toPath()), md)) {
            // Draining the stream is what feeds the digest; the bytes themselves are discarded.
            in.transferTo(OutputStream.nullOutputStream());
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Two hex digits per byte, with the sign bits masked off and leading zeros kept: 0x0A
            // gives "0a" and -1 gives "ff". The result is always 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** Copies the file, replacing the target; the target's directory is created if needed. */
    public static void copyFile(File argSource, File argTarget) throws IOException {
        makeParentDirs(argTarget);
        Files.copy(argSource.toPath(), argTarget.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Makes a new empty directory under the system temporary directory. */
    public static File createTempDir() throws IOException {
        return Files.createTempDirectory("dtv").toFile();
    }

    /** Deletes the file after the delay, on a background daemon thread. */
    public static synchronized void deleteFileWithDelay(File argFile, long argDelayMillis) {
        // Created lazily under the class lock, so all callers share one deleter thread.
        if (deleter_ == null) {
            deleter_ = Executors.newSingleThreadScheduledExecutor(DtvThreadFactory.makeForDaemons("FileDeleter"));
        }
        deleter_.schedule(() -> {
            // A file that is already gone when the delay ends is not an error.
            if (argFile.exists() && !argFile.delete()) {
                LOG.warn("could not delete " + argFile);
            }
        }, argDelayMillis, TimeUnit.MILLISECONDS);
    }

    /** Deletes the file, or the directory with everything in it; failures are logged. */
    public static void deleteTree(File argFile) {
        // Children go first because a directory must be empty to be deleted. listFiles gives null
        // for a plain file or for a directory that cannot be read.
        File[] children = argFile.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (argFile.exists() && !argFile.delete()) {
            LOG.warn("could not delete " + argFile);
        }
    }

    /** Whether a class path resource of that name exists. */
    public static boolean existsResource(String argName) {
        return getClassLoader().getResource(argName) != null;
    }

    /** The part of the name after its last dot, or "" if it has none. */
    public static String getExtension(String argFileName) {
        int dot = argFileName.lastIndexOf('.');
        // A dot before the last separator belongs to a directory name, so "dir.v2/readme" gives ""
        // where the separator is '/'. "a.tar.gz" gives "gz", and "file." gives "".
        return (dot < 0 || dot < argFileName.lastIndexOf(File.separatorChar)) ? "" : argFileName.substring(dot + 1);
    }

    /** A UTF-8 writer on the file, appending to it or replacing it. */
    public static Writer getFileWriter(File argFile, boolean argAppend) throws IOException {
        makeParentDirs(argFile);
        // The writer buffers, so nothing is sure to reach the file until it is flushed or closed.
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(argFile, argAppend), StandardCharsets.UTF_8));
    }

    /**
     * Opens the class path resource (<code>argResource</code> true) or the file of that name.
     */
    public static InputStream getInputStream(String argName, boolean argResource) throws IOException {
        if (!argResource) {
            return Files.newInputStream(new File(argName).toPath());
        }
        // Names given to a class loader take no leading slash.
        InputStream in = getClassLoader().getResourceAsStream(argName);
        if (in == null) {
            // A missing resource fails as an IOException, like a missing file does.
            throw new FileNotFoundException("no resource " + argName);
        }
        return in;
    }

    /** A stream replacing the file; its directory is created if needed. */
    public static OutputStream getOutputStream(File argFile) throws IOException {
        makeParentDirs(argFile);
        return new FileOutputStream(argFile);
    }

    public static byte[] loadFileBytes(File argFile) throws IOException {
        return Files.readAllBytes(argFile.toPath());
    }

    /** Replaces the file with the text; its directory is created if needed. */
    public static void writeFile(File argFile, String argText) throws IOException {
        makeParentDirs(argFile);
        Files.write(argFile.toPath(), argText.getBytes(StandardCharsets.UTF_8));
    }

    private static ClassLoader getClassLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // The context loader can be null, for example on threads attached from native code; then
        // this class's own loader is used.
        return (cl != null) ? cl : FileUtils.class.getClassLoader();
    }

    private static void makeParentDirs(File argFile) {
        // Made absolute so that a bare name like "out.txt" still has a parent directory.
        File dir = argFile.getAbsoluteFile().getParentFile();
        if (dir != null) {
            // The result is not checked; if the directory cannot be made, opening the file fails
            // instead.
            dir.mkdirs();
        }
    }
}
