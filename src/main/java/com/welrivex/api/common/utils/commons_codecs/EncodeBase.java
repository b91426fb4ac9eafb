package com.welrivex.api.common.utils.commons_codecs;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 forms used by MessageDigestUtil, handed on to commons-codec.
 */
public class EncodeBase {

	/**
	 * URL-safe alphabet ('-' and '_'), no padding, no line breaks.
	 */
	public static String encodeBase64URLSafeString(byte[] binaryData) {
		return Base64.encodeBase64URLSafeString(binaryData);
	}

	/**
	 * Standard alphabet with padding, no line breaks.
	 */
	public static String encodeBase64String(byte[] binaryData) {
		return Base64.encodeBase64String(binaryData);
	}
}
