package com.mm.params;

/**
 * Which configuration ConfigManager.getDevConfig reads: the command and the channel.
 */
public class IN_GetDevConfig
{
	public int nCommand;
	public int nChannelID;
}
