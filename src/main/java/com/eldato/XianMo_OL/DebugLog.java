package com.eldato.XianMo_OL;

/**
 * Writes one debug line on standard output.
 */
class DebugLog
{
	static void log(String className, String methodName, String msg)
	{
		System.out.println(className + "." + methodName + ": " + msg);
	}
}
