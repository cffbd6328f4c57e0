// A stand-in for the shop's server, for tests and local runs: it answers the app's HTTPS calls on
// 127.0.0.1:443 from stubs/server/data and keeps users, carts, wishlists and orders in memory.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves home.php, grid_single.php, data.php, the payment pages, the web pages, generated
 * images, and records what the app sends to the push, referrer and feedback services.
 */
public class ShopServer {
    private static ShopServer instance;
    private final Shop shop = new Shop();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    /**
     * Starts the server once per JVM and returns it.
     */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                System.setProperty("java.awt.headless", "true");
                ShopServer s = new ShopServer();
                s.reset();
                char[] pass = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "target/certs/server.p12"))) {
                    ks.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress(System.getProperty("shop.address", "127.0.0.1"), 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", s::handle);
                server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "shop-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("shop server did not start", e);
            }
        }
        return instance;
    }

    /**
     * Drops all state kept while running and reloads the catalog.
     */
    public synchronized void reset() {
        try {
            shop.load(Paths.get(System.getProperty("shop.data", "stubs/server/data")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        received.clear();
    }

    /**
     * The form fields of each call received, oldest first: kind "token" (register.php,
     * update.php), "referrer" or "feedback".
     */
    public synchronized List<Map<String, String>> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    public static void main(String[] args) {
        start();
        System.out.println("Shop server listening on https://127.0.0.1:443 (data: " + System.getProperty("shop.data", "stubs/server/data") + ")");
    }

    private void handle(HttpExchange ex) {
        byte[] body;
        String type = "text/html; charset=utf-8";
        int code = 200;
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> p = Shop.query(query == null ? "" : query);
            p.putAll(Shop.query(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            Object reply = path.startsWith("/images/") && path.endsWith(".png") ? png(path) : reply(path, p);
            if (reply instanceof byte[]) {
                body = (byte[]) reply;
                type = "image/png";
            } else if (reply != null) {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
                type = reply.toString().startsWith("[") ? "application/json; charset=utf-8" : type;
            } else {
                body = "Not found".getBytes(StandardCharsets.UTF_8);
                code = 404;
            }
        } catch (Exception e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            code = 500;
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            out.write(body);
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private synchronized String reply(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/apkdata/home.php":
                return shop.home(p);
            case "/apkdata/grid_single.php":
                return shop.grid(p);
            case "/apkdata/data.php":
                return shop.data(p);
            case "/apkdata/pgRedirect_site.php":
                return shop.payRedirect(p);
            case "/apkdata/gateway.php":
                return shop.gateway(p);
            case "/apkdata/payresponse.php":
                return shop.payResponse(p);
            case "/books-shop/page.php":
                return shop.sitePage(p.get("id"));
            case "/books-shop/invoice.php":
                return shop.invoice(p.get("order"));
            case "/appgcm/gcmbooks/register.php":
            case "/appgcm/gcmbooks/update.php":
                return record("token", p, "[{\"isvalid\":1}]");
            case "/apps/referrer.php":
                return record("referrer", p, "[{\"status\":\"success\"}]");
            case "/apps/appfeedback.php":
                return record("feedback", p, "[{\"status\":\"success\"}]");
        }
        return null;
    }

    private String record(String kind, Map<String, String> fields, String reply) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(new LinkedHashMap<>(fields));
        return reply;
    }

    /**
     * A solid PNG for /images/kind/name.png, its colour taken from the path.
     */
    private static byte[] png(String path) throws Exception {
        String kind = path.split("/")[2];
        int[] size = kind.equals("cover") ? new int[]{120, 160} : kind.equals("sample") ? new int[]{240, 320}
                : kind.equals("publisher") ? new int[]{120, 60} : new int[]{360, 150};
        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
        g.fillRect(0, 0, size[0], size[1]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
