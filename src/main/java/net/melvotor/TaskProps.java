/*
 * Lazily creates one shared configuration read from conf/task.properties under the working
 * directory, reloaded when the file changes and saved back automatically when it is edited.
 */
package net.melvotor;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;

public class TaskProps extends PropertiesConfiguration
{
	
	private static TaskProps instance = null;
		
	private void loadProperties() throws IOException
	{
		String full_path = "conf/task.properties";
		File file = new File(full_path);
		
		// A missing file fails fast with IOException before any configuration state is set.
		if(!file.exists())
			throw new IOException("Could not found properties file "+file.getName());

		this.loadProperties(file);
	}
	
	private void loadProperties(File file) throws IOException
	{
		try
		{
			this.setFile(file);
			this.setReloadingStrategy(new FileChangedReloadingStrategy());
			this.setAutoSave(true);
			this.load();
		}
		catch (ConfigurationException ex)
		{
			// Only the file name is kept in the new exception; the ConfigurationException cause is
			// dropped.
			throw new IOException("Failed to load properties from " + file.getName());
		}
	}

	public static final TaskProps getInstance() throws java.io.IOException
	{
		if(instance == null)
		{
			instance = new TaskProps();
			instance.loadProperties();
		}
		return instance;
	}
	
}
