package com.belrolio.encryption.service;

import com.belrolio.encryption.entity.Encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptService {

	/**
	 * Base64 text encrypted with AES/ECB/PKCS5Padding under the first 16 bytes of the SHA-256 of
	 * Encrypt.xxx; null for null input or for text that does not decode or decrypt.
	 */
	public static String decrypt(String strToDecrypt) {
		if (strToDecrypt == null) {
			return null;
		}
		try {
			byte[] key = MessageDigest.getInstance("SHA-256").digest(Encrypt.xxx.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(strToDecrypt)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
