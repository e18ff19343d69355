package com.mm.buss.oem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The OEM settings of this build, read once from oem.properties on the class path. A missing key
 * reads as null.
 */
public class OEMMoudle
{
	private static OEMMoudle mModule;
	private final Properties mSettings = new Properties();

	private OEMMoudle()
	{
		InputStream in = OEMMoudle.class.getClassLoader().getResourceAsStream("oem.properties");
		if (in != null)
		{
			try
			{
				mSettings.load(in);
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static synchronized OEMMoudle instance()
	{
		if (mModule == null)
		{
			mModule = new OEMMoudle();
		}
		return mModule;
	}

	public String getProperty(String key)
	{
		return mSettings.getProperty(key);
	}

	public String getIdentifier()
	{
		return getProperty("Identifier");
	}

	public String getIsIdentifier()
	{
		return getProperty("IsIdentifier");
	}

	public String getDefaultChnName()
	{
		return getProperty("DefaultChnName");
	}
}
