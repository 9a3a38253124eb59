/*
 * Stand-in for the forecast service at http://forecast.example/, which ClimateControl's
 * ForecastLoader asks and which can't be had. It listens on 127.0.0.1; the MIDlet's JVM reaches it
 * as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so each request line
 * carries the absolute URL. It answers the service's two requests from what it is asked:
 *
 *   GET /town.php?t=<name>                the five-digit code of a town of TOWNS, "00000" for any
 *                                         other name; the name comes percent-encoded in the
 *                                         one-byte Cyrillic code page (windows-1251)
 *   GET /mob<version>/<code>/<1..3>.txt   a forecast for a town of TOWNS in variant 1, 2 or 3,
 *                                         made up from code, variant and today's date: "dd.mm.yyyy",
 *                                         the first quarter-day slot (0, night), 16 entries of 26
 *                                         characters (today and the next three days, four quarters
 *                                         each) and a version character
 *
 * Anything else gets 404. Start it with
 *   java -cp target/suite-stubs.jar forecast.ForecastServer <port>
 * It stops by itself after 30 minutes without a request.
 */
package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public final class ForecastServer {

    /** Code, Latin name and Cyrillic name of each town the service knows. */
    static final String[][] TOWNS = {
        {"27612", "Moscow", "\u041c\u043e\u0441\u043a\u0432\u0430"},
        {"26063", "Petersburg", "\u041f\u0435\u0442\u0435\u0440\u0431\u0443\u0440\u0433"},
        {"27402", "Tver", "\u0422\u0432\u0435\u0440\u044c"},
        {"28698", "Omsk", "\u041e\u043c\u0441\u043a"},
        {"27595", "Kazan", "\u041a\u0430\u0437\u0430\u043d\u044c"},
        {"28225", "Perm", "\u041f\u0435\u0440\u043c\u044c"},
        {"37171", "Sochi", "\u0421\u043e\u0447\u0438"},
    };

    private static final long IDLE_LIMIT = 30 * 60 * 1000L;

    private static volatile long lastRequest = System.currentTimeMillis();

    /** Starts the server on 127.0.0.1 and the given port (0: a free one). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ForecastServer::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Forecast stand-in on 127.0.0.1:" + server.getAddress().getPort());
        while (System.currentTimeMillis() - lastRequest < IDLE_LIMIT) {
            Thread.sleep(1000);
        }
        server.stop(0);
    }

    /** Answers one request of the service, with its Content-Length; 404 for anything else. */
    public static void answer(HttpExchange exchange) throws IOException {
        lastRequest = System.currentTimeMillis();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = null;
        if (path.equals("/town.php") && query != null && query.startsWith("t=")) {
            body = townCode(URLDecoder.decode(query.substring(2), "windows-1251"));
        } else if (path.matches("/mob[0-9.]+/[0-9]{5}/[1-3]\\.txt")) {
            String[] parts = path.split("/");
            if (isTown(parts[2])) {
                body = forecast(parts[2], parts[3].charAt(0) - '0', LocalDate.now());
            }
        }
        byte[] data = body == null ? new byte[0] : body.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static String townCode(String name) {
        for (String[] town : TOWNS) {
            if (town[1].equalsIgnoreCase(name.trim()) || town[2].equalsIgnoreCase(name.trim())) {
                return town[0];
            }
        }
        return "00000";
    }

    private static boolean isTown(String code) {
        for (String[] town : TOWNS) {
            if (town[0].equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The forecast record: each entry is wind (hex digit 0..d), temperature (8, "-3..+1"),
     * pressure range (8, "748..753"), cloud type (digit 0..8), precipitation in mm (2, blank for
     * a clear sky) and humidity in % (6, "65..80").
     */
    public static String forecast(String code, int variant, LocalDate date) {
        StringBuilder out = new StringBuilder(date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
        out.append('0');
        // colder in winter, warmer in summer, and each day of the year a little different
        int season = (int) Math.round(12 * -Math.cos(2 * Math.PI * (date.getMonthValue() - 1) / 12.0));
        int[] dayTime = {-4, -2, 3, 1};
        for (int i = 0; i < 16; i++) {
            int n = noise(code, variant, date.plusDays(i / 4).toEpochDay(), i);
            int temp = season + dayTime[i % 4] + n % 7 - 3;
            int pressure = 745 + (n >> 3) % 28;
            int cloud = (n >> 8) % 9;
            int humidity = 45 + (n >> 12) % 40;
            out.append(Integer.toHexString((n >> 16) % 14));
            out.append(String.format("%8s", String.format("%+d..%+d", temp - 2, temp)));
            out.append(pressure).append("..").append(pressure + (n >> 20) % 6);
            out.append(cloud);
            out.append(cloud == 0 ? "  " : String.format("%2d", (n >> 24) % (cloud < 4 ? 2 : 20)));
            out.append(String.format("%6s", humidity + ".." + (humidity + (n >> 5) % 15)));
        }
        return out.append('0').toString();
    }

    /** A number from 0 to 2^31 - 1 that only the town, variant, day and entry decide. */
    private static int noise(String code, int variant, long day, int entry) {
        long x = (Long.parseLong(code) * 31 + variant) * 1000003L + day * 7919 + entry;
        x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
        x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return (int) ((x ^ (x >>> 33)) & 0x7fffffff);
    }
}
