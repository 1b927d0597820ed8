// Stand-in for the video and positioning platform's servers, which cannot be had here: the SOAP
// web service at /ServicePort, the track upload at /track/uploads and the TCP location receiver,
// on this machine. Its users, groups, vehicles and routes come from platform.json beside it.
// Start: PlatformServer HTTP_PORT TCP_PORT [DATA_FILE]; port 0 takes a free one.
package platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Serves the SOAP calls, the track upload and the TCP receiver from one fixed JSON file, and keeps
 * what it is sent in two lists for checking. On the TCP side it follows the JT/T 808 framing but
 * only logs each frame and never writes back, whereas a JT/T 808 platform answers terminal
 * messages, with a general response where no dedicated reply is defined.
 */
public class PlatformServer {
    private final JsonObject data;
    private final HttpServer http;
    private final ServerSocket tcp;
    private final Set<String> regKeys = Collections.synchronizedSet(new HashSet<>());
    /** Each uploaded point as "temId time lat lng", and each TCP frame as it was reported. */
    public final List<String> points = Collections.synchronizedList(new ArrayList<>());
    public final List<String> frames = Collections.synchronizedList(new ArrayList<>());

    public PlatformServer(int httpPort, int tcpPort, Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/ServicePort", this::soap);
        http.createContext("/track/uploads", this::track);
        http.start();
        tcp = new ServerSocket(tcpPort, 50, loopback);
        Thread receiver = new Thread(this::receive, "platform-tcp");
        receiver.setDaemon(true);
        receiver.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        tcp.close();
    }

