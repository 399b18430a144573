/*
 * Builds the environment selection page as an HTML table, one row per configured environment in
 * configured order. Each row has a login link, host, bse, logical id, a standalone link and a
 * user-settings link. The login page is fslogin when the environment's activation is secure, and
 * login otherwise. A gwt.codesvr request parameter is carried into every link. The table and a
 * localized title are rendered through the environments_page template, with cache headers set.
 */
package com.branerix.gwtui.server.servlet;

import com.branerix.gwtui.server.LabelResolver;
import com.branerix.gwtui.server.admin.session.Activation;
import com.branerix.gwtui.server.config.ConfigManager;
import com.branerix.gwtui.server.config.ContextListener;
import com.branerix.gwtui.server.config.Environment;
import com.branerix.gwtui.server.config.LogicalId;
import com.branerix.gwtui.server.config.LogicalIdAccessor;
import com.branerix.gwtui.server.config.WebuiProperties;
import com.branerix.gwtui.server.login.Utils;
import com.branerix.gwtui.server.util.HttpUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Logger;
import org.owasp.esapi.errors.EncodingException;
import org.stringtemplate.v4.AutoIndentWriter;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.StringRenderer;

public class EnvironmentsServlet
    extends HttpServlet {

    private static final Logger LOG =
            ESAPI.getLogger(EnvironmentsServlet.class);

    private static final String TEMPLATES =
        "com/branerix/gwtui/server/servlet/environments.stg";
    private static final char DELIMITER = '%';

    @Override
    public void doGet(HttpServletRequest a_request, HttpServletResponse a_response)
            throws IOException {
        LOG.debug(Logger.EVENT_SUCCESS, "doGet()");
        // 1. build html
        LabelResolver labelResolver =
                LabelResolver.getInstance(Utils.getLocaleLanguage(a_request));
        StringBuilder content = new StringBuilder();
        // iterate environments in configured order
        ConfigManager configManager = ContextListener.getConfigManager(getServletContext());
        WebuiProperties properties = configManager.getProperties();
        List<Environment> environments = properties.getOrderedEnvironments();
        LogicalIdAccessor lidAccessor = properties.getLogicalIdAccessor();
        final List<LogicalId> logicalIdList = lidAccessor.getAll();
        final String userSettings = labelResolver.getText("muigwt100");
        final String standAlone = labelResolver.getText("label.standalone");
        content.append("<table cellspacing='0' cellpadding='4'><tr><th>")
            .append(labelResolver.getText("label.envname"))
            .append("</th><th>")
            .append(labelResolver.getText("label.hostname"))
            .append("</th><th>")
            .append(labelResolver.getText("label.bse"))
            .append("</th><th>")
            .append(labelResolver.getText("label.lid"))
            .append("</th><th>")
            .append(standAlone)
            .append("</th><th>")
            .append(userSettings)
            .append("</th></tr>");

        // preserve codesvr URL parameter
        String codesrv = a_request.getParameter("gwt.codesvr");
        String parameters = "";
        if (!StringUtils.isEmpty(codesrv)) {
            try {
                // For example, a value of "a b" becomes "&gwt.codesvr=a+b". If encoding fails, the
                // parameter is left out of every link.
                parameters = "&gwt.codesvr="
                                +ESAPI.encoder().encodeForURL(codesrv);
            } catch (EncodingException e) {/* don't add codesrv */}
        }

        for (Environment environment : environments) {
            content.append("\n<tr>");
            final String login = Activation.valueOf(environment.getActivation())
                                           .isSecure() ?
                                 "fslogin" :
                                 "login";
            // These values are HTML-encoded for display text. Link parameters are URL-encoded
            // separately with UTF-8, which turns a quote into %27, so an environment name cannot
            // end the single-quoted href.
            final String envName = HttpUtil.encodeHtmlEntity(environment.getName());
            final String hostName = HttpUtil.encodeHtmlEntity(environment.getHost());
            final String bse = HttpUtil.encodeHtmlEntity(environment.getBse());
            // gwt.codesvr is appended after the startupArgument value
            content.append("<td><a href='")
                .append(login)
                .append("?")
                .append("startupArgument")
                .append("=")
                .append(URLEncoder.encode(environment.getName(), "UTF-8"))
                .append(parameters)
                .append("'>")
                .append(envName)
                .append("</a>")
                .append("</td>");
            content.append("<td>")
                .append(hostName)
                .append("</td>");
            content.append("<td>")
                .append(bse)
                .append("</td>");
            // Looks up the logical id by the HTML-encoded name and writes an empty cell when none
            // matches.
            content.append("<td>")
                .append(getLogicalId(envName, logicalIdList))
                .append("</td>");
            content.append("<td><a href='standalone?")
                .append("startupArgument")
                .append("=")
                .append(URLEncoder.encode(environment.getName(), "UTF-8"))
                .append(parameters)
                .append("'>")
                .append(standAlone)
                .append("</a>")
                .append("</td>");
            // Opens the same login page with the settings flag and a fixed startup session for
            // this environment.
            content.append("<td><a href='")
                .append(login)
                .append("?")
                .append("settings")
                .append("=true&")
                .append("startupSession")
                .append("=")
                .append("uigwt0102m000")
                .append("&")
                .append("startupArgument")
                .append("=")
                .append(URLEncoder.encode(environment.getName(), "UTF-8"))
                .append(parameters)
                .append("'>")
                .append(userSettings)
                .append("</a>")
                .append("</td>");
            content.append("</tr>");
        }
        content.append("</table>");

        // 2. render html
        STGroupFile group =
            new STGroupFile(TEMPLATES, DELIMITER, DELIMITER);
        group.registerRenderer(String.class, new StringRenderer());
        ST template = group.getInstanceOf("environments_page");
        template.add("content", content.toString());
        template.add("title", labelResolver.getText("uigwt0101m000"));

        HttpUtil.setCacheHeaders(a_response);
        // The charset has to be set before getWriter is called, so the writer encodes the page as
        // UTF-8.
        a_response.setContentType("text/html; charset=utf-8");
        template.write(new AutoIndentWriter(a_response.getWriter()));
    }

    /**
     * Returns the name of the first logical id whose environment equals envName, or an empty
     * string if none matches.
     */
    private String getLogicalId(String envName, List<LogicalId> logicalIdList) {
        for (LogicalId id : logicalIdList) {
            if (envName.equals(id.getEnvironment())) {
                return id.getName();
            }
        }
        return "";
    }

}
