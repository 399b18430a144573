package com.branerix.pim.synchronizer.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Converts HTML (e.g. an HTML event body) into plain text.
 */
public final class HtmlToText {

    private HtmlToText() {
        // not instantiable
    }

    /**
     * Keeps the text of the body, turning line breaks, paragraphs, divisions, list items and table rows into new
     * lines and decoding the character entities.
     *
     * @param html the HTML
     * @return the plain text
     */
    public static String htmlToPlainText(String html) {
        final StringBuilder text = new StringBuilder();
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            private boolean inBody = true;

            @Override
            public void handleText(char[] data, int pos) {
                if (inBody) {
                    text.append(data);
                }
            }

            @Override
            public void handleStartTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
                if (tag == HTML.Tag.HEAD || tag == HTML.Tag.STYLE || tag == HTML.Tag.SCRIPT || tag == HTML.Tag.TITLE) {
                    inBody = false;
                } else if (tag == HTML.Tag.BODY) {
                    inBody = true;
                } else if (tag == HTML.Tag.P || tag == HTML.Tag.DIV || tag == HTML.Tag.LI || tag == HTML.Tag.TR) {
                    newLine();
                }
            }

            @Override
            public void handleEndTag(HTML.Tag tag, int pos) {
                if (tag == HTML.Tag.HEAD || tag == HTML.Tag.STYLE || tag == HTML.Tag.SCRIPT || tag == HTML.Tag.TITLE) {
                    inBody = true;
                }
            }

            @Override
            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet a, int pos) {
                if (tag == HTML.Tag.BR) {
                    text.append('\n');
                }
            }

            private void newLine() {
                if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
                    text.append('\n');
                }
            }
        };
        try {
            new ParserDelegator().parse(new StringReader(html), callback, true);
        } catch (IOException e) {
            // a StringReader does not fail
            throw new IllegalStateException(e);
        }
        return text.toString().trim();
    }
}
