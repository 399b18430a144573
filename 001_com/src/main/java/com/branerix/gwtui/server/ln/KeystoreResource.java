package com.branerix.gwtui.server.ln;

import java.io.File;

/**
 * A simple wrapper of the physical file location of the keystore and the
 * password to access it.  
 * 
 * The password is not temporal to the file.  Its just used to open/load the file.
 * 
 */
public class KeystoreResource
{
    /**
     * Both values are stored exactly as given. The password is only used to open or load the file.
     */
    public KeystoreResource(File file, String password)
    {
        m_file = file;
        m_password = password;                        
    }
    public String getPath()
    {
        return m_file.getPath();
    }
    public File getFile()
    {
        return m_file;
    }    
    public String getPassword()
    {
        return m_password;
    }
    
    private final String m_password;
    private final File m_file;
}
