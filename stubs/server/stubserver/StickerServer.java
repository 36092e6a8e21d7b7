/*
 * Stand-in for the app's server, the hosts stickers.example and links.example of Api/Config.java,
 * which can't be had here. It serves data/catalogo.json and the placeholder images in data/images,
 * answering as the app's Api reads (JSON root "MaterialWallpaper"). Votes and downloads change in
 * memory only. A run points the app at it with the JVM's http.proxyHost/http.proxyPort, so every
 * request reaches it with its absolute URL.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StickerServer {
    public static final File DATA = new File(System.getProperty("stub.data", "stubs/server/data"));

    private final HttpServer http;
    private final JsonObject catalogo;

    /**
     * Starts on a free port of 127.0.0.1.
     */
    public StickerServer() throws IOException {
        catalogo = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA, "catalogo.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Sends the JVM's plain-http requests, whatever their host, to this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + getPort());
    }

    public synchronized JsonObject getPack(int cid) {
        for (JsonElement pack : catalogo.getAsJsonArray("packs")) {
            if (pack.getAsJsonObject().get("cid").getAsInt() == cid) {
                return pack.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized JsonObject getSticker(int id) {
        for (JsonElement pack : catalogo.getAsJsonArray("packs")) {
            for (JsonElement sticker : pack.getAsJsonObject().getAsJsonArray("stickers")) {
                if (sticker.getAsJsonObject().get("id").getAsInt() == id) {
                    JsonObject copia = sticker.getAsJsonObject().deepCopy();
                    copia.add("cat_id", pack.getAsJsonObject().get("cid"));
                    return copia;
                }
            }
        }
        return null;
    }

    public synchronized JsonObject getGif(int id) {
        for (JsonElement gif : catalogo.getAsJsonArray("gifs")) {
            if (gif.getAsJsonObject().get("id").getAsInt() == id) {
                return gif.getAsJsonObject();
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        // Api doubles some '/': normalise. An encoded '/' stays inside its segment, as on a web
        // server.
        String path = uri.getRawPath().replaceAll("/+", "/");
        Map<String, String> query = new HashMap<>();
        if (uri.getQuery() != null) {
            for (String par : uri.getQuery().split("&")) {
                String[] kv = par.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        try {
            switch (path) {
                case "/api.php":
                    if (!query.containsKey("cat_id")) {
                        json(exchange, packs());
                    } else if (query.get("cat_id").equals("8")) {
                        json(exchange, catalogo.getAsJsonArray("gifs"));
                    } else {
                        json(exchange, stickers(Integer.parseInt(query.get("cat_id"))));
                    }
                    return;
                case "/votos.php": {
                    JsonObject sticker = original(Integer.parseInt(query.get("cid")));
                    int votos = sticker.get("votos").getAsInt() + (query.get("vto").equals("0") ? 1 : -1);
                    sticker.addProperty("votos", votos);
                    JsonArray respuesta = new JsonArray();
                    respuesta.add(getSticker(sticker.get("id").getAsInt()));
                    json(exchange, respuesta);
                    return;
                }
                case "/descargas.php": {
                    int cid = Integer.parseInt(query.get("cid"));
                    JsonObject pack = getPack(cid);
                    pack.addProperty("descargas", pack.get("descargas").getAsInt() + 1);
                    json(exchange, stickers(cid));
                    return;
                }
                case "/actualizar-votos.php": {
                    JsonObject gif = getGif(Integer.parseInt(query.get("id")));
                    gif.addProperty("votos", gif.get("votos").getAsInt() + Integer.parseInt(query.get("inc")));
                    json(exchange, new JsonArray());
                    return;
                }
                case "/enlace.php": {
                    JsonArray respuesta = new JsonArray();
                    respuesta.add(catalogo.getAsJsonObject("enlace"));
                    json(exchange, respuesta);
                    return;
                }
                default:
                    file(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonArray packs() {
        JsonArray packs = new JsonArray();
        for (JsonElement elemento : catalogo.getAsJsonArray("packs")) {
            JsonObject pack = elemento.getAsJsonObject();
            long bytes = 0;
            for (JsonElement sticker : pack.getAsJsonArray("stickers")) {
                bytes += image(sticker.getAsJsonObject().get("image").getAsString()).length();
            }
            JsonObject fila = new JsonObject();
            fila.add("cid", pack.get("cid"));
            fila.add("category_name", pack.get("category_name"));
            fila.add("category_image", pack.get("category_image"));
            fila.add("descargas", pack.get("descargas"));
            fila.addProperty("total_size", (bytes + 1023) / 1024);
            packs.add(fila);
        }
        return packs;
    }

    private JsonArray stickers(int cid) {
        JsonArray stickers = new JsonArray();
        for (JsonElement sticker : getPack(cid).getAsJsonArray("stickers")) {
            stickers.add(getSticker(sticker.getAsJsonObject().get("id").getAsInt()));
        }
        return stickers;
    }

    private JsonObject original(int id) {
        for (JsonElement pack : catalogo.getAsJsonArray("packs")) {
            for (JsonElement sticker : pack.getAsJsonObject().getAsJsonArray("stickers")) {
                if (sticker.getAsJsonObject().get("id").getAsInt() == id) {
                    return sticker.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("no sticker " + id);
    }

    private static File image(String name) {
        return new File(new File(DATA, "images"), new File(name).getName());
    }

    /**
     * stickers/<image>, upload/category/<tray>, upload/<gif> and upload/thumbs/<gif>.
     */
    private void file(HttpExchange exchange, String path) throws IOException {
        String[] prefijos = {"/stickers/", "/upload/category/", "/upload/thumbs/", "/upload/"};
        for (String prefijo : prefijos) {
            if (path.startsWith(prefijo) && image(path.substring(prefijo.length())).isFile()) {
                String tipo = path.endsWith(".gif") ? "image/gif" : "image/png";
                send(exchange, 200, tipo, Files.readAllBytes(image(path.substring(prefijo.length())).toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, JsonArray filas) throws IOException {
        JsonObject respuesta = new JsonObject();
        respuesta.add("MaterialWallpaper", filas);
        send(exchange, 200, "application/json", respuesta.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String tipo, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", tipo);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
