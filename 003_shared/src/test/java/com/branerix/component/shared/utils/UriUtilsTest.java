/*
 * Tests UriUtils.findUris, which returns matches in text order, each with a start, a length and a
 * canonical URI. The canonical helper keeps only the canonical strings.
 */
package com.branerix.component.shared.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.branerix.component.shared.utils.UriUtils.UriMatch;

public class UriUtilsTest {

    private static String[] canonical(String text) {
        UriMatch[] matches = UriUtils.findUris(text);
        String[] result = new String[matches.length];
        for (int i = 0; i < matches.length; i++) {
            result[i] = matches[i].getCanonicalUri();
        }
        return result;
    }

    @Test
    public void findsEachKindOfUriInOrder() {
        String text = "see http://ln.example/a and www.example.org or \\\\server\\share\\doc.txt mail info@example.com";
        UriMatch[] matches = UriUtils.findUris(text);
        assertEquals(4, matches.length);
        assertEquals("http://ln.example/a", matches[0].getCanonicalUri());
        // Start and length cover the text as written, which here is the same as the canonical
        // form.
        assertEquals(text.indexOf("http"), matches[0].getStart());
        assertEquals("http://ln.example/a".length(), matches[0].getLength());
        assertEquals("http://www.example.org", matches[1].getCanonicalUri());
        assertEquals("file://///server\\share\\doc.txt", matches[2].getCanonicalUri());
        assertEquals("mailto:info@example.com", matches[3].getCanonicalUri());
    }

    @Test
    public void rejectsSchemesNotAllowedOrWithoutDoubleSlash() {
        // No match is expected for a scheme outside the allowed ones or for http without the
        // double slash.
        assertEquals(0, canonical("javascript:alert(1)").length);
        assertEquals(0, canonical("http:ln.example").length);
        assertEquals("https://x.example", canonical("https://x.example")[0]);
    }
}
