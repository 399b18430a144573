/*
 * Tests TruststoreImpl, the store of trusted CA certificates. It covers importing a PEM file,
 * listing entries from a freshly opened store and deleting them, plus the statuses for files with
 * no certificate, several certificates or a damaged one. It also checks CaCertUtils.orderChain on
 * a three-level chain made with TestCertificates. Each test builds a new store file in a temporary
 * folder.
 */
package com.branerix.gwtui.server.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branerix.gwtui.server.ln.StoreEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TruststoreTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void caCertificateIsImportedListedAndDeleted() throws Exception
    {
        TestCertificates ca = new TestCertificates("Test Root CA");
        File file = new File(m_folder.getRoot(), "host_ssl.jks");
        TruststoreImpl trust = new TruststoreImpl(file, "changeit");
        // build creates the empty store before anything is imported.
        trust.build();

        Status imported = trust.importCertificate(TestCertificates.pemFile(m_folder.newFile("ca.cer"), ca.caCertificate));
        assertEquals(Status.SUCCESS_UPLOAD, imported);
        // The status carries details that name the subject of the imported certificate.
        assertTrue(imported.getDetails().contains("CN=Test Root CA"));

        // A new TruststoreImpl on the same file shows the import was saved, not just held in
        // memory.
        List<StoreEntry> entries = new TruststoreImpl(file, "changeit").getAllEntries();
        assertEquals(1, entries.size());
        // The alias is the common name in lower case, while getHost keeps the original case.
        assertEquals("test root ca", entries.get(0).getAlias());
        assertEquals("Test Root CA", entries.get(0).getHost());

        assertEquals(Status.SUCCESS_DELETE_CERTICATE, trust.deleteCaCertificate(entries.get(0)));
        assertTrue(new TruststoreImpl(file, "changeit").getAllEntries().isEmpty());
        // Deleting the same entry a second time finds nothing and reports not found rather than
        // success.
        assertEquals(Status.FAILURE_CERTIFICATE_NOT_FOUND, trust.deleteCaCertificate(entries.get(0)));
    }

    @Test
    public void uploadsWithoutExactlyOneValidCertificateAreRefused() throws Exception
    {
        TestCertificates ca = new TestCertificates("Test Root CA");
        TestCertificates other = new TestCertificates("Other CA");
        TruststoreImpl trust = new TruststoreImpl(new File(m_folder.getRoot(), "host_ssl.jks"), "changeit");
        trust.build();

        File two = TestCertificates.pemFile(m_folder.newFile("two.cer"), ca.caCertificate, other.caCertificate);
        // A file with two certificates is refused as a whole.
        assertEquals(Status.FAILURE_MULTIPLE_CERTICATES, trust.importCertificate(two));

        File none = m_folder.newFile("none.cer");
        FileUtils.writeStringToFile(none, "no certificate here", "UTF-8");
        assertEquals(Status.FAILURE_CERTIFICATE_NOT_FOUND, trust.importCertificate(none));

        File broken = TestCertificates.pemFile(m_folder.newFile("broken.cer"), ca.caCertificate);
        // The first run of eight Base64 characters at the start of a line is replaced by four A's,
        // so the encoded certificate no longer reads as a valid one.
        FileUtils.writeStringToFile(broken, FileUtils.readFileToString(broken, "UTF-8").replaceFirst("\n[A-Za-z0-9+/]{8}", "\nAAAA"), "UTF-8");
        assertEquals(Status.FAILURE_INVALID_CERTIFICATE, trust.importCertificate(broken));
        // None of the three refused uploads added an entry.
        assertTrue(trust.getAllEntries().isEmpty());
    }

    @Test
    public void chainIsOrderedFromEndEntityToRoot() throws Exception
    {
        TestCertificates root = new TestCertificates("Root");
        TestCertificates intermediate = new TestCertificates("Intermediate", root);
        CertWrapper rootCert = new CertWrapper(root.caCertificate);
        CertWrapper intermediateCert = new CertWrapper(intermediate.caCertificate);
        // The leaf is issued by the intermediate CA, which the root issued.
        CertWrapper leaf = new CertWrapper(intermediate.sign(new X500Name("CN=Leaf"), root.caCertificate.getPublicKey()));
        // The list starts as root, leaf, intermediate; orderChain sorts it in place, with the end
        // entity first and the root last.
        List<CertWrapper> chain = new ArrayList<CertWrapper>(Arrays.asList(rootCert, leaf, intermediateCert));
        CaCertUtils.orderChain(chain);
        assertEquals(Arrays.asList(leaf, intermediateCert, rootCert), chain);
    }
}
