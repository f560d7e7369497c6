/*
 * Wraps a socket connection to localhost, opened in the constructor at the port then held in
 * AppHost.port, and forwards each stream and close call of StreamConnection to it. The port is
 * read only once, so it must be set before construction.
 */
package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/** Socket connection to this machine at AppHost.port */
public class NetConnection
implements StreamConnection
{
	private StreamConnection connection;
	
	/** Open the socket */
	public NetConnection() throws IOException
	{
		// The cast holds because Connector returns a socket connection, which is a stream
		// connection.
		connection = (StreamConnection)Connector.open("socket://localhost:" + AppHost.port);
	}//NetConnection
	
	public InputStream openInputStream() throws IOException { return connection.openInputStream(); }
	public DataInputStream openDataInputStream() throws IOException { return connection.openDataInputStream(); }
	public OutputStream openOutputStream() throws IOException { return connection.openOutputStream(); }
	public DataOutputStream openDataOutputStream() throws IOException { return connection.openDataOutputStream(); }
	public void close() throws IOException { connection.close(); }
}//NetConnection
