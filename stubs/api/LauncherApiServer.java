// Stand-in for the launcher's API server (https://api.launcher.example/), which can't be had here: an
// HTTPS file server on 127.0.0.1:443 that serves a folder (launcher/close.json, version.json, news.json,
// faq.json and APK files). Its key is javax.net.ssl.keyStore (target/stub.p12, made by aapt.sh); the
// app finds it through -Djdk.net.hosts.file=stubs/hosts and trusts it through javax.net.ssl.trustStore.
package api;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.net.ssl.SSLContext;

public final class LauncherApiServer {

    private LauncherApiServer() {
    }

    /** Serves the files below root until stop(0) is called on the returned server. */
    public static HttpsServer start(Path root) throws Exception {
        Path base = root.toAbsolutePath().normalize();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            Path file = base.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(base) && Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }
}
