// Stand-ins for the two servers the code names, run on this machine: the reward gift server
// (HTTPS, port 20400, /RewardGift.aspx and /RewardSystemGift.aspx) and the push CDN (HTTP, port 80,
// a placeholder picture and sound under /push/). The hosts file stubs/hosts points
// gift-server.example and cdn.example at 127.0.0.1. The build makes the gift server's self-signed
// key pair with keytool (its path is the system property standin.keyStore) and a trust store for
// it that the JVM is given.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public final class StandInServers {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private StandInServers() {
    }

    /** Starts both servers once for this JVM, which may load this class more than once. */
    public static void start() throws Exception {
        synchronized (System.class) {
            if (!Boolean.getBoolean("standin.started")) {
                startServers();
                System.setProperty("standin.started", "true");
            }
        }
    }

    private static void startServers() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore"))) {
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

    /** The push picture (a solid 64x32 red PNG) and sound (a tenth of a second of silence). */
    private static void cdnFile(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/push/image_battle.png")) {
            BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, 0xC83C28);
                }
            }
            ImageIO.write(image, "png", content);
        } else if (path.equals("/push/noti_1.wav")) {
            AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
            byte[] silence = new byte[800];
            Arrays.fill(silence, (byte) 128);
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length),
                    AudioFileFormat.Type.WAVE, content);
        }
        if (content.size() == 0) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, content.size());
            try (OutputStream out = exchange.getResponseBody()) {
                content.writeTo(out);
            }
        }
        exchange.close();
    }
}