    public static void main(String[] args) throws IOException {
        Path dataFile = Paths.get(args.length > 2 ? args[2] : "stubs/server/platform/platform.json");
        PlatformServer server = new PlatformServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), dataFile);
        System.out.println("platform: http 127.0.0.1:" + server.httpPort() + ", tcp 127.0.0.1:" + server.tcpPort());
    }

    // ---- SOAP: arg0 the function, arg1 its version, arg2 the REGKEY, arg3 base64 of a JSON parameter

    private void soap(HttpExchange exchange) throws IOException {
        String envelope = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        int function = Integer.parseInt(arg(envelope, 0));
        String regKey = arg(envelope, 2);
        String param = arg(envelope, 3);
        JsonObject request = param.isEmpty() ? new JsonObject()
                : JsonParser.parseString(new String(Base64.getDecoder().decode(param), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        if (function == 45057) {
            login(request, reply);
        } else if (!regKeys.contains(regKey)) {
            reply.addProperty("ERRORCODE", 0xC9);
        } else if (function == 45058) {
            reply.addProperty("ERRORCODE", 0);
            reply.add("GROUPLIST", data.get("groups"));
        } else if (function == 45059) {
            vehicles(request, reply);
        } else if (function == 45825) {
            reply.addProperty("ERRORCODE", 0);
            reply.add("BUSLINELIST", data.get("routes"));
        } else {
            reply.addProperty("ERRORCODE", 0x1A);
        }
        JsonObject message = new JsonObject();
        message.addProperty("MSGTYPE", function);
        message.addProperty("TRANSNO", Integer.parseInt(arg(envelope, 1)));
        message.add("PARAM", reply);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(new Gson().toJson(message).getBytes(StandardCharsets.UTF_8));
        }
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:GetResponse xmlns:ns2=\"http://webservice.api.mvsp.streamax/\"><return>"
                + Base64.getEncoder().encodeToString(zipped.toByteArray())
                + "</return></ns2:GetResponse></soap:Body></soap:Envelope>";
        send(exchange, "text/xml; charset=utf-8", body);
    }

    private void login(JsonObject request, JsonObject reply) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("USERNAME").equals(request.get("USERNAME")) && u.get("PASSWORD").equals(request.get("PASSWORD"))) {
                String regKey = UUID.randomUUID().toString();
                regKeys.add(regKey);
                reply.addProperty("ERRORCODE", 0);
                reply.addProperty("REGKEY", regKey);
                JsonArray uaps = new JsonArray();
                uaps.add(data.get("uap"));
                reply.add("UAPLIST", uaps);
                return;
            }
        }
        reply.addProperty("ERRORCODE", 0x02);
    }

    private void vehicles(JsonObject request, JsonObject reply) {
        JsonArray all = data.getAsJsonArray("vehicles");
        int index = request.has("PAGEINDEX") ? request.get("PAGEINDEX").getAsInt() : 1;
        int size = request.has("PAGESIZE") ? request.get("PAGESIZE").getAsInt() : all.size();
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
            page.add(all.get(i));
        }
        reply.addProperty("ERRORCODE", 0);
        reply.addProperty("PAGEINDEX", index);
        reply.addProperty("CARINFOCOUNT", all.size());
        reply.add("CARINFOS", page);
    }

    private static String arg(String envelope, int n) {
        Matcher m = Pattern.compile("<arg" + n + "[^>]*>(.*?)</arg" + n + ">", Pattern.DOTALL).matcher(envelope);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    // ---- track upload: a GPSTransVO as JSON, the token in its header; "0" when taken

    private void track(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("token");
        String reply;
        try {
            JsonObject trans = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray gpss = trans.has("gpss") && trans.get("gpss").isJsonArray() ? trans.getAsJsonArray("gpss") : new JsonArray();
            if (token == null || token.isEmpty()) {
                reply = "1";
            } else if (gpss.size() == 0) {
                reply = "2";
            } else {
                for (JsonElement point : gpss) {
                    JsonObject p = point.getAsJsonObject();
                    String line = trans.get("temId").getAsString() + " " + p.get("gpsTime").getAsLong() + " "
                            + p.get("lat").getAsInt() / 1e6 + " " + p.get("lng").getAsInt() / 1e6;
                    points.add(line);
                    System.out.println("track: " + line);
                }
                reply = "0";
            }
        } catch (RuntimeException e) {
            reply = "3";
        }
        send(exchange, "text/plain; charset=utf-8", reply);
    }

    // ---- TCP: 0x7e-framed messages, 0x7d escaping, XOR check code

    private void receive() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept(); InputStream in = socket.getInputStream()) {
                ByteArrayOutputStream frame = null;
                for (int b; (b = in.read()) != -1; ) {
                    if (b != 0x7e) {
                        if (frame != null) {
                            frame.write(b);
                        }
                    } else if (frame == null || frame.size() == 0) {
                        frame = new ByteArrayOutputStream();
                    } else {
                        report(unescape(frame.toByteArray()));
                        frame = null;
                    }
                }
            } catch (IOException e) {
                // closed, or the peer went away
            }
        }
    }

    private static byte[] unescape(byte[] escaped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < escaped.length; i++) {
            if (escaped[i] == 0x7d && i + 1 < escaped.length) {
                // In JT/T 808 escaping, 0x7d 0x01 stands for 0x7d and 0x7d 0x02 for 0x7e; this
                // stub turns 0x7d followed by any byte other than 0x02 into 0x7d, without checking
                // for 0x01.
                out.write(escaped[++i] == 0x02 ? 0x7e : 0x7d);
            } else {
                out.write(escaped[i]);
            }
        }
        return out.toByteArray();
    }

    private void report(byte[] msg) {
        byte check = 0;
        for (int i = 0; i < msg.length - 1; i++) {
            check ^= msg[i];
        }
        String line;
        // The low ten bits of the attribute word give the body length, so body here holds the
        // header length, twelve bytes for a plain frame. Bit 13 is not read: in JT/T 808 it adds
        // four bytes of package total and number to the header, so on such a frame the terminal
        // digits below run on into the serial and package bytes.
        int body = msg.length - 1 - (((msg[2] & 0x03) << 8) | (msg[3] & 0xFF));
        if (body < 12 || check != msg[msg.length - 1]) {
            line = "frame with a wrong check code";
        } else {
            int id = (msg[0] & 0xFF) << 8 | msg[1] & 0xFF;
            line = String.format("frame 0x%04x terminal %s", id, bcd(msg, 4, body - 6));
            // Only the 28 bytes of basic location data are read; the additional information items
            // that JT/T 808 allows after them are not parsed.
            if (id == 0x0200 && msg.length - 1 - body >= 28) {
                line += " lat " + bigEndian(msg, body + 8) / 1e6 + " lng " + bigEndian(msg, body + 12) / 1e6
                        + " time " + bcd(msg, body + 22, 6);
            }
        }
        frames.add(line);
        System.out.println("tcp: " + line);
    }

    private static int bigEndian(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    private static String bcd(byte[] b, int at, int n) {
        StringBuilder digits = new StringBuilder();
        for (int i = at; i < at + n; i++) {
            digits.append((b[i] >> 4) & 0x0F).append(b[i] & 0x0F);
        }
        return digits.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
