/*
 * Holds static process-role flags. The service flag is true and the UI flag false by default, and
 * markServiceProcess sets them the same way again. Each assert method throws RuntimeException when
 * its flag is false. Debug mode is fixed at false, and logMessage discards its message.
 */
package com.ixvatra.security;

public class ProcessRole
{
	private static boolean debugMode = false;

	static private boolean uiProcess = false;
	static private boolean serviceProcess = true;

	static public void markServiceProcess()
	{
		uiProcess = false;
		serviceProcess = true;
	}

	static public void assertUiProcess()
	{
		if (!uiProcess)
		{
			throw new RuntimeException("Must run in UI Process");
		}
	}

	static public void assertServiceProcess()
	{
		if (!serviceProcess)
		{
			throw new RuntimeException("Must run in Service Process");
		}
	}

	public static boolean isUiProcess()
	{
		return uiProcess;
	}
	
	public static boolean isServiceProcess()
	{
		return serviceProcess;
	}
	
	public static boolean isDebugMode()
	{
		return debugMode;
	}

	public static void logMessage(String message)
	{
	}
}
