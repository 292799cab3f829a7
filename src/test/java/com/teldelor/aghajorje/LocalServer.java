/*
 * A BindException on port 8765 is taken to mean an earlier test class already started the server,
 * so every class may call start.
 */
package com.teldelor.aghajorje;

import java.io.File;
import java.net.BindException;

/** Starts the stand-in server of stubs/ on the port the album arrays name, once per test run. */
final class LocalServer {

	static final String URL = "http://127.0.0.1:8765";

	static void start() throws Exception
	{
		try
		{
			new StandInServer(8765, new File("stubs/tracks")).start();
		}
		catch (BindException alreadyRunning)
		{
			// started by an earlier test class
		}
	}
}
