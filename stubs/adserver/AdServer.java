/*
 * STAND-IN for the ad server and the icon host, which can't be had here. It is not their code.
 * HTTPS on 127.0.0.1:443 with the key in server.p12; the JVM is pointed at it by the hosts file
 * and trust store beside this file (see the README).
 *   POST /GetAds/android                    answers the JSON ad list it was handed
 *   POST /RegisterStatistics                records the form, printing one line for each
 *   GET  /assets/images/apps/icon[-low]/... a small PNG, counting the requests per path
 * By hand: java stubs/adserver/AdServer.java [ads.json]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdServer {

    public final List<Map<String, String>> statistics = new ArrayList<>();
    public final Map<String, Integer> iconRequests = new HashMap<>();
    private final HttpsServer server;
    private volatile String ads;

    public AdServer(String ads) throws Exception {
        this.ads = ads;
        String folder = new File("stubs/adserver").isDirectory() ? "stubs/adserver" : ".";
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(folder + "/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/GetAds/android", exchange -> send(exchange, "application/json", this.ads.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/RegisterStatistics", exchange -> {
            Map<String, String> form = readForm(exchange);
            synchronized (statistics) {
                statistics.add(form);
            }
            System.out.println("statistics: " + form);
            send(exchange, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/assets/images/apps/", exchange -> {
            synchronized (iconRequests) {
                iconRequests.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
            }
            send(exchange, "image/png", icon());
        });
    }

    public void setAds(String ads) {
        this.ads = ads;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static byte[] icon() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                image.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        String ads = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8) : "[]";
        new AdServer(ads).start();
        System.out.println("ad server stand-in on https://127.0.0.1:443 (www.adserver.example, www.promo-host.example)");
    }
}
