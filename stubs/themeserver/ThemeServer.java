// Stand-in for the app's theme server (the Retrofit base URL in app.theme.RetrofitClient), which
// can't be had here. A small HTTP server on 127.0.0.1 and a free port, serving the catalogue in
// stubs/themeserver/catalogue.json:
//   GET /getallthemes?timeStamp=..&Application_Id=..  the JSON ThemeJsonParser reads: "message",
//       the settings and "data" (categories with their themes). When the client's timeStamp
//       ("yyyy-MM-dd HH:mm:ss") is not older than the catalogue's, only the settings come, with
//       the message "Not change in theme".
//   GET /themes/<GameobjectName>.zip  each theme's bundle zip (its Theme_Bundle URL), holding
//       "<Theme_Name>/<GameobjectName>.unity3d" and "<Theme_Name>/<SoundName>.mp3" placeholders.
//   GET /thumbs/<Id>.png  each theme's thumbnail (Thumnail_Big), a plain square in its colour.
// Theme_Bundle, Thumnail_Big and bundle_size are filled in by the server. start() starts it;
// pointAppHere() sets the system property "themes.baseUrl" that RetrofitClient reads; stop()
// stops it and clears the property.
package themeserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ThemeServer {
    public static final String DEFAULT_CATALOGUE = "stubs/themeserver/catalogue.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject catalogue;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Every request path with its query, oldest first, so a run can see what the app fetched. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private ThemeServer(File catalogueFile) throws IOException {
        catalogue = new JsonParser().parse(new String(Files.readAllBytes(catalogueFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (JsonElement category : catalogue.getAsJsonArray("categories")) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("themes")) {
                JsonObject theme = element.getAsJsonObject();
                byte[] zip = buildZip(theme);
                String zipPath = "/themes/" + theme.get("GameobjectName").getAsString() + ".zip";
                String thumbPath = "/thumbs/" + theme.get("Id").getAsString() + ".png";
                files.put(zipPath, zip);
                files.put(thumbPath, buildThumbnail(theme.get("colour").getAsString()));
                theme.addProperty("Theme_Bundle", baseUrl() + zipPath.substring(1));
                theme.addProperty("Thumnail_Big", baseUrl() + thumbPath.substring(1));
                theme.addProperty("bundle_size", zip.length);
            }
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the catalogue in stubs/themeserver (paths relative to the project). */
    public static ThemeServer start() throws IOException {
        return start(new File(DEFAULT_CATALOGUE));
    }

    public static ThemeServer start(File catalogueFile) throws IOException {
        ThemeServer themeServer = new ThemeServer(catalogueFile);
        themeServer.server.start();
        return themeServer;
    }

    /** The base URL to give the app, e.g. "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points RetrofitClient at this server. */
    public ThemeServer pointAppHere() {
        System.setProperty("themes.baseUrl", baseUrl());
        return this;
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty("themes.baseUrl"))) {
            System.clearProperty("themes.baseUrl");
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        byte[] body;
        String type;
        if (path.equals("/getallthemes")) {
            body = catalogueResponse(queryParam(query, "timeStamp")).toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (files.containsKey(path)) {
            body = files.get(path);
            type = path.endsWith(".png") ? "image/png" : "application/zip";
        } else {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(404, body.length);
            write(exchange, body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        write(exchange, body);
    }

    private static void write(HttpExchange exchange, byte[] body) throws IOException {
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The settings always come; the categories only when the client's timestamp is missing or
     * older than the catalogue's. The timestamps compare as text, which orders this format.
     */
    private JsonObject catalogueResponse(String clientTimeStamp) {
        JsonObject response = new JsonObject();
        for (Map.Entry<String, JsonElement> setting : catalogue.getAsJsonObject("settings").entrySet()) {
            response.add(setting.getKey(), setting.getValue());
        }
        String timeStamp = catalogue.get("timeStamp").getAsString();
        if (clientTimeStamp != null && clientTimeStamp.compareTo(timeStamp) >= 0) {
            response.addProperty("message", "Not change in theme");
            return response;
        }
        response.addProperty("message", "Theme list");
        response.addProperty("timeStamp", timeStamp);
        JsonArray data = catalogue.getAsJsonArray("categories").deepCopy();
        response.add("data", data);
        return response;
    }

    private static String queryParam(String query, String name) throws UnsupportedEncodingException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, "UTF-8").equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] buildZip(JsonObject theme) throws IOException {
        String folder = theme.get("Theme_Name").getAsString() + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(folder));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(folder + theme.get("GameobjectName").getAsString() + ".unity3d"));
        zip.write(("placeholder asset bundle " + theme.get("GameobjectName").getAsString()).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.putNextEntry(new ZipEntry(folder + theme.get("SoundName").getAsString() + ".mp3"));
        zip.write(("placeholder song " + theme.get("SoundName").getAsString()).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] buildThumbnail(String colour) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour, 16);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** Runs the server until the process is stopped, printing its base URL. */
    public static void main(String[] args) throws IOException {
        ThemeServer themeServer = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(themeServer.baseUrl());
    }
}
