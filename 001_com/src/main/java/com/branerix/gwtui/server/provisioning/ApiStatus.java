package com.branerix.gwtui.server.provisioning;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * The outcome of checking or handling an API request: OK, or an HTTP error code with a message.
 * A new status is OK; the setters return the status itself.
 */
public class ApiStatus
{
	private int m_errorCode = HttpServletResponse.SC_OK;
	private String m_message = "";

	public boolean isOk()
	{
		return m_errorCode == HttpServletResponse.SC_OK;
	}

	/** @return the HTTP status code, 200 when OK */
	public int getErrorCode()
	{
		return m_errorCode;
	}

	public String getMessage()
	{
		return m_message;
	}

	public ApiStatus ok()
	{
		return set(HttpServletResponse.SC_OK, "");
	}

	public ApiStatus badRequest(String message)
	{
		return set(HttpServletResponse.SC_BAD_REQUEST, message);
	}

	public ApiStatus unauthorized(String message)
	{
		return set(HttpServletResponse.SC_UNAUTHORIZED, message);
	}

	public ApiStatus forbidden(String message)
	{
		return set(HttpServletResponse.SC_FORBIDDEN, message);
	}

	public ApiStatus error(String message)
	{
		return set(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
	}

	/**
	 * Writes the status as the API's error body: { "code": 401, "message": "..." }
	 */
	public void printJson(PrintWriter writer)
	{
		// escape the message so it stays a valid JSON string
		String message = m_message == null ? "" : m_message.replace("\\", "\\\\").replace("\"", "\\\"");
		writer.print(String.format("{ \"code\": %d, \"message\": \"%s\" }", m_errorCode, message));
		writer.flush();
	}

	private ApiStatus set(int errorCode, String message)
	{
		m_errorCode = errorCode;
		m_message = message;
		return this;
	}

	@Override
	public String toString()
	{
		return "ApiStatus[" + m_errorCode + (isOk() ? "" : " " + m_message) + "]";
	}
}
