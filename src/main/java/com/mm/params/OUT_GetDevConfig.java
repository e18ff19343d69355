package com.mm.params;

/**
 * Where ConfigManager.getDevConfig puts the configuration: outData[0], the structure to fill.
 */
public class OUT_GetDevConfig
{
	public Object[] outData;
}
