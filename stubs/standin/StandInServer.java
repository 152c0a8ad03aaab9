// Stand-in for the dispatcher server and the Norvinex mediation API: an HTTP server on this machine that serves a folder's files by URL path.
package standin;

import com.soltebex.global.MNGConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Answers GET /a/b with the file root/a/b and an Expires header an hour ahead, or 404 where there
 * is no such file. Listens on 127.0.0.1 at a free port.
 */
public class StandInServer {

    private static final long EXPIRES_IN_MS = 60 * 60 * 1000;

    private final HttpServer server;

    public StandInServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                int code = 404;
                byte[] body = "not found".getBytes("UTF-8");
                if (file.isFile()) {
                    code = 200;
                    body = Files.readAllBytes(file.toPath());
                    SimpleDateFormat format = new SimpleDateFormat(MNGConstants.DATE_FORMAT_KEY, Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    exchange.getResponseHeaders().set(MNGConstants.WebService.EXPIRES_KEY,
                            format.format(new Date(System.currentTimeMillis() + EXPIRES_IN_MS)));
                }
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    /**
     * The base URL to set as MNGConstants.WebService.BASE_URL or AFNetwork.API_URL.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
