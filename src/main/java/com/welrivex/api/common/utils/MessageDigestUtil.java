/*
 * Hashes a string's UTF-8 bytes with SHA-256 and Base64-encodes the 32-byte digest, either
 * URL-safe without padding or with the standard alphabet. Any failure, runtime or checked, is
 * logged and rethrown as PASSWORD_ENCODING_ERROR with the cause attached.
 */
package com.welrivex.api.common.utils;

import com.welrivex.api.common.exception.EcmApiError;
import com.welrivex.api.common.exception.EcmApiException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageDigestUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(MessageDigestUtil.class);
	
	public static String getSHA256AndBase64URLSafeEncode(String value) {
		
		String result = null;
		
		// Null or empty input returns null instead of a hash.
		if(value == null || value.isEmpty()) {
			return null;
		}
		
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			// The URL-safe alphabet uses - and _ in place of + and / and drops padding, so the
			// 32-byte digest becomes 43 characters.
			result = Base64.encodeBase64URLSafeString(messageDigest.digest(value.getBytes("UTF-8")));
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		}
		

		return result;
		
	}
	
	public static String getSHA256AndBase64Encode(String value) {
		
		String result = null;
		// No null check here: a null value fails in getBytes and surfaces as
		// PASSWORD_ENCODING_ERROR, while an empty string is hashed normally.
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			result = Base64.encodeBase64String(messageDigest.digest(value.getBytes("UTF-8")));
		} catch (RuntimeException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		} catch (NoSuchAlgorithmException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new EcmApiException(EcmApiError.PASSWORD_ENCODING_ERROR, e);
		}
		

		return result;
		
	}
}
