/*
 * Checks BaseEntity's static formatting helpers on fixed inputs, and getRecordCount on a result
 * set from a live MariaDB server.
 */
package com.belrolio.encryption.entity.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

class BaseEntityTest {

	/**
	 * Two fields with fixed values give one predictable output for both JSON and field-list
	 * formatting.
	 */
	static class Foo {
		int a = 1;
		int b = 2;
	}

	@Test
	void formatsRecordsAsXml() {
		assertEquals("<user><id>1</id></user>", BaseEntity.FormatDatatoXml("user", new Object[] { "{\"id\":1}" }));
		// A single record puts its fields straight under the root tag, while two or more records
		// each get a data element; &, < and > are escaped, and an empty array yields an empty
		// string, not an empty root.
		assertEquals("<user><data><id>1</id></data><data><id>2</id></data></user>",
				BaseEntity.FormatDatatoXml("user", new Object[] { "{\"id\":1}", "{\"id\":2}" }));
		assertEquals("<user><name>a &amp; &lt;b&gt;</name></user>", BaseEntity.FormatDatatoXml("user", new Object[] { "{\"name\":\"a & <b>\"}" }));
		assertEquals("", BaseEntity.FormatDatatoXml("user", new Object[0]));
	}

	@Test
	void formatsObjectsAsJsonAndAsFieldList() {
		assertEquals("{\"a\":1,\"b\":2}", BaseEntity.JsonFormatString(new Foo()));
		assertEquals("Foo [ {a:1,b:2}", BaseEntity.DynamictoString(Foo.class, new Foo()));
	}

	@Test
	void countsRecordsAndRewinds() throws Exception {
		String url = "jdbc:mysql://" + System.getProperty("mariadb.address", "localhost:3306") + "/test";
		try (Connection connection = DriverManager.getConnection(url, "root", "");
				Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet rows = statement.executeQuery("SELECT 1 UNION SELECT 2");
			assertEquals(2, BaseEntity.getRecordCount(rows));
			// next returning the first row, value 1, shows the count left the cursor before the
			// first row.
			assertTrue(rows.next());
			assertEquals(1, rows.getInt(1));
			assertEquals(0, BaseEntity.getRecordCount(statement.executeQuery("SELECT 1 FROM DUAL WHERE 1 = 0")));
		}
	}
}
