/*
 * Keeps a bounded set of JDBC connections to one database, split into an idle list and a used list
 * whose combined size is capped by maxPoolSize. The constructor reads the cap and the initial size
 * from application properties. createInstanceConnection grows the idle list, and
 * getInstanceConnection moves a connection from idle to used, creating one or blocking when
 * needed. releaseInstanceConnection moves it back. While isOpen is true, these three and shutdown
 * all lock on the idle list object, which is also the monitor for wait and notify.
 */
package com.belrolio.connectionpool.base;

import com.belrolio.encryption.service.PropertiesService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ConnectionPool {
	
	/**
	 * Idle connections. This list object is also the lock and wait/notify monitor for every pool
	 * operation, so it must not be replaced.
	 */
	private List<Connection> connection = new ArrayList<>();
	
	/**
	 * Borrowed connections; the pool's own methods change it only while holding the idle list's
	 * lock.
	 */
	private List<Connection> usedconnection = new ArrayList<Connection>();	
	
	private String provider ;
	
	private String connectionURL;
	
	private String userName;
	
	private String password;

	private int maxPoolSize;
	
	private int initSize;
	
	/**
	 * When false, create, get, release and shutdown do nothing, and get returns null; only setOpen
	 * changes it.
	 */
	private boolean isOpen = true;
	
	private String host;
	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * An unrecognised provider name falls back to the MySQL driver class; a null provider throws
	 * NullPointerException from the string switch.
	 */
	private String getJDBCDriver(String provider) {
		String driver = "";
		switch(provider) {
			case "mysql": driver = "com.mysql.jdbc.Driver";break;
			case "oracle": driver = "oracle.jdbc.driver.OracleDriver";break;
			case "sqlserver": driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";break;
			case "postgres": driver = "org.postgresql.Driver";break;
			default: driver = "com.mysql.jdbc.Driver";break;
		}
		
		System.out.println("DIRVER :"+driver);
		return driver;
	}
	
	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean open) {
		isOpen = open;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int poolSize) {
		this.maxPoolSize = poolSize;
	}

	public int getInitSize() {
		return initSize;
	}

	public void setInitSize(int initSize) {
		this.initSize = initSize;
	}

	public List<Connection> getConnection() {
		return connection;
	}
	
	public List<Connection> getUsedconnection() {
		return usedconnection;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getConnectionURL() {
		return connectionURL;
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
	}

	public String getUsername() {
		return userName;
	}

	public void setUserName(String username) {
		this.userName = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ConnectionPool() {
	}
	
	/**
	 * Pool sizes come from application properties, not from the arguments; Integer.parseInt throws
	 * NumberFormatException if either value is not an integer. No connection is opened here.
	 */
	public ConnectionPool(String provider, String connectionURL, String userName, String password,String host) {
		this.setProvider(provider);
		this.setConnectionURL(connectionURL);
		this.setUserName(userName);
		this.setPassword(password);
		this.setHost(host);
		this.setMaxPoolSize(Integer.parseInt(PropertiesService.getApplicationProperties().getProperty("spring.max.pool.size")));
		this.setInitSize(Integer.parseInt(PropertiesService.getApplicationProperties().getProperty("spring.initial.pool.size")));
		System.out.println("PropertiesService :"+this.getMaxPoolSize());
	}
	
	public void createInstanceConnection() throws SQLException, ClassNotFoundException{
		// Idle plus used connections are compared with maxPoolSize, under the lock used by get
		// and release.
		if(this.isOpen) {
			synchronized (getConnection()) {
				if ((getUsedconnection().size()+getConnection().size()) < this.getMaxPoolSize()) {
					// If createConnection throws, nothing is added and the exception reaches the
					// caller.
					getConnection().add(createConnection(getConnectionURL(),getUsername(),getPassword()));
				}
			}
		}
	}
	
	public Connection getInstanceConnection() throws SQLException, InterruptedException, ClassNotFoundException{
		if(this.isOpen) {
			synchronized (getConnection()) {	
				if (getConnection().isEmpty()) {
					// An empty idle list with room under the cap gets a fresh connection, which is
					// then taken straight away below.
					if ((getUsedconnection().size()+getConnection().size()) < this.getMaxPoolSize()) {
						getConnection().add(createConnection(getConnectionURL(),getUsername(),getPassword()));
					} else {
						// pool exhausted: block until a connection is released
						while (getConnection().isEmpty()) {
							// wait releases the lock so releaseInstanceConnection can add a
							// connection; the loop checks again because a wake-up does not promise
							// a connection is there.
							getConnection().wait();
						}
					}
				}				
				// Takes the last idle connection, so the most recently released one is reused
				// first.
				Connection connection = getConnection().remove(getConnection().size() - 1);		
				getUsedconnection().add(connection);
				return connection;
			}
		}
		// Reached only when the pool is not open.
		return null;	
	}
	
	/**
	 * Loads the driver class for the current provider before every connect, then opens a new
	 * physical connection.
	 */
	private Connection createConnection(String url, String user,String password) throws SQLException, ClassNotFoundException {
		Class.forName(getJDBCDriver(getProvider()));
		return DriverManager.getConnection(url, user, password);
	}
	
	public void releaseInstanceConnection(Connection connection) {
		if(this.isOpen) {
			synchronized (getConnection()) {	
				getConnection().add(connection);
				// remove matches by equals and leaves the list unchanged if this connection was
				// not borrowed.
				getUsedconnection().remove(connection);
				// Wakes one thread waiting in getInstanceConnection.
				getConnection().notify();

			}
		}
	}

	public void shutdown() throws SQLException {
		if(this.isOpen) {
			// The used list is copied first because releaseInstanceConnection removes from it.
			// Iterating the live list would throw ConcurrentModificationException. isOpen stays
			// true, so the pool can still hand out connections after this. A failing close does
			// not stop the others; the last failure is thrown once the idle list is cleared.
			synchronized (getConnection()) {
				// The lock is reentrant, so the synchronized block inside
				// releaseInstanceConnection does not deadlock here.
				new ArrayList<>(getUsedconnection()).forEach(this::releaseInstanceConnection);
				SQLException failure = null;
				for (Connection c : getConnection()) {
					try {
						c.close();
					} catch (SQLException e) {
						failure = e;
					}
				}
				// Afterwards both idle and used are empty, so a later get starts by opening a new
				// connection.
				getConnection().clear();
				if (failure != null) {
					throw failure;
				}
			}
		}
	}

}
