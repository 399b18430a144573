package com.branerix.gwtui.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Deque;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Utility class to zip and unzip files.
 */
public class ZipUtil
{
    /**
     * Packages the zipContent into the zipResult.
     *
     * @throws IOException if the file is not found, file cannot be read or file cannot be zipped.
     */
    public static void zipFile(final File a_zipResult, final File a_zipContent)
            throws IOException
    {
        // Entry names are relative to a_zipContent, so its contents sit at the archive root.
        // Example: x/a/b.txt is stored as "a/b.txt".
        URI base = a_zipContent.toURI();
        Deque<File> queue = new LinkedList<File>();
        // The deque is used as a stack, giving depth-first order. Each directory entry is written
        // before its contents.
        queue.push(a_zipContent);
        ZipOutputStream zipResult = new ZipOutputStream(new FileOutputStream(a_zipResult));
        try
        {
            while (!queue.isEmpty())
            {
                File currentDirectory = queue.pop();
                // a_zipContent must be a readable directory. Otherwise listFiles returns null and
                // the loop throws NullPointerException.
                for (File kid : currentDirectory.listFiles())
                {
                    String name = base.relativize(kid.toURI()).getPath();
                    if (kid.isDirectory())
                    {
                        queue.push(kid);
                        // A trailing slash marks a directory entry in a zip.
                        name = name.endsWith("/") ? name : name + "/";
                        zipResult.putNextEntry(new ZipEntry(name));
                    }
                    else
                    {
                        zipResult.putNextEntry(new ZipEntry(name));
                        // Copying does not close the zip stream, so it stays open for the next
                        // entry.
                        FileUtils.copyFile(kid, zipResult);
                        zipResult.closeEntry();
                    }
                }
            }
        }
        finally
        {
            // Closing writes the archive's central directory. After a failure, a partial archive
            // remains on disk.
            zipResult.close();
        }
    }

    /**
     * Unpacks a zip file directly into a target directory
     *
     * @param zipFile the source file. Files in the zip file override files with the same name in the
     *            destination directory
     * @param toDir is the destination directory. The directory will be created if it doesn't
     *            exist.
     * @throws IOException if the file is not found, the file cannot be read, or files cannot be created
     */
    public synchronized static void unpack(
            final File zipFile, final File toDir)
                    throws IOException
    {

        // Creates the directory and its parents, and throws IOException if a file already has that
        // path. Calls are serialized on the ZipUtil class lock.
        FileUtils.forceMkdir(toDir);

        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFile));
        try
        {
            ZipEntry entry = zipIn.getNextEntry();
            while (entry != null)
            {
                File destFile =  FileUtil.getFile(toDir, entry.getName());
                if (!entry.isDirectory())
                {
                    // Missing parent directories are created and an existing file is overwritten.
                    // Empty directory entries produce no directory.
                    FileOutputStream output = FileUtils.openOutputStream(destFile);
                    try
                    {
                        // Reads only the current entry's data, since the zip stream stops at the
                        // entry boundary.
                        IOUtils.copy(zipIn, output);
                        // Closing here lets write errors surface. The quiet close below then has
                        // nothing left to do.
                        output.close();
                    }
                    finally
                    {
                        IOUtils.closeQuietly(output);
                    }
                }
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
        }
        catch (SecurityException e)
        {
            // A SecurityException raised while resolving or writing files reaches the caller as
            // IOException.
            throw new IOException(e);
        }
        finally
        {
            zipIn.close();
        }
    }

    /** Constructor hidden for utility class */
    private ZipUtil()
    {
    }
}
