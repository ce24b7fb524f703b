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
		File is = new File(full_path);
		
		if(!is.exists())
			throw new IOException("Could not found properties file "+is.getName());

		this.loadProperties(is);
	}
	
	private void loadProperties(File is) throws IOException
	{
		try
		{
			this.instance.setFile(is);
			this.instance.setReloadingStrategy(new FileChangedReloadingStrategy());
			this.instance.setAutoSave(true);
			this.instance.load();
		}
		catch (ConfigurationException ex)
		{
			throw new IOException("Failed to load properties from " + is.getName());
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
