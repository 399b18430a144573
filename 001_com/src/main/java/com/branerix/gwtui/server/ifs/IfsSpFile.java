package com.branerix.gwtui.server.ifs;

import com.branerix.gwtui.server.ConfigurationException;
import com.branerix.gwtui.server.config.XmlDoc;

import java.io.File;

/**
 * Exposes the service-provider data from the sp.xml file.
 */
public class IfsSpFile {

    private final File m_file;

    /**
     * Constructor, file must not be null.
     *
     * @param a_file could be a directory or the full name of the file
     */
    public IfsSpFile(File a_file) {
        // For a directory, sp.xml inside it is used.
        if (a_file.isDirectory()) {
            this.m_file = new File(a_file, "sp.xml");
        } else {
            this.m_file = a_file;
        }
    }

    /**
     * @return the entity id of the service-provider.
     */
    public String getEntityId() {
        // Empty when sp.xml cannot be parsed; getFile() returns the path even when the file does
        // not exist.
        String entityId = "";
        try {
            XmlDoc spAsXml = XmlDoc.parseFrom(this.m_file);
            entityId = spAsXml.getAttribute("/EntityDescriptor/@entityID");
        } catch (ConfigurationException e) {
        }
        return entityId;
    }

    /**
     * @return the physical file object for the sp.xml file
     */
    public File getFile() {
        return m_file;
    }

}
