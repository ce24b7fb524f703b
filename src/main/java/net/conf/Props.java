/*
 * Loads a properties file into a Commons Configuration object, after checking that the path
 * exists. A missing file gives an IOException naming only the file, not its folder.
 */
package net.conf;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class Props extends PropertiesConfiguration
{
	public static Props loadProperties(String full_path) throws IOException, ConfigurationException
	{
		File file = new File(full_path);
		// exists is also true for a directory, which passes this check and reaches load.
		if(!file.exists())
			throw new IOException("Could not found properties file "+file.getName());

		Props props = new Props();
		// load with no argument reads from the file set here, so setFile must come first.
		props.setFile(file);
		props.load();
		return props;
	}
}
