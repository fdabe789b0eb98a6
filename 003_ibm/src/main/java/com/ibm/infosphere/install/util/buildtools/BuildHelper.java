/*
 * Packs plugins into jars, either as an Ant task or from main. For each *.properties file in the
 * property directory that names a plugin.main.class, it moves that file into the root directory as
 * customcode.properties, and a .htm file with the same base name, if present, as help.htm. It then
 * runs jar cf there with the class's package directory and the staged files. Each jar is named
 * after the last segment of the package.
 */
package com.ibm.infosphere.install.util.buildtools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class BuildHelper extends Task
{
	/**
	 * Always ends with the platform separator, and serves as both the staging target and the jar
	 * working directory.
	 */
	private String rootDirectory = null;
	/**
	 * Kept as given, because every use goes through new File(parent, child) or appendSuffix, so a
	 * trailing separator is optional.
	 */
	private String propertyFileRoot = null;
	
	private String packagePath = null;
	private String jarFileName = null;
	
	public BuildHelper(String rootDirectory, String propertyFileRoot)
	{
		this.rootDirectory = appendSuffix(rootDirectory);
		this.propertyFileRoot = propertyFileRoot;
	}
	
	public void execute()
	{
		executeJarTask();
	}
	
	private void executeJarTask()
	{
		File root = new File(rootDirectory);
		
		String[] command_jar = new String[6];
		File[] propertyFiles = retrievePropertyFiles();
		if(propertyFiles == null)
			return;
		
		for(File propertyFile : propertyFiles)
		{
			if(propertyFile.isFile() && propertyFile.canRead())
			{
				// The class name is read while the file is still in the property directory,
				// because processPropertyFile then moves it away.
				String pluginMainClassName = retrievePluginMainClassFromPropertyFile(propertyFile.getName());
				packagePath = null;
				jarFileName = null;
				if(pluginMainClassName != null)
				{
					packagePath = convertFullClassNameToPackageFilePath(pluginMainClassName);
					jarFileName = retrieveLastSubStringOfPackage(packagePath);
				}
				
				// Both fields are reset on each loop pass, so they are only set
				// when the current file yields a class name.
				if((packagePath != null) && (jarFileName != null))
				{
					// Staging must come before the jar command, which packs customcode.properties
					// and, when staged, help.htm from the root directory.
					processPropertyFile(retrieveFileNameWithoutSuffix(propertyFile.getName()));
					command_jar = constructJarCommand(jarFileName, packagePath);
					executeCommand(command_jar, root);
				}
			}
		}
	}
	
	private void processPropertyFile(String fileName)
	{
		File properties_temp = new File(rootDirectory, "customcode.properties");
		File help_temp = new File(rootDirectory, "help.htm");
		// Deleting leftovers first keeps a help.htm staged for an earlier plugin out of a jar
		// whose plugin has no .htm.
		removeTemporaryFile(properties_temp);
		removeTemporaryFile(help_temp);
		
		File propertyFile = new File(propertyFileRoot, fileName + ".properties");
		File helpFile = new File(propertyFileRoot, fileName + ".htm");

		// renameTo moves the files, so a successful move leaves them outside the property
		// directory.
		if(propertyFile.exists()) 
			propertyFile.renameTo(properties_temp);
			
		if(helpFile.exists()) 
			helpFile.renameTo(help_temp);
	}
	
	private void removeTemporaryFile(File file)
	{
		if(file.exists())
			file.delete();
	}
	
	private String[] constructJarCommand(String jarFileName, String directoryPathName)
	{
		if(!new File(rootDirectory, "help.htm").exists())
			return new String[]{"jar","cf",jarFileName+".jar",directoryPathName,"customcode.properties"};
		return new String[]{"jar","cf",jarFileName+".jar",directoryPathName,"customcode.properties","help.htm"};
	}
	
	private void executeCommand(String[] command, File root)
	{
		Process p;
		Runtime runtime = Runtime.getRuntime();
		try {
			// A null environment inherits this process's environment, and with root as the working
			// directory the relative paths in the command resolve there.
			p = runtime.exec(command,null,root);
			int exitCode = p.waitFor();
			if(exitCode != 0)
				throw new BuildException("jar exited with code " + exitCode);
		} catch (IOException e) {
			throw new BuildException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new BuildException(e);
		}
	}
	
	private String appendSuffix(String name)
	{
		// name must be non-empty; a separator is added only when missing, so "out" becomes "out/"
		// on a '/' system.
		if(name.charAt(name.length()-1) != File.separatorChar)
			return name.concat(File.separator);
		return name;
	}

	/**
	 * Cuts at the last dot, so "a.b.properties" becomes "a.b".
	 */
	private String retrieveFileNameWithoutSuffix(String fileName)
	{
		if(fileName.lastIndexOf(".") != -1)
			return fileName.substring(0, fileName.lastIndexOf("."));
		return fileName;
	}
	
	private String retrieveLastSubStringOfPackage(String name)
	{
		if(name.charAt(name.length()-1) == File.separatorChar)
			name = name.substring(0, name.length()-1);
		// For "a/b/c" this gives "c"; with no separator, lastIndexOf is -1 and the whole name is
		// returned.
		return name.substring(name.lastIndexOf(File.separator)+1);
	}
	
	private String convertFullClassNameToPackageFilePath(String className)
	{
		// For "a.b.c.Main" this gives "a.b.c", then "a/b/c" on a '/' system; a name with no dot
		// makes substring throw.
		String packageFilePath = className.substring(0, className.lastIndexOf("."));
		packageFilePath = packageFilePath.replace(".".charAt(0), File.separatorChar);
		return packageFilePath;
	}
	
	private String retrievePluginMainClassFromPropertyFile(String propertyFileName)
	{
		String packageName = null;
		File propertyFile = new File(appendSuffix(propertyFileRoot).concat(propertyFileName));
		if(propertyFile.isFile() && propertyFile.canRead())
		{
			Properties p = new Properties();
			try {
				FileInputStream fileInputStream = new FileInputStream(propertyFile);
				p.load(fileInputStream);
				packageName = p.getProperty("plugin.main.class");
				fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null when the file is unreadable, when loading fails or when the key is absent,
		// and executeJarTask then skips the file.
		return packageName;
	}
	
	private File[] retrievePropertyFiles()
	{
		File[] propertyFiles = null;
		File propertyFileDirectory = new File(propertyFileRoot);
		if(propertyFileDirectory.isDirectory() && propertyFileDirectory.canRead())
		{
			propertyFiles = propertyFileDirectory.listFiles(new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					return name.endsWith(".properties");
				}
			});
		}
		// Returns null unless the property directory is a readable directory, which ends
		// executeJarTask without running jar.
		return propertyFiles;
	}
	
	public static void main(String[] args)
	{
		// args[0] is the root directory and args[1] is the property directory.
		BuildHelper helper = new BuildHelper(args[0], args[1]);
		helper.execute();
	}
}
