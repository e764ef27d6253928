/*
 * Keeps named ConnectionPool instances in a static map shared by the whole process, and forwards
 * get, release, grow and shutdown calls to the pool registered under a name. createConnectionPool
 * replaces any pool with that name and fills it up to its initial size. deleteConnectionPool shuts
 * a pool down and drops it. initConnectionPool is a scripted run that creates two pools, borrows
 * and returns a connection, shuts one pool down, borrows again and deletes that pool, printing
 * idle and used counts at each step.
 */
package com.belrolio.connectionpool.service;

import com.belrolio.connectionpool.base.ConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionPoolService {
	
	/**
	 * Keyed by the caller's connection name.
	 */
	private static Map<String, ConnectionPool> poolCollections = new HashMap<String, ConnectionPool>();
	
	private static Map<String, ConnectionPool> usedConnections = new HashMap<String, ConnectionPool>();
	
	private static int INITIAL_POOL_SIZE = 1;
	
	public static Map<String, ConnectionPool> getPoolCollections() {
		return poolCollections;
	}
	
	public static Map<String, ConnectionPool> getUsedConnections() {
		return usedConnections;
	}

	public static int getInitialPoolSize() {
		return INITIAL_POOL_SIZE;
	}

	public static void setInitialPoolSize(int initialPoolSize) {
		INITIAL_POOL_SIZE = initialPoolSize;
	}

	public static void createConnection() {
		
	};
	
	public static void addInstance(String ConnectionName) {
		createNewConnection(ConnectionName);
	}
	
	/**
	 * Returns null when no pool has that name.
	 */
	public static ConnectionPool getConnectionPool (String ConnectionName) {
		return getPoolCollections().get(ConnectionName);
	}
	
	public static void createConnectionPool(String ConnectionName,String provider, String connectionURL, String userName, String password,String host) {
		// A pool under an existing name is shut down and replaced.
		deleteConnectionPool(ConnectionName);
		// The constructor reads the sizes from properties, so the loop below runs getInitSize
		// times.
		getPoolCollections().put(ConnectionName, new ConnectionPool(provider,connectionURL,userName,password,host));
		// Each call adds one connection only while idle plus used stay under the cap, so initSize
		// 5 with a cap of 3 ends with 3. A connect failure surfaces as IllegalStateException and
		// stops the loop, leaving the pool registered with fewer connections.
		for (int i = 0; i < getConnectionPool(ConnectionName).getInitSize(); i++) {
			createNewConnection(ConnectionName);
		}
	}
	
	public static void deleteConnectionPool(String ConnectionName) {
		// The pool is shut down before it is removed, so its connections are closed.
		if (getConnectionPool(ConnectionName) != null) {
			shutdownConnection(ConnectionName);
		}
		// Removing a name that is not present leaves the map unchanged.
		getPoolCollections().remove(ConnectionName);
	}
	
	public static Connection getConnection(String ConnectionName) throws InterruptedException, SQLException, ClassNotFoundException {
		System.out.println("ConnectionName GET CONNECT :"+ConnectionName);
		// The name must be registered; otherwise get returns null and this call throws
		// NullPointerException. It may block inside the pool until a connection is released.
		return getPoolCollections().get(ConnectionName).getInstanceConnection();
	}
	
	public static void releaseConnection(String ConnectionName,Connection connection) {
		// An unknown name throws NullPointerException, as in getConnection.
		getPoolCollections().get(ConnectionName).releaseInstanceConnection(connection);
	}
	
	/**
	 * SQL and driver-loading failures are rethrown as IllegalStateException, so the caller knows
	 * that no connection was added.
	 */
	public static void createNewConnection(String ConnectionName) {
		try {
			getPoolCollections().get(ConnectionName).createInstanceConnection();
		} catch (SQLException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static void shutdownConnection(String ConnectionName) {
		try {
			// A close failure is only printed, so deleteConnectionPool still removes the pool
			// afterwards.
			getPoolCollections().get(ConnectionName).shutdown();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
public static void initConnectionPool(){
		
		// The country map is only built and printed; the pool steps below do not use it.
		Map<String, List<String>> capitalCities = new HashMap<String, List<String>>();

		capitalCities.put("England", new ArrayList<String>());
		capitalCities.put("Germany", new ArrayList<String>());
		capitalCities.put("Norway", new ArrayList<String>());
		capitalCities.put("USA", new ArrayList<String>());
		
		capitalCities.get("England").add("Manchester");
		capitalCities.get("England").add("London");
		capitalCities.get("Norway").add("Oslo");
		capitalCities.get("Germany").add("Berlin");
		capitalCities.get("USA").add("Washington DC");		

		System.out.println(capitalCities);
		
		// Two pools with the same database settings under different names; each opens its initial
		// connections at creation.
		ConnectionPoolService.createConnectionPool("Connection 1", "mysql", "jdbc:mysql://localhost:3307/uim_db", "root", "", "localhost:8090");
		ConnectionPoolService.createConnectionPool("0:0:0:0:0:0:0:1Connection 1", "mysql", "jdbc:mysql://localhost:3307/uim_db", "root", "", "localhost:8090");
		Connection c = null;
		try {
			// With an initial size of 1, the next prints show idle 0 and used 1; after the release
			// they show 1 and 0.
			c = ConnectionPoolService.getConnection("0:0:0:0:0:0:0:1Connection 1");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getConnection().size());
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getUsedconnection().size());

		// If the borrow above threw, c is still null and is not released.
		if (c != null) {
			ConnectionPoolService.releaseConnection("0:0:0:0:0:0:0:1Connection 1", c);
		}
		System.out.println("----------------------------");
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getConnection().size());
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getUsedconnection().size());

		// After shutdown both lists are empty and both prints show 0, but the pool stays open and
		// registered.
		ConnectionPoolService.shutdownConnection("0:0:0:0:0:0:0:1Connection 1");
		System.out.println("----------------------------");
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getConnection().size());
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getUsedconnection().size());

		try {
			// The idle list is empty and, with a cap of at least 1, below the cap, so this borrow
			// opens a new connection: idle 0 and used 1, then 1 and 0 after the release.
			c = ConnectionPoolService.getConnection("0:0:0:0:0:0:0:1Connection 1");
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getConnection().size());
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getUsedconnection().size());
		
		if (c != null) {
			ConnectionPoolService.releaseConnection("0:0:0:0:0:0:0:1Connection 1", c);
		}
		System.out.println("----------------------------");
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getConnection().size());
		System.out.println(ConnectionPoolService.getPoolCollections().get("0:0:0:0:0:0:0:1Connection 1").getUsedconnection().size());

		System.out.println(ConnectionPoolService.getPoolCollections().size());
		// The map holds two pools before this and one after; the delete also shuts the pool down,
		// closing the connection released above.
		ConnectionPoolService.deleteConnectionPool("0:0:0:0:0:0:0:1Connection 1");
		System.out.println("----------------------------");
		System.out.println(ConnectionPoolService.getPoolCollections().size());
		

		
	}

}
