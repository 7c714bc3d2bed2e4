/*
 * Builds a fixed-shape text payload from a device identifier and the app name, pads it with random
 * characters, then encrypts and Base64-encodes it into a token. getPrimaryToken and
 * getSecondaryToken each call buildToken once and keep the result on the shared instance, so the
 * two slots hold separately randomized tokens.
 */
package com.lanbedex.billing;

import com.lanbedex.app.base.BaseApp;
import com.lanbedex.app.base.Platform;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.encryption.EncryptionException;
import com.lanbedex.util.Base642;
import com.lanbedex.util.Logger;

import java.util.Random;

public final class TokenEncryptor {
	private static TokenEncryptor instance = null;
	public static TokenEncryptor getInstance() {
		if (instance == null)
			instance = new TokenEncryptor();
		return instance;
	}
	private String primaryToken;
	private String secondaryToken;
	/**
	 * Each character is drawn uniformly from the Base642 alphabet; a zero or negative length
	 * appends nothing.
	 */
	private static final void appendRandomChars(int length, StringBuffer buffer, Random r) {
		char[] alphabet = Base642.getAlphabet();
		int alphaLen = alphabet.length;
		for (int a=0; a<length; a++) {
			int index = r.nextInt(alphaLen);
			buffer.append(alphabet[index]);
		}
	}
        /**
         * If the transform throws EncryptionException, callers get an empty string rather than an
         * exception.
         */
        private String encryptPayload(String content) {
		String result = "";
		try {
			// encrypt with the platform's cipher and Base64-encode the result
			byte[] buffer = PlatformRegistry.getPlatform().getStats().transform(1,
					1,
					1,
					"AES_KEY_16_BYTES".getBytes(),
					content.getBytes());
			result = new String(Base642.encode(buffer));
                } catch (EncryptionException e) {
			Logger.error("BillingUtil", e);
		}
                return result;
        }
	/**
	 * The first call fixes the token; later calls return it unchanged and ignore their argument.
	 */
	public final String getPrimaryToken(String id2Token) {
		if (primaryToken == null) {
			primaryToken = buildToken(id2Token);
		}
		return primaryToken;
	}
	public final String getSecondaryToken(String id2Token) {
		if (secondaryToken == null) {
			secondaryToken = buildToken(id2Token);
		}
		return secondaryToken;
	}
	public final String buildToken(String id2Str) {
		Platform platform = PlatformRegistry.getPlatform();
		String id2 = (id2Str != null)
		? id2Str
		: platform.getDeviceId2();
		int id2len = (id2 != null)
		? id2.length()
		: 0;
		// Layout: two-digit length, the identifier, random filler up to 100 characters, then the
		// app name padded with random characters to 28. A 15-character id with the 14-character
		// default name gives "15" + id + 83 random + name + 14 random = 128 characters.
		int total = 100;
		StringBuffer payload = new StringBuffer();
		// With no identifier the prefix is 00, while StringBuffer.append writes the text null in
		// its place.
		if (id2len < 10)
			payload.append('0');
		payload.append(id2len);
		payload.append(id2);
		int randomLen = total - id2len - 2;
		String appName = "SampleMediaApp";
		BaseApp app = BaseApp.getInstance();
		if (app != null)
		appName = app.getAppName();

		// An app name of 28 characters or more makes this zero or negative, so no padding follows
		// it.
		int remainingLen = 28 - appName.length();
		Random r = new Random();
		appendRandomChars(randomLen, payload, r);
		payload.append(appName);
		
		appendRandomChars(remainingLen, payload,r);
		return encryptPayload(payload.toString());
	}
}
