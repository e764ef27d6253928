/*
 * Checks that PatcherService.patcherValidity refuses badly formed or out-of-range licence strings,
 * and that EncryptService.decrypt reverses the local encrypt. Licence cases are built with
 * encrypt, which derives the key the same way decrypt does, so they pass through the same cipher
 * as real licence values.
 */
package com.belrolio.encryption.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belrolio.encryption.entity.Encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Only values the licence check must refuse are made here.
 */
class PatcherServiceTest {

	/**
	 * Takes the first 16 bytes of the SHA-256 of Encrypt.xxx as an AES-128 key, encrypts under ECB
	 * with PKCS5 padding and Base64-encodes the result, the exact inverse of decrypt.
	 */
	private static String encrypt(String text) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(Encrypt.xxx.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void refusesInvalidLicences() throws Exception {
		LocalDate today = LocalDate.now();
		// Plain Base64 text that is not ciphertext under the key is refused.
		assertFalse(PatcherService.patcherValidity(Base64.getEncoder().encodeToString("not encrypted".getBytes())));
		// The refused cases are yesterday's date followed by an extra third field, a date four
		// months back, and tomorrow's date.
		assertFalse(PatcherService.patcherValidity(encrypt(today.minusDays(1) + "|trial|extra")));
		assertFalse(PatcherService.patcherValidity(encrypt(today.minusMonths(4) + "|trial")));
		assertFalse(PatcherService.patcherValidity(encrypt(today.plusDays(1) + "|trial")));
		// day 00 would roll back to last month's end if parsed leniently
		assertFalse(PatcherService.patcherValidity(encrypt(String.format("%d-%02d-00|trial", today.getYear(), today.getMonthValue()))));
	}

	@Test
	void decryptsWhatTheKeyRuleEncrypts() throws Exception {
		// The text survives a round trip, a null input gives null, and input that fails Base64
		// decoding is caught and gives null.
		assertEquals("some text", EncryptService.decrypt(encrypt("some text")));
		assertNull(EncryptService.decrypt(null));
		assertNull(EncryptService.decrypt("not base64 !"));
	}
}
