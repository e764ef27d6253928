/*
 * Runs ConnectionPoolService against live MariaDB and PostgreSQL servers and watches how
 * connections move between a pool's idle list (getConnection) and its borrowed list
 * (getUsedconnection). Each parameterized test builds its pool through create under a name that
 * includes the provider, so the two runs of one test never share a pool. loadSettings loads the
 * application settings once, before any test creates a pool. The tests that reach a server shut
 * their pool down at the end, and the shutdown test also deletes its pool's name.
 */
package com.belrolio.connectionpool.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrolio.connectionpool.base.ConnectionPool;
import com.belrolio.encryption.service.PropertiesService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Pools on the machine's MariaDB and PostgreSQL; -Dmariadb.address and -Dpostgres.address point
 * elsewhere.
 */
class ConnectionPoolServiceTest {

	/**
	 * Both URLs name a database called test on the chosen server, so that database must already
	 * exist.
	 */
	private static final String MARIADB = "jdbc:mysql://" + System.getProperty("mariadb.address", "localhost:3306") + "/test";
	private static final String POSTGRES = "jdbc:postgresql://" + System.getProperty("postgres.address", "localhost:5432") + "/test";

	@BeforeAll
	static void loadSettings() {
		PropertiesService.initApplicationProperties();
	}

	/**
	 * Any provider word other than "mysql" gets the PostgreSQL URL and the postgres user, and the
	 * password is always empty. The pool is fetched back by name so tests can read its lists
	 * directly.
	 */
	private static ConnectionPool create(String name, String provider) {
		String url = provider.equals("mysql") ? MARIADB : POSTGRES;
		String user = provider.equals("mysql") ? "root" : "postgres";
		ConnectionPoolService.createConnectionPool(name, provider, url, user, "", "localhost");
		return ConnectionPoolService.getConnectionPool(name);
	}

	@ParameterizedTest
	@CsvSource({ "mysql", "postgres" })
	void borrowsAnInitialConnectionRunsAQueryAndTakesItBack(String provider) throws Exception {
		String name = "borrow " + provider;
		ConnectionPool pool = create(name, provider);
		// A new pool already holds exactly getInitSize idle connections, and the first must answer
		// isValid within 2 seconds.
		assertEquals(pool.getInitSize(), pool.getConnection().size());
		assertTrue(pool.getConnection().get(0).isValid(2));

		Connection connection = ConnectionPoolService.getConnection(name);
		try (ResultSet rs = connection.createStatement().executeQuery("SELECT 1")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
		// Borrowing moves the connection onto the used list, and since only one is borrowed, that
		// list is exactly this connection.
		assertEquals(List.of(connection), pool.getUsedconnection());

		ConnectionPoolService.releaseConnection(name, connection);
		assertTrue(pool.getUsedconnection().isEmpty());
		assertEquals(List.of(connection), pool.getConnection());
		ConnectionPoolService.shutdownConnection(name);
	}

	@ParameterizedTest
	@CsvSource({ "mysql", "postgres" })
	void borrowWaitsUntilAnotherThreadReleases(String provider) throws Exception {
		String name = "wait " + provider;
		ConnectionPool pool = create(name, provider);
		List<Connection> borrowed = new ArrayList<>();
		// Borrowing getMaxPoolSize connections leaves nothing for a further borrow to take.
		for (int i = 0; i < pool.getMaxPoolSize(); i++) {
			borrowed.add(ConnectionPoolService.getConnection(name));
		}

		CompletableFuture<Connection> waiting = CompletableFuture.supplyAsync(() -> {
			try {
				return ConnectionPoolService.getConnection(name);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The half-second pause gives the async borrower time to block; if it is still not done,
		// getConnection waits rather than failing or opening a connection past the maximum.
		Thread.sleep(500);
		assertFalse(waiting.isDone());

		ConnectionPoolService.releaseConnection(name, borrowed.get(0));
		// The waiter gets the very connection just released, within 5 seconds, so the used count
		// is back at the maximum.
		assertSame(borrowed.get(0), waiting.get(5, TimeUnit.SECONDS));
		assertEquals(pool.getMaxPoolSize(), pool.getUsedconnection().size());
		ConnectionPoolService.shutdownConnection(name);
	}

	@ParameterizedTest
	@CsvSource({ "mysql", "postgres" })
	void newConnectionsStopAtTheMaximumCountingBorrowedOnes(String provider) throws Exception {
		String name = "max " + provider;
		ConnectionPool pool = create(name, provider);
		ConnectionPoolService.getConnection(name);
		for (int i = 0; i < pool.getMaxPoolSize(); i++) {
			// addInstance counts borrowed connections toward the limit: with a maximum of 5 and
			// one borrowed, the additions stop once the idle list reaches 4.
			ConnectionPoolService.addInstance(name);
		}
		assertEquals(1, pool.getUsedconnection().size());
		assertEquals(pool.getMaxPoolSize() - 1, pool.getConnection().size());
		ConnectionPoolService.shutdownConnection(name);
	}

	@ParameterizedTest
	@CsvSource({ "mysql", "postgres" })
	void shutdownClosesTheConnectionsAndDeleteForgetsTheName(String provider) throws Exception {
		String name = "shutdown " + provider;
		ConnectionPool pool = create(name, provider);
		// The extra idle connection means shutdown has to close both idle and borrowed
		// connections.
		ConnectionPoolService.createNewConnection(name);
		Connection borrowed = ConnectionPoolService.getConnection(name);
		// The idle list is copied because shutdown empties the pool's own lists.
		List<Connection> all = new ArrayList<>(pool.getConnection());
		all.add(borrowed);

		ConnectionPoolService.shutdownConnection(name);
		assertTrue(pool.getConnection().isEmpty());
		assertTrue(pool.getUsedconnection().isEmpty());
		for (Connection c : all) {
			assertTrue(c.isClosed());
		}

		ConnectionPoolService.deleteConnectionPool(name);
		assertNull(ConnectionPoolService.getConnectionPool(name));
	}

	@Test
	void unreachableServerIsReportedAndLeavesThePoolEmpty() {
		// Nothing listens on port 1, so creation throws, yet the name is still registered with an
		// empty idle list.
		assertThrows(IllegalStateException.class, () -> ConnectionPoolService.createConnectionPool("unreachable", "mysql",
				"jdbc:mysql://localhost:1/test", "root", "", "localhost"));
		assertTrue(ConnectionPoolService.getConnectionPool("unreachable").getConnection().isEmpty());
	}
}
