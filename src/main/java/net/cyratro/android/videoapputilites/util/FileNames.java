package net.cyratro.android.videoapputilites.util;

public final class FileNames
{
	/**
	 * The name with each character a file name cannot hold (path separators, reserved and control
	 * characters) replaced by an underscore.
	 */
	public static String sanitize(final String name)
	{
		// Dots and spaces stay. For example, "a/b:c.mp4" becomes "a_b_c.mp4".
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
	}
}
