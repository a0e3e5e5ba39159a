/*
 * Stand-in for the private plain-TCP connection acceptor of a node's main daemon (stubs/private-acceptor),
 * the peer that SocketManager.getPrivatePort of 001 probes.
 */
package oracle.rat.stubacceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * {@code PrivateConnAcceptor <port>}: answers the one line "host:checkPrivateConnAcceptor" of each
 * connection with "CheckOK", any other line with nothing, and closes the connection.
 */
public class PrivateConnAcceptor implements Runnable
{
    private final ServerSocket server;

    public PrivateConnAcceptor(int port) throws IOException
    {
        server = new ServerSocket(port);
    }

    public int getPort()
    {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws IOException
    {
        PrivateConnAcceptor acceptor = new PrivateConnAcceptor(Integer.parseInt(args[0]));
        System.out.println("Private acceptor listening on port " + acceptor.getPort());
        acceptor.run();
    }

    @Override
    public void run()
    {
        while (!server.isClosed())
        {
            try (Socket s = server.accept())
            {
                s.setSoTimeout(5000);
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                if (line != null && line.endsWith(":checkPrivateConnAcceptor"))
                    new PrintWriter(s.getOutputStream(), true).println("CheckOK");
            }
            catch (IOException e)
            {
                // a client that sends no line in time, or the closed server socket
            }
        }
    }

    public void close() throws IOException
    {
        server.close();
    }
}
