/*
 * Packages a WAR stream as an EAR. createEAR makes a fresh temporary work area, writes
 * META-INF/application.xml from a StringTemplate group, copies the WAR beside META-INF, and zips
 * that folder into a .ear inside the work area. deleteEarFile later removes the whole work area
 * through the EAR's parent directory.
 */
package com.branerix.gwtui.server.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

public class EarUtil {

    private static final String TEMPLATE = "com/branerix/gwtui/server/util/applicationXML.stg";
    /**
     * Used as both start and stop delimiter, so template expressions are written between '%'
     * signs.
     */
    private static final char DELIMITER = '%';

    private EarUtil() {
    }

    public static File createEAR(InputStream a_originalWar, String a_target) throws IOException {
        // create location for EAR
        File earWorkArea = FileUtil.createTempDirectory("ear-", "");
        // Content goes under an "ear" subfolder, so the finished .ear written beside it is outside
        // the folder being zipped.
        File metainfDir = new File(earWorkArea, "ear/META-INF");
        FileUtils.forceMkdir(metainfDir);

        // Create application.xml
        final String webappWar = a_target + ".war";
        // The descriptor's web URI is the same file name the WAR is copied to below, and the
        // target also serves as display name and context root.
        EarUtil.createAppXMLFile(metainfDir, a_target, webappWar);

        // create war
        final File warFile = new File(metainfDir.getParentFile(), webappWar);
        FileUtils.copyInputStreamToFile(a_originalWar, warFile);

        // create ear
        final File earFile = new File(earWorkArea, a_target + ".ear");
        ZipUtil.zipFile(earFile, metainfDir.getParentFile());

        return earFile;
    }

    public static void createAppXMLFile(File a_destinationDir, String a_webappName, String a_webappUri)
            throws IOException {
        STGroupFile group = new STGroupFile(TEMPLATE, DELIMITER, DELIMITER);

        group.registerRenderer(String.class, new StringRenderer());

        ST template = group.getInstanceOf("application_xml");
        template.add("description", a_webappName);
        template.add("displayName", a_webappName);
        template.add("webUri", a_webappUri);
        template.add("contextRoot", a_webappName);

        File applicationFile = new File(a_destinationDir, "application.xml");

        template.write(applicationFile, null);
    }

    /**
     * Relies on the EAR lying directly in its own work area, as createEAR places it.
     */
    public static void deleteEarFile(File a_earFile) {
        // we will delete the entire EAR staging directory
        FileUtils.deleteQuietly(a_earFile.getParentFile());
    }
}
