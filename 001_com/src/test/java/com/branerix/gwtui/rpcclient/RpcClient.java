package com.branerix.gwtui.rpcclient;

import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.impl.SerializabilityUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * A GWT RPC client for the tests, calling the LN UI's RPC services as the browser does: it logs on first
 * (GET /servlet/login with the user's credentials, which gives the session cookie and starts the application of
 * the applicationId it chose), then posts requests in GWT's RPC text format with the serialization policy's strong
 * name to the services under /gwtui/ and reads the //OK or //EX response back. A //EX response is thrown as the
 * exception the server threw (for example ServerRPCException); another answer as RpcFailure.
 */
public class RpcClient
{
    /** An answer that is no RPC response (HTTP status and body). */
    public static class RpcFailure extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        private final int m_status;

        RpcFailure(int a_status, String a_body)
        {
            super("HTTP " + a_status + ": " + a_body);
            m_status = a_status;
        }

        public int getStatus()
        {
            return m_status;
        }
    }

    /** An HTTP answer. */
    public static class Response
    {
        public final int status;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Response(int a_status, byte[] a_body, Map<String, List<String>> a_headers)
        {
            status = a_status;
            body = a_body;
            headers = a_headers;
        }

        public String text()
        {
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private final String m_base;
    private final String m_moduleBase;
    private final String m_strongName;
    private final SerializationPolicy m_policy;
    /**
     * Cookies are kept by name in arrival order. A later Set-Cookie with the same name replaces
     * the earlier value.
     */
    private final Map<String, String> m_cookies = new LinkedHashMap<>();
    private String m_applicationId;

    /**
     * @param a_base the web application's URL (e.g. http://127.0.0.1:8080/webui)
     * @param a_strongName the strong name of the client's permutation: the war serves its serialization policy as
     *        gwtui/STRONGNAME.gwt.rpc, which the client reads too
     */
    public RpcClient(String a_base, String a_strongName) throws IOException
    {
        m_base = a_base;
        // The trailing slash matters: service paths resolve against this base, and requests send
        // the same string in the body and in X-GWT-Module-Base.
        m_moduleBase = a_base + "/gwtui/";
        m_strongName = a_strongName;
        // The policy is fetched before any logon, without a cookie. Any status other than 200
        // fails construction.
        Response policy = get("/gwtui/" + a_strongName + ".gwt.rpc");
        if (policy.status != 200)
        {
            throw new IOException("No serialization policy " + a_strongName + ": HTTP " + policy.status);
        }
        try
        {
            // Policy classes missing from the classpath are collected into the throwaway list
            // instead of failing the load.
            m_policy = SerializationPolicyLoader.loadFromStream(new ByteArrayInputStream(policy.body), new ArrayList<ClassNotFoundException>());
        }
        catch (java.text.ParseException e)
        {
            throw new IOException("Serialization policy not readable: " + e.getMessage(), e);
        }
    }

    /** @return the strong name of the serialization policy in the web application's sources (src/main/webapp/gwtui) */
    public static String strongName()
    {
        // The path is relative to the working directory. A missing directory, no policy or several
        // policies all throw IllegalStateException.
        File[] files = new File("src/main/webapp/gwtui").listFiles((dir, name) -> name.endsWith(".gwt.rpc"));
        if (files == null || files.length != 1)
        {
            throw new IllegalStateException("No single serialization policy in src/main/webapp/gwtui");
        }
        return files[0].getName().replace(".gwt.rpc", "");
    }

    /**
     * Logs on with the user's credentials (BACKEND authentication) to the environment and starts the application.
     *
     * @return the host page
     */
    public Response logOn(String a_environment, String a_applicationId, String a_user, String a_password) throws IOException
    {
        m_applicationId = a_applicationId;
        // The Basic credentials are UTF-8 "user:password" in Base64; for example "a:b" becomes
        // "YTpi".
        String basic = Base64.getEncoder().encodeToString((a_user + ":" + a_password).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Basic " + basic);
        // The environment and applicationId go into the query as they are, so they must already be
        // URL-safe.
        return http("GET", "/servlet/login?startupArgument=" + a_environment + "&applicationId=" + a_applicationId, headers, null);
    }

    /**
     * Logs on with the user's credentials to the user settings portal (/servlet/settings) and starts it.
     *
     * @return the host page
     */
    public Response logOnSettings(String a_applicationId, String a_user, String a_password) throws IOException
    {
        m_applicationId = a_applicationId;
        String basic = Base64.getEncoder().encodeToString((a_user + ":" + a_password).getBytes(StandardCharsets.UTF_8));
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Basic " + basic);
        return http("GET", "/servlet/settings?applicationId=" + a_applicationId, headers, null);
    }

    /**
     * Logs on to the admin console (HTTP Digest with the admin password, realm "LN UI Administration") and starts it.
     *
     * @return the host page (status 401 when the password is refused)
     */
    public Response logOnAdmin(String a_applicationId, String a_password) throws IOException
    {
        m_applicationId = a_applicationId;
        String path = "/servlet/admin?applicationId=" + a_applicationId;
        // This unauthenticated request returns the challenge. A response without a
        // WWW-Authenticate header throws NullPointerException here.
        String challenge = get(path).headers.get("WWW-Authenticate").get(0);
        java.util.regex.Matcher nonce = java.util.regex.Pattern.compile("nonce=\"([^\"]*)\"").matcher(challenge);
        java.util.regex.Matcher opaque = java.util.regex.Pattern.compile("opaque=\"([^\"]*)\"").matcher(challenge);
        if (!nonce.find() || !opaque.find())
        {
            throw new IOException("No Digest challenge: " + challenge);
        }
        String realm = "LN UI Administration";
        String uri = URI.create(m_base).getPath() + path;
        // HA1 is MD5 of user:realm:password, with the user fixed to admin.
        String ha1 = org.apache.commons.codec.digest.DigestUtils.md5Hex("admin:" + realm + ":" + a_password);
        String ha2 = org.apache.commons.codec.digest.DigestUtils.md5Hex("GET:" + uri);
        // With qop=auth the response is MD5 of HA1:nonce:nc:cnonce:qop:HA2. nc and cnonce are
        // fixed, so every logon fetches a fresh nonce first.
        String response = org.apache.commons.codec.digest.DigestUtils.md5Hex(ha1 + ":" + nonce.group(1) + ":00000001:c0ffee:auth:" + ha2);
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Authorization", "Digest username=\"admin\", realm=\"" + realm + "\", nonce=\"" + nonce.group(1) + "\", uri=\""
            + uri + "\", qop=auth, nc=00000001, cnonce=\"c0ffee\", response=\"" + response + "\", opaque=\"" + opaque.group(1) + "\"");
        return http("GET", path, headers, null);
    }

    public String getApplicationId()
    {
        return m_applicationId;
    }

    /** @return the RPC service of the interface, at its @RemoteServiceRelativePath under the module base /gwtui/ */
    @SuppressWarnings("unchecked")
    public <T> T service(Class<T> a_interface)
    {
        String path = a_interface.getAnnotation(RemoteServiceRelativePath.class).value();
        // A relative path such as "x" gives .../gwtui/x. A path starting with '/' would replace
        // the web application's path instead.
        String url = URI.create(m_moduleBase).resolve(path).toString();
        return (T) Proxy.newProxyInstance(a_interface.getClassLoader(), new Class<?>[] { a_interface },
            (proxy, method, args) -> call(url, a_interface, method, args == null ? new Object[0] : args));
    }

    private Object call(String a_url, Class<?> a_interface, Method a_method, Object[] a_args) throws Throwable
    {
        RequestWriter writer = new RequestWriter(m_policy);
        // The server reads in this order: module base, strong name, interface, method, parameter
        // count, parameter type names, then the arguments.
        writer.writeString(m_moduleBase);
        writer.writeString(m_strongName);
        writer.writeString(a_interface.getName());
        writer.writeString(a_method.getName());
        Class<?>[] types = a_method.getParameterTypes();
        writer.writeInt(types.length);
        for (Class<?> type : types)
        {
            // The declared parameter types, not the runtime types, pick the server's method
            // overload.
            writer.writeString(SerializabilityUtil.getSerializedTypeName(type));
        }
        for (int i = 0; i < types.length; i++)
        {
            writer.writeValue(a_args[i], types[i]);
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "text/x-gwt-rpc; charset=utf-8");
        headers.put("X-GWT-Permutation", m_strongName);
        headers.put("X-GWT-Module-Base", m_moduleBase);
        // http prepends m_base again, so only the part after it is passed. This relies on the
        // service URL starting with m_base.
        Response response = http("POST", a_url.substring(m_base.length()), headers, writer.toString().getBytes(StandardCharsets.UTF_8));
        String body = response.text();
        // Only a 200 that starts with //OK or //EX is treated as an RPC answer. Anything else,
        // such as a login page or an error status, becomes RpcFailure.
        if (response.status != 200 || !(body.startsWith("//OK") || body.startsWith("//EX")))
        {
            throw new RpcFailure(response.status, body);
        }
        // Both prefixes are four characters long.
        ResponseReader reader = new ResponseReader(m_policy, body.substring(4));
        if (body.startsWith("//EX"))
        {
            Object thrown = reader.readObject();
            // An //EX payload that is not a Throwable is reported as SerializationException.
            throw thrown instanceof Throwable ? (Throwable) thrown : new SerializationException("//EX without exception: " + body);
        }
        // A void method returns null. A primitive result comes back boxed and is unboxed by the
        // proxy.
        return a_method.getReturnType() == void.class ? null : reader.readValue(a_method.getReturnType());
    }

    /** A GET of a path of the web application with the session cookie. */
    public Response get(String a_path) throws IOException
    {
        return http("GET", a_path, new LinkedHashMap<String, String>(), null);
    }

    /** A POST of a body to a path of the web application with the session cookie. */
    public Response post(String a_path, String a_contentType, byte[] a_body) throws IOException
    {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", a_contentType);
        return http("POST", a_path, headers, a_body);
    }

    private Response http(String a_method, String a_path, Map<String, String> a_headers, byte[] a_body) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(m_base + a_path).openConnection();
        // Redirects are not followed, so callers see the logon response's own status and cookies.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(a_method);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0 Safari/537.36");
        // Asking for identity keeps the body uncompressed, because it is read as raw bytes.
        connection.setRequestProperty("Accept-Encoding", "identity");
        if (!m_cookies.isEmpty())
        {
            // All stored cookies are sent together in a single Cookie header.
            connection.setRequestProperty("Cookie", String.join("; ", m_cookies.values()));
        }
        for (Map.Entry<String, String> header : a_headers.entrySet())
        {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (a_body != null)
        {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(a_body);
            }
        }
        // This call sends the request, so the Set-Cookie headers can only be read after it.
        int status = connection.getResponseCode();
        List<String> cookies = connection.getHeaderFields().get("Set-Cookie");
        if (cookies != null)
        {
            for (String cookie : cookies)
            {
                // Only name=value is kept; attributes such as Path are dropped.
                String pair = cookie.split(";")[0];
                m_cookies.put(pair.substring(0, pair.indexOf('=')), pair);
            }
        }
        // Statuses of 400 and above are read from the error stream, which may be null; that gives
        // an empty body.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream())
        {
            return new Response(status, in == null ? new byte[0] : IOUtils.toByteArray(in), connection.getHeaderFields());
        }
    }
}
