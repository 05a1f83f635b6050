// Small working replacement of the radio-list server that the app calls, on the JDK's HTTP server, with
// the stations of stations.txt beside it. POST radyo.php answers a genre's stations in ISO-8859-9 as
// "name@@streamUrl©name@@streamUrl..." (or ABORT); a GET of a station's stream answers a short WAV tone.
package radiolist;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class RadioListServer {
    private static final Charset TURKISH = Charset.forName("ISO-8859-9");

    /** Each request that reached the server, as "METHOD path". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final String password = System.getProperty("radiolist.password", "PASSWORD_PLACEHOLDER");
    private final List<String[]> stations; // genre, name, stream URL
    private final HttpServer server;

    public RadioListServer(int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RadioListServer.class.getResourceAsStream("stations.txt"), StandardCharsets.UTF_8))) {
            stations = reader.lines().filter(line -> !line.startsWith("#"))
                    .map(line -> line.split("\\|")).collect(Collectors.toList());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        byte[] body = null;
        if (path.equals("/radyo.php")) {
            body = stationList(new String(exchange.getRequestBody().readAllBytes(), TURKISH)).getBytes(TURKISH);
        } else {
            for (String[] station : stations) {
                if (path.equals(URI.create(station[2]).getPath())) {
                    body = tone();
                }
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body == null ? new byte[0] : body);
        }
    }

    private String stationList(String form) {
        String sifre = null;
        String tur = null;
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue[0].equals("sifre")) {
                sifre = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            } else if (keyValue[0].equals("tur")) {
                tur = URLDecoder.decode(keyValue[1], TURKISH);
            }
        }
        if (!password.equals(sifre)) {
            return "ABORT";
        }
        List<String> found = new ArrayList<>();
        for (String[] station : stations) {
            if ("Tümü".equals(tur) || station[0].equals(tur)) {
                found.add(station[1] + "@@" + station[2]);
            }
        }
        return found.isEmpty() ? "ABORT" : String.join("©", found);
    }

    /** One second of a 440 Hz tone: a WAV file of 16-bit mono PCM at 8 kHz. */
    private static byte[] tone() {
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(TURKISH)).putInt(36 + 16000).put("WAVEfmt ".getBytes(TURKISH)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(TURKISH)).putInt(16000);
        for (int i = 0; i < 8000; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return wav.array();
    }
}
