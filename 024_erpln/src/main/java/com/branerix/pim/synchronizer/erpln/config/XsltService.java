package com.branerix.pim.synchronizer.erpln.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Transforms the synchronization configuration ERP LN delivers into the
 * synchronizer's configuration document (configuration.xsd).
 */
public final class XsltService {

    private static final String DEFAULT_XSL = "erplnConfiguration.xsl";

    private XsltService() {
    }

    /**
     * Transforms the LN configuration with the XSL and closes the output stream, so
     * that a reader of the output (a pipe) sees its end, also when the transformation fails.
     *
     * @param erplnConfig the configuration document delivered by LN
     * @param xsl the XSL
     * @param out receives the synchronizer's configuration document; closed on return
     * @throws TransformerException when the transformation fails
     * @throws IOException when the output cannot be closed
     */
    public static void transformErplnConfigXML(InputStream erplnConfig, InputStream xsl, OutputStream out)
            throws TransformerException, IOException {
        try {
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.newTransformer(new StreamSource(xsl))
                    .transform(new StreamSource(erplnConfig), new StreamResult(out));
        } finally {
            out.close();
        }
    }

    /**
     * @return the default XSL, a resource next to this class
     */
    public static InputStream defaultErplnXslConfigurationStream() {
        return XsltService.class.getResourceAsStream(DEFAULT_XSL);
    }
}
