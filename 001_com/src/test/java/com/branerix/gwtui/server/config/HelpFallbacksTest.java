/*
 * Checks how HelpFallbacks follows the language and version fallback chains kept in HelpSettings,
 * and how HelpProcessor uses those chains to find a help file under a base folder. The settings
 * come from a WebuiProperties whose file does not exist, so only the fallbacks added here are
 * present.
 */
package com.branerix.gwtui.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpFallbacksTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private HelpFallbacks fallbacks() throws Exception {
        HelpSettings settings = new WebuiProperties(new File(m_folder.getRoot(), "none.xml")).getHelpSettings();
        settings.addLanguageFallback("nl-BE", "nl-NL");
        settings.addLanguageFallback("nl-NL", "en-US");
        // xx and yy point at each other, and the test expects the walk to stop at yy instead of
        // looping.
        settings.addLanguageFallback("xx", "yy");
        settings.addLanguageFallback("yy", "xx");
        settings.addVersionFallback("ln", "10.7", "10.6");
        settings.addVersionFallback("ln", "10.6", "10.5");
        settings.addVersionFallback("es", "10.7", "10.4");
        // Deleted again right away, so es keeps no version fallback and 10.7 resolves to itself.
        settings.deleteVersionFallback("es", "10.7", "10.4");
        HelpFallbacks fallbacks = new HelpFallbacks();
        fallbacks.update(settings);
        return fallbacks;
    }

    @Test
    public void chainsResolveToTheirLastLanguageAndVersion() throws Exception {
        HelpFallbacks fallbacks = fallbacks();
        // NL-be still matches nl-BE, so the lookup ignores case, and the chain runs nl-BE, nl-NL,
        // en-US.
        assertEquals("en-US", fallbacks.getUltimateLanguage("NL-be"));
        assertEquals("de-DE", fallbacks.getUltimateLanguage("de-DE"));
        assertEquals("yy", fallbacks.getUltimateLanguage("xx"));
        assertEquals("10.5", fallbacks.getUltimateVersion("ln", "10.7"));
        assertEquals("10.7", fallbacks.getUltimateVersion("es", "10.7"));
    }

    @Test
    public void processorFindsTheFileThroughTheFallbacksAndCachesIt() throws Exception {
        File base = m_folder.newFolder("help");
        File english = new File(base, "en-US/ln/10.6/help/tc/tcmcs0101m000.html");
        english.getParentFile().mkdirs();
        english.createNewFile();
        CachedHelpFallbacks cache = new CachedHelpFallbacks();
        HelpProcessor processor = new HelpProcessor(cache, fallbacks(), base);

        String name = "help" + File.separator + "tc" + File.separator + "tcmcs0101m000.html";
        // The file sits under en-US and version 10.6, one step before the end of the version
        // chain, so the processor tries the steps along the chains and not only their last values.
        assertEquals(english, processor.processHelpRequest("nl-BE", "ln", "10.7", name));
        // de-DE has no fallback and no folder of its own, so the result is null.
        assertNull(processor.processHelpRequest("de-DE", "ln", "10.7", name));

        english.delete();
        // The file is deleted yet the same file comes back, so a new processor sharing the
        // CachedHelpFallbacks answers from that cache without checking the disk.
        assertEquals(english, new HelpProcessor(cache, fallbacks(), base).processHelpRequest("nl-BE", "ln", "10.7", name));
    }
}
