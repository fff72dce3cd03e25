/*
 * Stand-in for the CC video SDK, which no registry serves: its local decrypting proxy. Nothing is
 * encrypted here; start binds a local port (a real server socket) whose connections are answered
 * 404, so the app gets a port as it expects.
 */
package com.bokecc.sdk.mobile.drm;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DRMServer {
    private ServerSocket serverSocket;
    private int requestRetryCount;

    public void setRequestRetryCount(int requestRetryCount) {
        this.requestRetryCount = requestRetryCount;
    }

    /** Binds a free local port; nothing when already started. */
    public synchronized void start() throws IOException {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        final ServerSocket socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        serverSocket = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        OutputStream out = client.getOutputStream();
                        out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                                .getBytes("US-ASCII"));
                        out.flush();
                    } catch (IOException e) {
                        // closed by stop(), or the client went away
                    }
                }
            }
        }, "DRMServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The bound port; 0 when not started. */
    public synchronized int getPort() {
        return serverSocket == null || serverSocket.isClosed() ? 0 : serverSocket.getLocalPort();
    }

    /** Readies the proxy for the next video: nothing is kept between videos here. */
    public void reset() {
        Log.d("DRMServer", "reset");
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }
}
