/*
 * Checks PropertiesService against the working directory and a temporary folder. Missing default
 * files must be recreated and the prod datasource loaded, and an active dev profile must switch
 * the datasource to the dev file. findJarName, prod and dev are also checked on URL paths already
 * split on "/". The datasource properties are static and shared, so the tests clear them before
 * loading.
 */
package com.belrolio.encryption.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesServiceTest {

	/**
	 * The four files initApplicationProperties is expected to create in the working directory when
	 * they are absent.
	 */
	private static final String[] DEFAULTS = { "bootstrap.yml", "application.properties", "datasource-prod.properties", "log4j.properties" };

	@Test
	void copiesMissingDefaultsAndLoadsTheProdSettings() throws Exception {
		for (String name : DEFAULTS) {
			// Deleting the files and clearing the datasource first makes the test prove they are
			// recreated and reloaded, not left over from earlier runs.
			Files.deleteIfExists(Paths.get(name));
		}
		PropertiesService.getDataSourceProperties().clear();

		PropertiesService.initApplicationProperties();

		for (String name : DEFAULTS) {
			assertTrue(Files.exists(Paths.get(name)), name);
		}
		assertEquals("5", PropertiesService.getApplicationProperties().getProperty("spring.max.pool.size"));
		assertEquals("mysql", PropertiesService.getDataSourceProperties().getProperty("provider"));
		assertEquals("jdbc:mysql://localhost:3306/test", PropertiesService.getDataSourceProperties().getProperty("url"));
	}

	@Test
	void devProfileTakesTheDevDataSource(@TempDir Path folder) throws Exception {
		Files.writeString(folder.resolve("datasource-prod.properties"), "url=prod");
		Files.writeString(folder.resolve("datasource-dev.properties"), "url=dev");
		// The settings are loaded before the profile is overridden, so the later setProperty
		// changes loaded values instead of being overwritten by a load.
		PropertiesService.initApplicationProperties();
		PropertiesService.getApplicationProperties().setProperty("spring.profiles.active", "dev");
		PropertiesService.getDataSourceProperties().clear();

		// The folder holds both a prod and a dev file, and with the dev profile active the dev url
		// is the one kept.
		PropertiesService.loadDataSourceProperties(folder.toFile().listFiles());

		assertEquals("dev", PropertiesService.getDataSourceProperties().getProperty("url"));
	}

	@Test
	void findsTheJarNameAndTheInstallFolder() {
		// For a jar URL the segment "app.jar!" gives app.jar without the "!", and a class-folder
		// path with no jar gives an empty string.
		assertEquals("app.jar", PropertiesService.findJarName("jar:file:/opt/app/app.jar!/BOOT-INF/classes!/".split("/")));
		assertEquals("", PropertiesService.findJarName("file:/work/ws/proj/build/classes/".split("/")));
		// prod joins the segments after the scheme and before the jar, with no leading separator,
		// while dev keeps the leading separator and drops the last three segments:
		// /work/ws/proj/build/classes gives /work/ws/.
		assertEquals("opt" + File.separator + "app" + File.separator, PropertiesService.prod("file:/opt/app/app.jar!/BOOT-INF/classes!/".split("/")));
		assertEquals(File.separator + "work" + File.separator + "ws" + File.separator, PropertiesService.dev("/work/ws/proj/build/classes/".split("/")));
	}
}
