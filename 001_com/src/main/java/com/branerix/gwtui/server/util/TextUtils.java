package com.branerix.gwtui.server.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.owasp.esapi.codecs.Base64;

/**
 * Text manipulation utilities.
 */
public class TextUtils
{
    private static final String BYTE_ORDER_MARK = "\uFEFF";
    /**
     * Requires 1 to 17 uppercase letters or digits, then an underscore and one listed suffix.
     * Example: "ABC123_TST" matches and "abc_PRD" does not.
     */
    private static final Pattern TENANT_ID_PATTERN =
            Pattern.compile("^[A-Z0-9]{1,17}_(PRD|TST|TRN|DEV|DEM|AX1|AX2|AX3)$");

    public static String sanitizeProtocolText(String str)
    {
        if (str == null)
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        // Works one UTF-16 unit at a time. Surrogate pairs fall outside every case and pass
        // through unchanged.
        for (char c : str.toCharArray())
        {
            // The private use check comes first, so those characters become '*' even where a case
            // below would also apply.
            if (c >= 57344 && c <= 63743)
            {
                // Private Use Area (E000-F8FF)
                builder.append('*');
            }
            else if (isIllegalControlChar(c))
            {
                // Control character not allowed in XML message
                builder.append('*');
            }
            else
            {
                // Some mappings expand to several characters and others drop the character, so
                // output length can differ from input. Example: "a" followed by an ellipsis
                // becomes "a...".
                switch (c)
                {
                    // Map "fancy" double quotes, to just one double quote
                    case 0x201c: // LEFT DOUBLE QUOTATION MARK
                    case 0x201d: // RIGHT DOUBLE QUOTATION MARK
                    case 0x201e: // DOUBLE LOW-9 QUOTATION MARK
                    case 0x201f: // DOUBLE HIGH-REVERSED-9 QUOTATION MARK
                    case 0x2033: // DOUBLE PRIME
                    case 0x275d: // HEAVY DOUBLE TURNED COMMA QUOTATION MARK ORNAMENT
                    case 0x275e: // HEAVY DOUBLE COMMA QUOTATION MARK ORNAMENT
                    case 0x3003: // DITTO MARK
                    case 0x301d: // REVERSED DOUBLE PRIME QUOTATION MARK
                    case 0x301e: // DOUBLE PRIME QUOTATION MARK
                    case 0x301f: // LOW DOUBLE PRIME QUOTATION MARK
                        builder.append('"');
                        break;

                    // Normalize different single quote characters to a normal single quote
                    case 0x2018: // LEFT SINGLE QUOTATION MARK
                    case 0x2019: // RIGHT SINGLE QUOTATION MARK
                    case 0x201a: // SINGLE LOW-9 QUOTATION MARK
                    case 0x201b: // SINGLE HIGH-REVERSED-9 QUOTATION MARK
                    case 0x2032: // PRIME
                    case 0x275b: // HEAVY SINGLE TURNED COMMA QUOTATION MARK ORNAMENT
                    case 0x275c: // HEAVY SINGLE COMMA QUOTATION MARK ORNAMENT
                    case 0x02bb: // MODIFIER LETTER TURNED COMMA
                    case 0x02bc: // MODIFIER LETTER APOSTROPHE
                        builder.append('\'');
                        break;

                    // Map all spaces to regular space
                    case 0x2000: // EN QUAD
                    case 0x2001: // EM QUAD
                    case 0x2002: // EN SPACE
                    case 0x2003: // EM SPACE
                    case 0x2004: // THREE-PER-EM SPACE
                    case 0x2005: // FOUR-PER-EM SPACE
                    case 0x2006: // SIX-PER-EM SPACE
                    case 0x2007: // FIGURE SPACE
                    case 0x2008: // PUNCTUATION SPACE
                    case 0x2009: // THIN SPACE
                    case 0x200a: // HAIR SPACE
                    case 0x202f: // NARROW NO-BREAK SPACE
                    case 0x205f: // MEDIUM MATHEMATICAL SPACE
                    case 0x3000: // IDEOGRAPHIC SPACE
                        builder.append(' ');
                        break;

                    // Remove zero-width spaces, overlays and control characters
                    case 0x2028: // LINE SEPARATOR
                    case 0x2029: // PARAGRAPH SEPARATOR
                    case 0xfeff: // ZERO WIDTH NO-BREAK SPACE (BOM, Byte-order mark)
                    case 0x202a: // LEFT-TO-RIGHT EMBEDDING
                    case 0x202b: // RIGHT-TO-LEFT EMBEDDING
                    case 0x202c: // POP DIRECTIONAL FORMATTING
                    case 0x202d: // LEFT-TO-RIGHT OVERRIDE
                    case 0x202e: // RIGHT-TO-LEFT OVERRIDE
                    case 0x2060:
                    case 0x2061:
                    case 0x2062:
                    case 0x2063: // Invisible Separator
                    case 0x2064: // Invisible Plus
                    case 0x206a:
                    case 0x206b:
                    case 0x206c:
                    case 0x206d:
                    case 0x206e:
                    case 0x206f:
                    case 0x200b: // ZERO WIDTH SPACE
                    case 0x200c: // ZERO WIDTH NON-JOINER
                    case 0x200d: // ZERO WIDTH JOINER
                    case 0x200e: // LEFT-TO-RIGHT MARK
                    case 0x200f: // RIGHT-TO-LEFT MARK
                        break;

                    // Map different dash characters to regular dash "-"
                    case 0x2010: // HYPHEN
                    case 0x2011: // NON-BREAKING HYPHEN
                    case 0x2012: // FIGURE DASH
                    case 0x2013: // EN DASH
                    case 0x2014: // EM DASH
                    case 0x2015: // HORIZONTAL BAR
                    case 0x2212: // MINUS SIGN
                    case 0xad: // Soft hyphen
                        builder.append('-');
                        break;

                    // Typographical symbols, replaced with the characters that appear closest to
                    // the original.
                    case 0x3008: // LEFT ANGLE BRACKET
                    case 0x2329: // LEFT-POINTING ANGLE BRACKET
                    case 0x2039: // SINGLE LEFT-POINTING ANGLE QUOTATION MARK
                        builder.append('<');
                        break;
                    case 0x3009: // RIGHT ANGLE BRACKET
                    case 0x232a: // RIGHT-POINTING ANGLE BRACKET
                    case 0x203a: // SINGLE RIGHT-POINTING ANGLE QUOTATION MARK
                        builder.append('>');
                        break;
                    case 0x2025: // TWO DOT LEADER
                        builder.append("..");
                        break;
                    case 0x2026: // HORIZONTAL ELLIPSIS, miscellaneous symbol
                        builder.append("...");
                        break;
                    case 0x2034: // TRIPLE PRIME
                        builder.append("'''");
                        break;
                    case 0x2035: // REVERSED PRIME
                        builder.append('`');
                        break;
                    case 0x2036: // REVERSED DOUBLE PRIME
                        builder.append("``");
                        break;
                    case 0x2037: // REVERSED TRIPLE PRIME
                        builder.append("```");
                        break;
                    case 0x2044: // FRACTION SLASH
                    case 0x2215: // DIVISION SLASH
                        builder.append('/');
                        break;
                    case 0x2047: // DOUBLE QUESTION MARK
                        builder.append("??");
                        break;
                    case 0x2048: // QUESTION EXCLAMATION MARK
                        builder.append("?!");
                        break;
                    case 0x2049: // EXCLAMATION QUESTION MARK
                        builder.append("!?");
                        break;
                    case 0x2057: // QUADRUPLE PRIME
                        builder.append("''''");
                        break;

                    // Different characters with similar appearance
                    case 0x204a: // TIRONIAN SIGN ET
                        builder.append('&');
                        break;
                    case 0x204e: // LOW ASTERISK
                        builder.append('*');
                        break;
                    case 0x204f: // REVERSED SEMICOLON
                        builder.append(';');
                        break;
                    case 0x203d: // INTERROBANG
                        builder.append('!');
                        break;
                    case 0x2052: // COMMERCIAL MINUS SIGN, Miscellaneous Symbol
                        builder.append('%');
                        break;
                    case 0x2053: // SWUNG DASH
                        builder.append('~');
                        break;

                    // DEL and 0x80 to 0x9F are not treated as illegal control characters, so they
                    // reach here and are kept.
                    default:
                        builder.append(c);
                        break; // Retain all other characters as is
                }
            }
        }
        return builder.toString();
    }

