/*
 * Renders an error page from the error_page template, filled with the exception's class name, its
 * message and the request URI. getInstance fills the template once, and render sets cache headers
 * and writes the page.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.stringtemplate.v4.AutoIndentWriter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

public class HelpErrorPage {

    private static final String TEMPLATE =
        "com/branerix/gwtui/server/servlet/helperror.stg";
    private static final char DELIMITER = '%';

    private final ST m_template;

    public static HelpErrorPage getInstance(HttpServletRequest request, Exception exception) {
        // getMessage may return null, and the message slot is then given null.
        HelpErrorPage page = new HelpErrorPage(request, exception, exception.getMessage());
        return page;
    }

    private HelpErrorPage(HttpServletRequest request, Exception exception, String message) {
        STGroupFile group = new STGroupFile(TEMPLATE, DELIMITER, DELIMITER);
        group.registerRenderer(String.class, new StringRenderer());
        m_template = group.getInstanceOf("error_page");

        m_template.add("title", exception.getClass().getName());
        m_template.add("message", message);
        m_template.add("uri", request.getRequestURI());
    }

    public void render(HttpServletResponse response) throws IOException {
        HttpUtil.setCacheHeaders(response);
        // The response writer is taken here, so any content type must be set on the response
        // before render is called.
        m_template.write(new AutoIndentWriter(response.getWriter()));
    }
}
