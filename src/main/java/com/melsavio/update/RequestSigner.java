/*
 * Computes a Base64 HMAC-SHA256 signature. Keys are sorted and concatenated as key then value,
 * with no separators, and the data bytes are appended when non-empty. For example, a map holding
 * only timestamp t signs "timestamp", then t, then the body. The secret is taken as UTF-8 bytes.
 */
package com.melsavio.update;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RequestSigner {
	public static String sign(Map params, String secret, byte[] data)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException {
		List keys = new ArrayList(params.keySet());
		// Sorting makes the result independent of map order. Keys and values are cast to String,
		// so any other type throws.
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (Object key : keys) {
			sb.append((String) key).append((String) params.get(key));
		}

		byte[] paramBytes = sb.toString().getBytes("UTF-8");
		byte[] dst = paramBytes;
		if ((data != null) && (data.length > 0)) {
			dst = new byte[paramBytes.length + data.length];

			System.arraycopy(paramBytes, 0, dst, 0, paramBytes.length);
			System.arraycopy(data, 0, dst, paramBytes.length, data.length);
		}

		Mac mac = Mac.getInstance("HmacSHA256");
		SecretKeySpec secretKeySpec = new SecretKeySpec(
				secret.getBytes("UTF-8"), "HmacSHA256");
		mac.init(secretKeySpec);

		// NO_WRAP: the signature has no line breaks.
		return Base64.encodeToString(mac.doFinal(dst), Base64.NO_WRAP);
	}
}