    /**
     * Makes the string comply with the xml parser. The xml parser does not like control characters
     * except tab and new lines.
     */
    public static String sanitizeXml(String str)
    {
        // Null in gives null out.
        if (str == null)
        {
            return null;
        }
        StringBuilder sanitized = new StringBuilder();
        for (char c : str.toCharArray())
        {
            // Each illegal character is replaced one for one, so the string length stays the same.
            if (isIllegalControlChar(c))
            {
                // Control character not allowed in XML message
                sanitized.append('\u2B1C');
            }
            else
            {
                sanitized.append(c);
            }
        }
        return sanitized.toString();
    }

    /**
     * Returns whether the given character is a control character and not a tab, line feed or
     * carriage return.
     */
    private static boolean isIllegalControlChar(char ch)
    {
        // Covers 0x00 to 0x1F except tab, line feed and carriage return.
        return (ch < 0x20 && !(ch == '\t' | ch == '\n' | ch == '\r'));
    }

    public static boolean isTenantValid(String tenantId)
    {
        // The assert runs only when assertions are enabled. Otherwise a null id throws
        // NullPointerException in the matcher.
        assert tenantId != null;
        // matches() must cover the whole string, so trailing text fails.
        return TENANT_ID_PATTERN.matcher(tenantId).matches();
    }

    public static String decodeBase64(String base64)
    {
        String decoded;
        try
        {
            // The bytes are read as UTF-8. Only one leading byte order mark is removed.
            decoded = new String(Base64.decode(base64), "UTF-8");
            if (decoded.startsWith(BYTE_ORDER_MARK))
            {
                decoded = decoded.substring(BYTE_ORDER_MARK.length());
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 must be supported on every Java platform, so this branch is not expected to
            // run.
            decoded = "";
        }
        return decoded;
    }

    /** hide constructor */
    private TextUtils()
    {
    }
}
