/*
 * Serves a backend report as a PDF download. open copies the backend file into a local temporary
 * BML file, converts it with BML2PDF into a temporary PDF and returns a stream over that PDF. The
 * PDF stays in m_file until destroy deletes it. open and destroy are synchronized on the instance,
 * so they cannot interleave on m_file.
 */
package com.branerix.gwtui.server.erp;

import com.branerix.gwtui.server.util.FileUtil;
import com.ssaglobal.bml.BML2PDF;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.resource.ResourceException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ReportFile implements BackendFile {

    /**
     * Path of the report file on the backend.
     */
    private String m_backendPath;
    /**
     * Local PDF written by the most recent open; null before the first open and after destroy.
     */
    private File m_file = null;

    public ReportFile(String a_backendPath) {
        m_backendPath = a_backendPath;
    }

    @Override
    public synchronized InputStream open(ERPApplicationState applicationState) throws ResourceException, IOException {
        downloadReportFromBackend(applicationState, m_backendPath);
        return new FileInputStream(m_file);
    }

    @Override
    public String getContentType() {
        return "application/pdf";
    }

    @Override
    public String getSuggestedFileName() {
        return "report.pdf";
    }

    @Override
    public synchronized void destroy() {
        if (m_file != null) {
            FileUtils.deleteQuietly(m_file);
            m_file = null;
        }
    }

    @Override
    public boolean isTextFile() {
        return false;
    }

    @Override
    public void removeIfNeeded(ERPApplicationState applicationState) {
    }

    /**
     * The BML copy is deleted in the outer finally whether the copy or the conversion succeeds or
     * fails. m_file is assigned before conversion, so a PDF temp file from a failed conversion can
     * still be removed by destroy.
     */
    private void downloadReportFromBackend(ERPApplicationState applicationState, String reportFile) throws ResourceException, IOException {
        File bmlFile = null;

        try {
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                is = applicationState.openForRead(reportFile, false);

                // Create BML temp file.
                bmlFile = FileUtil.createTempFile("report-", "bml");
                fos = new FileOutputStream(bmlFile);

                // Copy backend file to local temp file.
                IOUtils.copy(is, fos);
            }
            finally {
                // Both streams are closed before the converter reads the BML file; closeQuietly
                // ignores a null stream left by a failed openForRead or temp file creation.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(fos);
            }

            // Create PDF temp file.
            m_file = FileUtil.createTempFile("report-", "pdf");

            BML2PDF.convertBML2PDF(bmlFile.getAbsolutePath(),
                    m_file.getAbsolutePath(), false, false, null, null, false);
        }
        finally {
            // Delete temp file.
            FileUtils.deleteQuietly(bmlFile);
        }
    }
}
