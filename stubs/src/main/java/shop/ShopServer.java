// Stand-in for the shop's web site: a small HTTPS server on 127.0.0.1:443 serving pages computed from catalogue.tsv.
package shop;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public class ShopServer {
    public static final int QUOTE_PAGE = 12;
    public volatile int basketCount;
    /** How many catalogue products the index page lists. */
    public volatile int indexLimit = Integer.MAX_VALUE;
    private final List<String[]> products = new ArrayList<>();
    private final byte[] png;
    private final ServerSocket server;
    private Thread acceptor;

    private ShopServer() throws IOException {
        for (String line : new String(read("catalogue.tsv"), StandardCharsets.UTF_8).split("\n")) {
            if (!line.isEmpty()) products.add(line.split("\t", -1));
        }
        png = read("placeholder.png");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            KeyStore keys = KeyStore.getInstance("JKS");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
            server = socket;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static ShopServer start() throws IOException {
        ShopServer shop = new ShopServer();
        shop.acceptor = daemon(shop::acceptLoop);
        return shop;
    }

    // Waits for the accept thread: the socket is only really closed once it has left accept(),
    // and a connection that raced the close is dropped, so a later start() can bind again.
    public void stop() {
        try {
            server.close();
            acceptor.join(5_000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Beside the class on the class path, or in the source folder when resources are not copied.
    private static byte[] read(String name) throws IOException {
        InputStream found = ShopServer.class.getResourceAsStream(name);
        try (InputStream in = found != null ? found : new FileInputStream("stubs/src/main/java/shop/" + name)) {
            return in.readAllBytes();
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work, "shop-server");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                if (server.isClosed()) client.close();
                else daemon(() -> answer(client));
            } catch (IOException ignored) {
            }
        }
    }

    private void answer(Socket client) {
        try (client) {
            client.setSoTimeout(10_000);
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = in.readLine().split(" ");
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) { }
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            byte[] body = null;
            String type = "text/html; charset=utf-8";
            if (path.startsWith("/PageImages/")) {
                body = isImage(path.substring(12)) ? png : null;
                type = "image/png";
            } else if (path.equals("/basket")) {
                body = html("Basket", "<a href=\"/basket\">Basket (" + basketCount + ")</a>");
            } else if (path.equals("/get-a-quote")) {
                body = html("Get a quote", "<p>Build your quote from our <a href=\"/PageFiles/" + QUOTE_PAGE + ".html\">product list</a>.</p>");
            } else if (path.equals("/PageFiles/" + QUOTE_PAGE + ".html")) {
                body = html("Quote", "<script>var IDX = " + index() + ";</script>");
            } else if (path.equals("/index.php") && param(query, "PageID").equals("Search")) {
                body = html("Search", search(param(query, "q")));
            } else if (path.equals("/") || path.startsWith("/products") || path.equals("/current-specials") || path.equals("/contact-us")) {
                body = html("Pumps", "<p>" + path + "</p>");
            }
            String status = "200 OK";
            if (body == null) {
                status = "404 Not Found";
                body = html("Not found", "<p>404</p>");
                type = "text/html; charset=utf-8";
            }
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        } catch (Exception ignored) {
        }
    }

    private static byte[] html(String title, String content) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    // Renditions such as pump_7_160_100.jpg are served for the catalogue's pump_7_120_80.jpg.
    private boolean isImage(String name) {
        String base = name.replaceAll("_\\d+_\\d+(\\.\\w+)$", "$1");
        for (String[] p : products) {
            if (!p[3].isEmpty() && p[3].replaceAll("_\\d+_\\d+(\\.\\w+)$", "$1").equals(base)) return true;
        }
        return false;
    }

    private String index() {
        StringBuilder json = new StringBuilder("[");
        for (String[] p : products.subList(0, Math.min(indexLimit, products.size()))) {
            if (json.length() > 1) json.append(',');
            json.append('[').append(p[0]).append(",\"").append(jsonText(p[1])).append("\",").append(p[2])
                    .append(",\"").append(jsonText(p[3])).append("\"]");
        }
        return json.append(']').toString();
    }

    private static String jsonText(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private String search(String query) {
        StringBuilder page = new StringBuilder("<div class=\"results\">");
        String flat = flat(query);
        for (String[] p : products) {
            String name = flat(p[1]);
            boolean hit = !flat.isEmpty() && name.contains(flat);
            if (!hit && !flat.isEmpty()) {
                hit = true;
                for (String word : query.trim().split("\\s+")) hit &= name.contains(flat(word));
            }
            if (!hit) continue;
            // Even ids group thousands with a space, odd ids with a comma.
            String price = String.format(Locale.ROOT, "%,.2f", Double.parseDouble(p[2]));
            if (Integer.parseInt(p[0]) % 2 == 0) price = price.replace(',', ' ');
            String image = p[3].isEmpty() ? ""
                    : "<span class=\"listimage\"><img src=\"/PageImages/" + p[3] + "\" alt=\"\"></span>";
            page.append("<a href=\"https://www.store.example/products/p").append(p[0]).append("-item\"><span class=\"title h2\">")
                    .append(p[1].replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("</span>")
                    .append(image).append("<span class=\"item_price\" itemprop=\"price\">R ").append(price).append("</span></a>\n");
        }
        return page.append("</div>").toString();
    }

    private static String flat(String s) {
        return s.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
    }
}
