package com.branerix.gwtui.server.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;
import org.owasp.esapi.StringUtilities;
import org.owasp.esapi.Validator;
import org.owasp.esapi.codecs.Codec;
import org.owasp.esapi.codecs.PercentCodec;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * A simple class to make the submitted HTTP input safer.
 */
public class HttpUtil
{
    /**
     * The validator, encoder and codec are built once and shared by all callers.
     */
    private static final Validator s_validator = ESAPI.validator();
    private static final Encoder s_encoder = ESAPI.encoder();
    private static final Codec s_percentCodec = new PercentCodec();

    private HttpUtil()
    {
    }

    /**
     * Takes a string and encloses it in quotes and escapes the escape character. If the
     * input string is null, it is returned as is.
     */
    public static String getQuotedString(String input)
    {
        String result = input;
        if (input != null)
        {
            // Backslashes must be escaped first, or the backslashes added on the next lines would
            // be doubled. Example: a"b\c becomes "a\"b\\c".
            result = result.replace("\\", "\\\\");
            result = result.replace("\"", "\\\"");
            // A carriage return is kept and gets a backslash in front of it.
            result = result.replace("\r", "\\\r");
            result = "\"" + result + "\"";
        }
        return result;
    }

    /**
     * Takes a string and encodes it to be placed in to a parameter of the content-disposition
     * HTTP header.
     */
    public static String getContentDispositionParm(String parmName, String parmValue)
    {
        // Produces the extended parameter form name*=UTF-8''<percent-encoded value>.
        return parmName + "*=UTF-8''" + s_percentCodec.encode(null, parmValue);
    }

    /**
     * Gets an HTTP header value and validates it contents.
     *
     * @return the header or a blank string if it was not found.
     * @throws ValidationException if the header contains malicious data.
     */
    public static String getHeader(HttpServletRequest request, String name)
            throws ValidationException
    {
        String value = request.getHeader(name);
        // The context label carries at most the first 30 characters of the value. A missing header
        // is allowed (null permitted) and values over 1024 characters are rejected.
        value = s_validator.getValidInput(
                "HTTP header value: " + StringUtils.abbreviate(value, 30),
                value, "HTTPHeaderValue", 1024, true, false);
        if (value == null)
        {
            value = "";
        }
        return value;
    }

    /**
     * Gets the Authorization HTTP header value and validates it contents.
     *
     * @return the header or a blank string if it was not found.
     * @throws ValidationException if the header contains malicious data.
     */
    public static String getAuthHeader(HttpServletRequest request)
            throws ValidationException
    {
        return getHeader(request, "Authorization");
    }

    /**
     * Sets an HTTP header value and validates it contents.
     */
    public static void setHeader(
            HttpServletResponse a_response, String a_name, String a_value)
            throws ValidationException
    {
        // Linear whitespace is replaced before validation, so the validators see the stripped
        // text.
        String strippedName = StringUtilities.replaceLinearWhiteSpace(a_name);
        String strippedValue = StringUtilities.replaceLinearWhiteSpace(a_value);
        // Names over 20 characters and values over 500 are rejected. A null name or value fails,
        // because null is not permitted.
        String safeName = s_validator.getValidInput(
                "HTTP header name", strippedName, "HTTPHeaderName", 20, false, false);
        String safeValue = s_validator.getValidInput(
                "HTTP header value", strippedValue, "HTTPHeaderValue", 500, false, false);
        a_response.setHeader(safeName, safeValue);
    }

    public static String encodeHtmlEntity(String input)
    {
        return s_encoder.encodeForHTML(input);
    }

    public static String encodeHtmlAttribute(String input)
    {
        return s_encoder.encodeForHTMLAttribute(input);
    }

    /**
     * Validates the redirectURL and then redirects the response.
     *
     * @throws IOException if the URL is not valid.
     */
    public static void sendRedirect(HttpServletResponse response, String redirectURL)
            throws IOException
    {
        sendRedirect(response, redirectURL, "Redirect");
    }

    /**
     * Validates the redirectURL with the particular validator and then redirects the response.
     *
     * @throws IOException if the URL is not valid.
     */
    public static void sendRedirect(
            HttpServletResponse response, String redirectURL, String validator)
                throws IOException
    {
        try
        {
            // Only the check matters here, and the returned value is discarded. The caller's URL
            // is sent unchanged once it passes. It may be at most 2048 characters, and null is
            // rejected.
            s_validator.getValidInput("Redirect", redirectURL, validator, 2048, false, false);
            response.sendRedirect(redirectURL);
        }
        catch (IntrusionException | ValidationException e)
        {
            // Validation and intrusion failures both reach the caller as IOException.
            throw new IOException("Redirect URL not valid", e);
        }
    }

    /**
     * Tell the client or any caching servers, they should NOT cache the content.
     */
    public static void setCacheHeaders(HttpServletResponse response)
    {
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate, max-age=0");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
    }
}
