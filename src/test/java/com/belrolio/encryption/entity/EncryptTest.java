package com.belrolio.encryption.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrolio.encryption.service.PropertiesService;

import org.junit.jupiter.api.Test;

/**
 * The only construction of a BaseEntity in the test JVM: the licence check's first call only
 * registers the process, a second one would end the JVM.
 */
class EncryptTest {

	@Test
	void constructionLoadsTheSettingsAndReturns() {
		new Encrypt();
		assertEquals("5", PropertiesService.getApplicationProperties().getProperty("spring.max.pool.size"));
	}
}
