// Stand-in for the game's servers: starts the HTTP server of every *.example:8099 host, the chat servers and WeChat's OAuth.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServers {
    private static boolean started;

    /** idempotent; a port already bound (by this server started from another class loader) is left as it is */
    public static synchronized void start() {
        if (!started) {
            started = true;
            Store.users.size(); // seeds the starting data now
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8099), 0);
                http.createContext("/api/", handler(true));
                http.createContext("/", handler(false));
                http.setExecutor(Executors.newCachedThreadPool());
                http.start();
            } catch (BindException e) {
                System.err.println("stubserver: port 8099 already in use, using the server there");
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        ChatServer.start();
        WeixinServer.start();
    }

    private static HttpHandler handler(final boolean api) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    if (api) Api.api(ex);
                    else Api.root(ex);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Api.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
                }
            }
        };
    }
}
