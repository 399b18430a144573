/*
 * Prepares a file that the server offers to the client. getInstance registers a new download file
 * under a handle, getWriter lets the caller fill it as UTF-8 text, and completeDownload puts the
 * handle, suggested name, content type and size into the session update. The size is read from the
 * file when completeDownload runs, so it is right only after the writer has been flushed and
 * closed.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.io.WebServerDownloadFile;
import com.branerix.gwtui.shared.FileDownloadInfo;
import com.branerix.gwtui.shared.SessionUpdate;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class SingleFileDownloader {

  private final int m_handle;
  private final WebServerDownloadFile m_downloadFile;


  public static SingleFileDownloader getInstance( final IsHandleStore a_handleStore,
                                                  final String a_name ){
    final WebServerDownloadFile downloadFile = new WebServerDownloadFile();
    // Splits the name at its last dot, and the extension keeps the dot. For example,
    // "report.tar.gz" gives "report.tar" and ".gz", while "notes" gives "notes" and "".
    int dotPos = a_name.lastIndexOf( '.' );
    if ( dotPos == -1 ){
      // no extension: the whole name is the base name
      dotPos = a_name.length();
    }
    downloadFile.setName( a_name.substring( 0, dotPos ), a_name.substring( dotPos ) );
    return new SingleFileDownloader( downloadFile, a_handleStore.createHandle( downloadFile ) );
  }

  public Writer getWriter() throws IOException{
    // Each call opens a new PrintWriter on the file, which truncates anything already written.
    return new PrintWriter( m_downloadFile.getFile(), "UTF-8" );
  }


  public void completeDownload( final SessionUpdate a_sessionUpdate ) throws IOException {
    final FileDownloadInfo downloadInfo = new FileDownloadInfo( m_handle, m_downloadFile.getSuggestedFileName(),
                                                                m_downloadFile.getContentType(),
                                                                Long.toString( m_downloadFile.getFile().length() ) );
    a_sessionUpdate.addDownloadFile( downloadInfo );
  }

  private SingleFileDownloader( final WebServerDownloadFile a_downloadFile,
                                final int a_handle ){
    m_downloadFile = a_downloadFile;
    m_handle = a_handle;
  }

}
