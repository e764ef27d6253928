/*
 * Spring Boot calls run once the context has started, and main closes the context when run
 * returns, so the program ends after one pass. Within run, users are saved through the repository
 * and read back to show both formatting helpers. PropertiesService then loads the settings whose
 * datasource values open the pool, and the pool gives one borrow, query and release before it is
 * shut down. The Encrypt object is built only after all the database work.
 */
package com.belrolio.example;

import com.belrolio.connectionpool.service.ConnectionPoolService;
import com.belrolio.encryption.entity.Encrypt;
import com.belrolio.encryption.entity.base.BaseEntity;
import com.belrolio.encryption.service.PropertiesService;
import com.belrolio.sqlite.models.InternalUser;
import com.belrolio.sqlite.repositories.InternalUserRepository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * A caller's Spring Boot application: saves and prints internal users, opens a pool from the
 * datasource settings, constructs one Encrypt (the licence check's first call), then ends.
 */
@SpringBootApplication
@EnableJpaRepositories(basePackageClasses = InternalUserRepository.class)
@EntityScan(basePackageClasses = InternalUser.class)
public class ExampleApplication implements CommandLineRunner {

	/**
	 * Spring injects this because the annotations enable repositories and entities in the packages
	 * of InternalUserRepository and InternalUser.
	 */
	@Autowired
	private InternalUserRepository repository;

	public static void main(String[] args) {
		// Closing the context once run has finished lets the process exit instead of staying up.
		SpringApplication.run(ExampleApplication.class, args).close();
	}

	@Override
	public void run(String... args) throws Exception {
		// IDENTITY generation fills each id on save, so the returned ids can be read back with
		// findAllById.
		Long first = repository.save(new InternalUser()).getId();
		Long second = repository.save(new InternalUser()).getId();
		List<String> users = new ArrayList<>();
		for (InternalUser user : repository.findAllById(List.of(first, second))) {
			users.add(BaseEntity.JsonFormatString(user));
		}
		System.out.println("Users as JSON: " + users);
		// Each JSON string becomes one record, so two users are each wrapped in a data element
		// under the users root.
		System.out.println("Users as XML: " + BaseEntity.FormatDatatoXml("users", users.toArray()));

		// This must come before getDataSourceProperties, whose provider, url, username and
		// password feed the pool.
		PropertiesService.initApplicationProperties();
		Properties dataSource = PropertiesService.getDataSourceProperties();
		ConnectionPoolService.createConnectionPool("example", dataSource.getProperty("provider"), dataSource.getProperty("url"),
				dataSource.getProperty("username"), dataSource.getProperty("password"), "localhost");
		Connection connection = ConnectionPoolService.getConnection("example");
		// Scroll-insensitive because getRecordCount moves the cursor and rewinds it.
		try (Statement statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
			ResultSet schemas = statement.executeQuery("SELECT schema_name FROM information_schema.schemata");
			System.out.println("Record count: " + BaseEntity.getRecordCount(schemas));
		}
		// The connection is released before shutdown so it is back in the pool when shutdown
		// closes it.
		ConnectionPoolService.releaseConnection("example", connection);
		ConnectionPoolService.shutdownConnection("example");

		Encrypt encrypt = new Encrypt();
		// DynamictoString takes the class object as its first argument and prints the fields of
		// encrypt.
		System.out.println(BaseEntity.DynamictoString(Encrypt.class, encrypt));
	}
}
