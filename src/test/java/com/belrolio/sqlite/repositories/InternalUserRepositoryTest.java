/*
 * Runs the repository against the configured SQLite database instead of a substituted embedded
 * one, because Replace.NONE keeps the real datasource. Existing rows are possible, so the count is
 * checked relative to the start. The test saves two users, checks their generated ids and the
 * count, then finds one by id and deletes the other.
 */
package com.belrolio.sqlite.repositories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrolio.sqlite.models.InternalUser;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

/**
 * A JPA context on the SQLite settings of application.properties that enables only the repository.
 */
@DataJpaTest
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
class InternalUserRepositoryTest {

	@SpringBootConfiguration
	@EnableJpaRepositories(basePackageClasses = InternalUserRepository.class)
	@EntityScan(basePackageClasses = InternalUser.class)
	static class RepositoryOnly {
	}

	@Autowired
	private InternalUserRepository repository;

	@Test
	void savesCountsFindsAndDeletesUsers() {
		// Counting before saving allows for users already in the database.
		long before = repository.count();
		InternalUser first = repository.save(new InternalUser());
		InternalUser second = repository.save(new InternalUser());
		assertNotNull(first.getId());
		// IDENTITY generation gives the second saved user a different id from the first.
		assertNotEquals(first.getId(), second.getId());
		assertEquals(before + 2, repository.count());
		assertTrue(repository.findById(second.getId()).isPresent());

		repository.delete(first);
		// After delete, looking up the same id finds nothing.
		assertTrue(repository.findById(first.getId()).isEmpty());
	}
}
