// Part of the stand-in servers (stubs/server): the one place where AppServer, TaskWallServer and
// WallServer open their port. A build that ran just before may still hold it (downloads closing): wait.
package com.elnera.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

public class HttpServers {
    /** An HttpServer bound to host:port, waiting up to two minutes while the port is busy. */
    public static HttpServer bindWhenFree(String host, int port) throws IOException {
        for (int i = 0;; i++) {
            try {
                return HttpServer.create(new InetSocketAddress(host, port), 0);
            } catch (BindException e) {
                if (i == 600) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }
}
