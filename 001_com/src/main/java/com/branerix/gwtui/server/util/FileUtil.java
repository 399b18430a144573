package com.branerix.gwtui.server.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.EncodingException;

/**
 * Utilities for resources headed to a file.
 *
 */
public class FileUtil {

    /**
     * Read once at class load; later changes to java.io.tmpdir are not seen.
     */
    private static final File TEMP_DIR = new File(System.getProperty("java.io.tmpdir"));
    private static final int MAX_ATTEMPTS = 10;

    public static File createTempFile(String extension) throws IOException {
        return createTempFile("", extension);
    }

    /**
     * Creates a temporary file in the specified location.  ESAPI's randomizer is used to generate the filename;
     * a name that already exists is retried.
     * @param prefix Prefix to prepend to the temp filename
     * @param extension The extension of the temporary file
     * @param parentDir the parent directory of the temp file
     * @return A unique file
     * @throws IOException if no file is created in MAX_ATTEMPTS attempts
     */
    public static File createUniqueFile(String prefix, String extension, File parentDir) throws IOException {
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            final File file = new File(parentDir, prefix + ESAPI.randomizer().getRandomFilename(extension));
            // createNewFile creates the file and checks that the name is unused in one atomic
            // step. It returns false if the name is taken, which triggers another random name, up
            // to MAX_ATTEMPTS tries.
            if (file.createNewFile()) {
                return file;
            }
        }
        throw new IOException("Maximum number of attempts reached creating a temporary file");
    }

    public static File createTempFile(String prefix, String extension) throws IOException {
        return createUniqueFile(prefix, extension, TEMP_DIR);
    }

    public static File createTempDirectory(String prefix, String extension) throws IOException {
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            final File file = new File(TEMP_DIR, prefix + ESAPI.randomizer().getRandomFilename(extension));
            // mkdirs also returns false when the directory already exists, so a name clash is
            // retried like a failure. It creates any missing parents of TEMP_DIR as well.
            if (file.mkdirs()) {
                return file;
            }
        }
        throw new IOException("Maximum number of attempts reached creating a temporary directory");
    }

    /**
     * Creates a backup of the specified file. The backup is named with the
     * original file name with a postfix of .backup_yyyyMMdd'T'HHmmss 20080326T023130 is an example Time part 'T' for
     * separation. NB 24 hours (HH..)
     *
     * @param fileToBackup the file to backup
     * @return the absolute path of the backed up file
     * @throws IOException the iO exception
     */
    public static String createBackup(File fileToBackup) throws IOException {

        if (fileToBackup.exists()) {
            // The timestamp has one-second precision, and copyFile overwrites an existing target.
            // Two backups of the same file within one second therefore end up as one file.
            File backup =
                    new File(fileToBackup.getAbsoluteFile() + ".backup_"
                            + new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()));
            FileUtils.copyFile(fileToBackup, backup);
            return backup.getAbsolutePath();
        } else {
            // A missing source is reported as an error instead of returning a path.
            throw new FileNotFoundException(fileToBackup.getAbsolutePath());
        }
    }

    /**
     * Returns a {@code File} corresponding to the subpath within the given parent directory. This method also makes sure
     * the subpath doesn't go outside the directory.
     * @param parent the parent directory
     * @param subpath the subpath to the desired file
     * @return the file
     * @throws IOException if path traversal is detected
     */
    public static File getFile(File parent, String subpath) throws IOException {
        // Canonicalizing resolves ".." and symbolic links before the check. For example, parent
        // /data with subpath "../etc/x" becomes /etc/x and is rejected.
        File target = new File(parent, subpath).getCanonicalFile();
        // compare whole path components so a sibling like "dir2" does not pass as a child of "dir"
        boolean child = target.toPath().startsWith(parent.getCanonicalFile().toPath());
        if (child == false) {
            throw new IOException("Unexpected path traversal");
        }
        return target;
    }

    /**
     * Converts a fileName into an URL encoded fileName.
     * @param fileName the file name to encode
     * @return the encoded file name
     */
    public static String escapeFileName(String fileName) throws EncodingException {
        // Produces URL form encoding, so a space becomes "+" rather than "%20".
        String escapedFileName = ESAPI.encoder().encodeForURL(fileName);
        // URL encoding leaves an asterisk as is, so encode it explicitly
        escapedFileName = escapedFileName.replace("*", "%2A");
        return escapedFileName;
    }

    private FileUtil() {
    }
}
