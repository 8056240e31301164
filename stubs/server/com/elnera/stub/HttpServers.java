// Part of the stand-in servers (stubs/server): the one place where AppServer, TaskWallServer and
// WallServer read their address setting and open their port. A build that ran just before may still
// hold the port (downloads closing): wait.
package com.elnera.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpServers {
    /** The address of the named setting in src/main/res/values/servers.xml, e.g. http://127.0.0.1:18081/ */
    public static URI setting(String name) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/servers.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]+)<").matcher(xml);
        m.find();
        return URI.create(m.group(1).trim());
    }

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
