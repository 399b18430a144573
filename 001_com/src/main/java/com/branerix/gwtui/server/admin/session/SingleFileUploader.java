/*
 * Tracks one client upload through a shared pending flag that stays true from creation until the
 * upload completes. getInstance registers an upload file under a new handle, and
 * handleSessionUpdate asks the client to send the file. uploadComplete accepts the first matching
 * notification for a non-empty file, and destroy then removes it.
 */
package com.branerix.gwtui.server.admin.session;

import com.branerix.gwtui.server.IsHandleStore;
import com.branerix.gwtui.server.io.WebServerUploadFile;
import com.branerix.gwtui.shared.FileUploadInfo;
import com.branerix.gwtui.shared.SessionUpdate;

import java.io.File;

/** common pattern for uploading files */
public class SingleFileUploader {

  private final int m_handle;
  private final WebServerUploadFile m_uploadFile;
  private final FileUploadInfo m_uploadInfo;
  /**
   * True from construction until uploadComplete accepts a notification; destroy acts only once it
   * is false.
   */
  private boolean m_pending;

  public static SingleFileUploader getInstance( final IsHandleStore a_handleStore,
                                                final String a_name ){
    final WebServerUploadFile uploadFile = new WebServerUploadFile( a_name );
    final int handle = a_handleStore.createHandle( uploadFile );
    final SingleFileUploader uploader = new SingleFileUploader( uploadFile, handle );
    return uploader;
  }


  public void handleSessionUpdate( final SessionUpdate a_sessionUpdate ){
    a_sessionUpdate.setUploadFile( this.m_uploadInfo );
  }


  private SingleFileUploader( final WebServerUploadFile a_uploadFile,
                              final int a_handle ){
    m_pending = true;
    m_uploadFile = a_uploadFile;
    m_handle = a_handle;
    m_uploadInfo = new FileUploadInfo( m_handle, false );
  }


  public boolean uploadComplete( final int a_handle ){
    // Needs the same handle, a still-pending upload and a non-empty path. A second notification
    // with the same handle returns false because pending was already cleared.
    final boolean uploadDone  = ( a_handle== m_handle ) && m_pending && !m_uploadFile.getPath().isEmpty();
    if ( uploadDone ){
      m_pending = false;
    }
    return uploadDone;
  }

  public void destroy(){
    // Only a completed upload's file is destroyed; an upload that never completed is left alone.
    if ( !m_pending ){
      m_uploadFile.destroy();
    }
  }

  public File getFile(){
    return m_uploadFile.getFile();
  }

}
