package com.branerix.gwtui.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class LabelResolverTest {

    @Test
    public void argumentsFillTheTextAndUnknownCodesComeBackAsThey() {
        LabelResolver resolver = LabelResolver.getInstance(Locale.ENGLISH);
        // Texts are message patterns, and the arguments fill their placeholders.
        assertEquals("Delete 3 record(s)?", resolver.getText("mess.delete", 3));
        assertEquals("The directory /tmp/x is not valid.", resolver.getText("mess.invalid.directory", "/tmp/x"));
        assertEquals("User settings", resolver.getText("muigwt100"));
        // An unknown code comes back as itself and its arguments are dropped.
        assertEquals("no.such.code", resolver.getText("no.such.code", "ignored"));
    }

    @Test
    public void unknownLocaleFallsBackToEnglishAndEveryTextIsAValidPattern() {
        LabelResolver dutch = LabelResolver.getInstance(new Locale("nl", "NL"));
        assertEquals("The file could not be read.", dutch.getText("mess.error.readfile"));
        // Equal locales give the same cached instance, and a null locale gives English.
        assertSame(dutch, LabelResolver.getInstance(new Locale("nl", "NL")));
        assertEquals("Environments", LabelResolver.getInstance(null).getText("uigwt0101m000"));

        // Every key of the root bundle is formatted once with one argument.
        ResourceBundle bundle = ResourceBundle.getBundle("com.branerix.gwtui.server.labels", Locale.ROOT);
        for (String code : bundle.keySet()) {
            dutch.getText(code, "x"); // throws for a malformed pattern
        }
    }
}
