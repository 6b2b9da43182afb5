// Stand-ins for the two servers the code names, run on this machine: the reward gift server
// (HTTPS, port 20400, /RewardGift.aspx and /RewardSystemGift.aspx) and the push CDN (HTTP, port 80,
// the files under stubs/cdn). The hosts file stubs/hosts points gift-server.example and cdn.example
// at 127.0.0.1, and stubs/gift-server-trust.p12 lets the JVM trust the gift server's self-signed
// certificate (stubs/gift-server.p12, made by keytool).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean started;

    private StandInServers() {
    }

    /** Starts both servers once for this JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/gift-server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer gift = HttpsServer.create(new InetSocketAddress("127.0.0.1", 20400), 0);
        gift.setHttpsConfigurator(new HttpsConfigurator(tls));
        gift.createContext("/RewardGift.aspx", StandInServers::rewardGift);
        gift.createContext("/RewardSystemGift.aspx", StandInServers::rewardGift);
        gift.start();

        HttpServer cdn = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        cdn.createContext("/", StandInServers::cdnFile);
        cdn.start();
        started = true;
    }

    /** Body "MSG=" + Base64 of the gzipped JSON; 200 when PID and CouponID are there and not empty. */
    private static void rewardGift(HttpExchange exchange) throws IOException {
        int status;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!body.startsWith("MSG=")) {
            status = 400;
        } else {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body.substring(4))))) {
                JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                status = json.optString("PID").isEmpty() || json.optString("CouponID").isEmpty() ? 400 : 200;
            } catch (IOException | IllegalArgumentException | JSONException e) {
                status = 400;
            }
        }
        System.out.println("gift-server: " + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private static void cdnFile(HttpExchange exchange) throws IOException {
        File root = new File("stubs/cdn").getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.isFile() || !file.toPath().startsWith(root.toPath())) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] content = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }
}
