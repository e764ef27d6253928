/*
 * Prepares external configuration files, loads them into static Properties, then hands the server
 * id and jar name to PatcherService. initProperties drives the sequence. initApplicationProperties
 * copies default files from the classpath into the working directory when they are absent, works
 * out a config directory from the code-source location, and loads application.properties and a
 * profile-specific datasource file from there. All state is static and shared, so
 * getApplicationProperties returns null until initApplicationProperties has run.
 */
package com.belrolio.encryption.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public class PropertiesService {

	private static String id;
	private static String target;

	private static Path configPath = null;
	/**
	 * Destination prefix for copied defaults: the current working directory.
	 */
	private static String path = "./";
	private static Properties applicationProperties;
	private static Properties dataSourceProperties = new Properties();

	/**
	 * Segments of the code-source location. They are first split from its path for choosing the
	 * config directory, then re-split from the full URL string for findJarName.
	 */
	private static String[] directory;

	public PropertiesService() {
	}

	public static Properties getApplicationProperties() {

		return applicationProperties;
	}
	
	public static Properties getDataSourceProperties() {
		return dataSourceProperties;
	}

	/**
	 * Copies a classpath resource to path/targetfilename, overwriting any existing file, and
	 * closes the stream in every case; a null stream (resource not found) is skipped.
	 */
	private static void copyApplicationPropertiesFile(InputStream in, String targetfilename, String path) {
		System.out.println("InputStream : " + targetfilename + " | " + in);

		if (in != null) {
			File targetFile = new File(path + File.separator + targetfilename);
			try {
				Files.copy(in, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.out.println("copyApplicationPropertiesFile Error : " + targetFile.toPath());
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
	}

	public static void initApplicationProperties() {

		configPath = Paths.get(path + "bootstrap.yml");
		System.out.println("configPath :" + configPath);

		if (!Files.exists(configPath, LinkOption.NOFOLLOW_LINKS)) {

			InputStream source = Thread.currentThread().getContextClassLoader().getResourceAsStream("bootstrap.yml");
			copyApplicationPropertiesFile(source, "bootstrap.yml", path);

		} else {
			System.out.println("configPath Bootstrap.yml IS EXIST :" + configPath);
		}

		configPath = Paths.get(path + "application.properties");

		System.out.println("configPath :" + configPath);

		// The datasource-prod and log4j defaults are copied only when application.properties is
		// missing, and at that point they overwrite any existing files of those names.
		if (!Files.exists(configPath, LinkOption.NOFOLLOW_LINKS)) {

			InputStream source = Thread.currentThread().getContextClassLoader().getResourceAsStream("application.properties");
			System.out.println("configPath IS NOT EXIST :" + source);
			copyApplicationPropertiesFile(source, "application.properties", path);
			
			source = Thread.currentThread().getContextClassLoader().getResourceAsStream("datasource-prod.properties");
			copyApplicationPropertiesFile(source, "datasource-prod.properties", path);

			source = Thread.currentThread().getContextClassLoader().getResourceAsStream("log4j.properties");
			copyApplicationPropertiesFile(source, "log4j.properties", path);

		} else {
			System.out.println("configPath IS EXIST :" + configPath);
		}
		
		

		// This local path shadows the field. A path whose first segment contains 'file', as when
		// the location is nested in a jar URL, goes to prod; a plain directory path, whose first
		// segment is empty, goes to dev.
		String path = PropertiesService.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		System.out.println("initProperties :" + path);

		String newPath = "";
		directory = path.split("/");

		if(directory[0].contains("file")) {
			newPath = prod(directory);
		}else {
			newPath = dev(directory);
			System.out.println("DEV :" + newPath);
		}

		
		File root = new File(newPath);
		File[] list = root.listFiles();
		// Replaced on each call. If the directory cannot be listed, it stays empty and no
		// datasource file is loaded.
		applicationProperties = new Properties();
		System.out.println("list: " + list);

		if (list != null) {

			for (File f : list) {
				System.out.println("File: " + f.getName());
				if (!f.isDirectory() && f.getName().equals("application.properties") ) {
					try (InputStream in = new FileInputStream(f.getAbsoluteFile().toString())) {
						applicationProperties.load(in);
					} catch (IOException e) {
						System.out.println("File Error :" + applicationProperties);
						e.printStackTrace();
					}
					break;
				}
				
			}
			loadDataSourceProperties(list);
			
		}

		// Re-split from the full URL, so the first segment keeps a scheme such as 'jar:' that
		// findJarName tests for.
		URL jarpath = PropertiesService.class.getProtectionDomain().getCodeSource().getLocation();
		directory = jarpath.toString().split("/");

	}
	
	/**
	 * Needs applicationProperties to be assigned first. Profile 'dev' picks
	 * datasource-dev.properties, any other non-null profile picks datasource-prod.properties, and
	 * a null profile loads nothing. The method returns after the first matching file whether or
	 * not loading succeeds.
	 */
	public static void loadDataSourceProperties(File[] list) {

		System.out.println("XXXXXXXXXXXXXXXXXXXXXXX applicationProperties :" + applicationProperties.getProperty("spring.profiles.active"));
		for (File f : list) {
			System.out.println("File: " + f.getName());
			if(!f.isDirectory()) {
				
				String profile = applicationProperties.getProperty("spring.profiles.active");
				
				if(profile != null) {
					
					
					if(profile.equals("dev")) {
						
						if(f.getName().equals("datasource-dev.properties")) {
							System.out.println("File DEV:" + f.getAbsoluteFile().toString());
							try (InputStream in = new FileInputStream(f.getAbsoluteFile().toString())) {
								
								dataSourceProperties.load(in);
								return ;
							} catch (IOException e) {
								
								e.printStackTrace();
								return ;
							}
						}
						
						
						
					}else {
						
						if(f.getName().equals("datasource-prod.properties")) {
							System.out.println("File PROD:" + f.getAbsoluteFile().toString());
							try (InputStream in = new FileInputStream(f.getAbsoluteFile().toString())) {
								dataSourceProperties.load(in);
								return ;
							} catch (IOException e) {
								e.printStackTrace();
								return ;
							}
						}
						
					}
					
					
				}
				
			}
		}
	}

	/**
	 * server.id and the jar name are read only while id is null, so later calls reuse them, but
	 * the license check runs on every call.
	 */
	public static void initProperties() {
		initApplicationProperties();
		if(id == null) {
			id = getApplicationProperties().getProperty("server.id");
			target = findJarName(directory);
		
		}
		
		PatcherService.getProccess(id, target);

	}

	/**
	 * Only when the first segment contains 'jar' is the first '.jar' segment taken, with its last
	 * character dropped: 'app.jar!' gives 'app.jar'. The final segment is never examined, and no
	 * match gives an empty string.
	 */
	public static String findJarName(String[] directory) {
		String newPath = "";

		if(directory[0].contains("jar")) {
			for (int i = 0; i < directory.length - 1; i++) {

				if (directory[i].contains(".jar")) {
					newPath = directory[i];
					break;
				}
			}
		}
		
		if(newPath.length() > 0) {
			newPath = newPath.substring(0, newPath.length() - 1);
		}

		return newPath;
	}

	/**
	 * Skips empty segments and index 0, joining the rest until one contains 'jar'. For ['file:',
	 * 'opt', 'app', 'app.jar!', ...] it returns 'opt/app/' when the separator is '/'.
	 */
	public static String prod(String[] directory) {
		String newPath = "";
		
		for (int i = 0; i < directory.length - 1; i++) {
			if (!directory[i].equals("")) {

				if (directory[i].contains("jar")) {
					break;
				} 
				if (i > 0) {
					newPath += directory[i] + File.separator;
				}
			}
		}

		return newPath;
	}

	/**
	 * Each non-empty segment before 'build' appends the segment preceding it. For ['', 'home',
	 * 'proj', 'build', ...] with '/' as separator this yields '/' and then '/home/'.
	 */
	public static String dev(String[] directory) {
		String newPath = "";
		for (int i = 0; i < directory.length - 1; i++) {
			if (!directory[i].equals("")) {

				if (directory[i].equals("build")) {
					break;
				}
				newPath += directory[i - 1] + File.separator;
			}
		}

		return newPath;
	}

}
