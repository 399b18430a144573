/*
 * Renders the help error page into a captured writer. It checks that the exception's class name,
 * its HTML-escaped message and the request URI appear. It then loads two StringTemplate group
 * files from the classpath to check that they parse and expose the expected templates. The servlet
 * objects are dynamic proxies that each answer one method and return null for everything else.
 */
package com.branerix.gwtui.server.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;

public class TemplatesTest {

    @Test
    public void helpErrorPageIsRenderedEncodedAndTheServletPagesLoad() throws Exception {
        // Only getRequestURI answers and every other request method returns null, so the page must
        // not need more from the request.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getRequestURI".equals(method.getName()) ? "/webui/help/en/x" : null);
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // The response hands out the shared writer so the test can read what render printed.
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class},
                (proxy, method, args) -> "getWriter".equals(method.getName()) ? writer : null);

        HelpErrorPage.getInstance(request, new IllegalStateException("no <help> here")).render(response);
        // PrintWriter buffers, so it is flushed before the text is read.
        writer.flush();
        String page = out.toString();
        assertTrue(page, page.contains("<h1>java.lang.IllegalStateException</h1>"));
        // The angle brackets in the message come out escaped, so exception text cannot add markup
        // to the page.
        assertTrue(page, page.contains("no &lt;help&gt; here"));
        assertTrue(page, page.contains("/webui/help/en/x"));

        // These groups use percent signs as template delimiters instead of StringTemplate's
        // default angle brackets.
        ST demhelp = new STGroupFile("com/branerix/gwtui/server/servlet/demhelp.stg", '%', '%').getInstanceOf("demhelp_page");
        demhelp.add("content", "<h1>Help</h1>");
        assertTrue(demhelp.render().contains("<body>\n<h1>Help</h1>\n</body>"));
        ST environments = new STGroupFile("com/branerix/gwtui/server/servlet/environments.stg", '%', '%')
                .getInstanceOf("environments_page");
        // The environments page template declares two attributes.
        assertEquals(2, environments.getAttributes().size());
    }
}
