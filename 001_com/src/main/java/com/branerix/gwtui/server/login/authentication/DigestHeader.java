package com.branerix.gwtui.server.login.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

/**
 * An HTTP digest authentication header (RFC 7616, MD5, qop "auth"): the challenge the server sends in
 * WWW-Authenticate (kept in the SessionState until the client answers it) or the client's answer in Authorization.
 */
public final class DigestHeader {

	private static final String DIGEST = "Digest ";
	private static final Pattern PARAMETER = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, String> m_parameters = new LinkedHashMap<String, String>();

	private DigestHeader() {
	}

	/** @return a new challenge of the realm with a fresh nonce and opaque value */
	public static DigestHeader createChallenge(String a_realm) {
		DigestHeader challenge = new DigestHeader();
		challenge.m_parameters.put("realm", a_realm);
		challenge.m_parameters.put("qop", "auth");
		challenge.m_parameters.put("nonce", randomHex());
		challenge.m_parameters.put("opaque", randomHex());
		return challenge;
	}

	/** @return the client's answer of an Authorization header, null when it is not a Digest one */
	public static DigestHeader parse(String a_authorization) {
		if (a_authorization == null || !a_authorization.regionMatches(true, 0, DIGEST, 0, DIGEST.length())) {
			return null;
		}
		DigestHeader header = new DigestHeader();
		Matcher matcher = PARAMETER.matcher(a_authorization.substring(DIGEST.length()));
		while (matcher.find()) {
			header.m_parameters.put(matcher.group(1).toLowerCase(), matcher.group(2) != null ? matcher.group(2) : matcher.group(3));
		}
		return header;
	}

	public String get(String a_name) {
		return m_parameters.get(a_name);
	}

	/** @return the value of WWW-Authenticate for this challenge */
	public String toChallenge() {
		return DIGEST + "realm=\"" + get("realm") + "\", qop=\"auth\", nonce=\"" + get("nonce") + "\", opaque=\""
				+ get("opaque") + "\", algorithm=MD5";
	}

	/**
	 * Checks this answer against the challenge the server sent: same realm, nonce and opaque value, and the
	 * response digest computed with the password.
	 */
	public boolean answers(DigestHeader a_challenge, String a_method, String a_password) {
		if (a_challenge == null || !a_challenge.get("nonce").equals(get("nonce"))
				|| !a_challenge.get("realm").equals(get("realm")) || !a_challenge.get("opaque").equals(get("opaque"))
				|| get("username") == null || get("uri") == null || get("response") == null) {
			return false;
		}
		String ha1 = md5(get("username") + ":" + get("realm") + ":" + a_password);
		String ha2 = md5(a_method + ":" + get("uri"));
		String expected = "auth".equals(get("qop"))
				? md5(ha1 + ":" + get("nonce") + ":" + get("nc") + ":" + get("cnonce") + ":auth:" + ha2)
				: md5(ha1 + ":" + get("nonce") + ":" + ha2);
		return MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
				get("response").toLowerCase().getBytes(StandardCharsets.US_ASCII));
	}

	static String md5(String a_text) {
		try {
			return Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(a_text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomHex() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		return Hex.encodeHexString(bytes);
	}
}
