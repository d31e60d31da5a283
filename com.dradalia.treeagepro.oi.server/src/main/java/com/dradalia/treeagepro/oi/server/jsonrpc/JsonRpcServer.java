/*
 * Listens for JSON-RPC clients on loopback port 1200 and hands each accepted connection to its own
 * JsonRpcSocket, which serves it on a separate thread. Binding happens in the constructor and
 * retries while the port is taken. run is the accept loop, and close stops it.
 */
package com.dradalia.treeagepro.oi.server.jsonrpc;

import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class JsonRpcServer extends Thread {

    /**
     * The check comes before the increment, so a busy port is tried 11 times before the
     * BindException is rethrown. There is a 5 s pause after each of the first 10 failures, about
     * 50 s in all. Other IOExceptions are not retried.
     */
    private static final int INIT_ATTEMPTS = 10;
    private ServerSocket serverSocket = null;

    public JsonRpcServer() throws IOException, SecurityException {

        int attempts = 0;
        while (serverSocket == null) {
            try {
                // Bound to the loopback address only; a backlog of 0 leaves the queue length to
                // the socket's default.
                serverSocket = new ServerSocket(1200, 0, InetAddress.getLoopbackAddress());
            } catch (BindException ex) {
                if (attempts == INIT_ATTEMPTS) {
                    throw ex;
                }

                log("Couldn't initialize JSON-RPC Server on port 1200. Retrying");
                try {
                    // An interrupt here is logged, and the retries go on.
                    Thread.sleep(5000);
                } catch (InterruptedException ex1) {
                    LoggingUtil.getLog().error("", ex1);
                }
            }
            attempts++;
        }
        log("ObjectInterface: JSON-RPC Server listening on port 1200.");
    }

    @Override
    public void run() {
        Socket socket;

        while (true) {
            try {
                // After close, the blocked accept fails, and the catch below logs it. The next
                // pass sees the closed socket and ends the thread. A failure on any single
                // connection is logged, and the loop keeps accepting.
                if (serverSocket.isClosed()) {
                    return;
                }
                socket = serverSocket.accept();
                log("Object Interface: accepted connection from: " + socket.getInetAddress());

                new JsonRpcSocket(socket).start();

            } catch (Exception ex) {
                log("Failed accepting connection:\n" + ex);
            }
        }
    }

    private static void log(final String message) {
        ConsoleManager.getInstance().getRemoteConsole().write(message, false);
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
        }
    }

}
