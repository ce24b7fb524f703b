package net.conf;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class Props extends PropertiesConfiguration
{
	public static Props loadProperties(String full_path) throws IOException, ConfigurationException
	{
		File is = new File(full_path);
		if(!is.exists())
			throw new IOException("Could not found properties file "+is.getName());

		Props props = new Props();
		props.setFile(is);
		props.load();
		return props;
	}
}
