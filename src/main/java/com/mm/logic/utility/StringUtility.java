package com.mm.logic.utility;

import java.nio.charset.Charset;

public class StringUtility
{
	/**
	 * The text of a zero-ended byte buffer (UTF-8), up to its first zero byte.
	 */
	public static String byteArray2String(byte[] bytes)
	{
		int length = 0;
		while (length < bytes.length && bytes[length] != 0)
		{
			length++;
		}
		return new String(bytes, 0, length, Charset.forName("UTF-8"));
	}
}
