package net.cyratro.android.videoapputilites.util;

public final class StringUtils
{
	/**
	 * Convert a string containing unicode characters into actual unicode
	 */
	public static String unescapeUnicode(final String input)
	{
		final int length = input.length();
		StringBuffer result = new StringBuffer(length);
		for (int i = 0; i < length;)
		{
			char ch = input.charAt(i++);
			// A backslash before any letter other than u is dropped and that letter kept, e.g. \n
			// becomes n; a trailing backslash is kept.
			if (ch == '\\' && i < length)
			{
				ch = input.charAt(i++);
				if (ch == 'u')
				{
					final int endIndex = i + 4;
					final String digits = input.substring(i, endIndex);
					ch = (char) Integer.parseInt(digits, 16);
					i = endIndex;
				}
			}
			result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Null-safe string trim
	 */
	public static String trim(String value)
	{
		if (null != value)
			return value.trim();
		return value;
	}

	public static String orDefault(String s, String d)
	{
		return ((null == s) || (s.isEmpty()) ? d : s);
	}
}
