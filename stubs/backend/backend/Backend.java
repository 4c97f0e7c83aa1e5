// Stand-in for the app's HTTP backend, which can't be had: a small, real, in-memory replacement of it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP server. Endpoint files register their paths (the part after BaseUrl) with on(path, api);
 * every call gets the envelope {"result":{resultCode,message,viewMessage},"data":...}.
 * GET BaseUrl + "upload/N.ext" serves stored files. Calls run one at a time, under this object's lock.
 */
public final class Backend {
    private static Backend running;

    /** The state: tables, files, SMS codes. */
    public final State db = new State();
    private final Map<String, Api> apis = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String seed;
    private String baseUrl;

    private Backend(String seed) {
        this.seed = seed;
        db.load(seed);
        AccountApi.register(this);
        UploadApi.register(this);

        MessageApi.register(this);

        SquareApi.register(this);

        SettingsApi.register(this);

        ApplyApi.register(this);

        VoteApi.register(this);

        CenterApi.register(this);
    }

    /** Starts the per-JVM backend on a free loopback port (once) and sets System property liekong.baseUrl. */
    public static synchronized Backend start() {
        if (running == null) {
            running = serve(0);
        }
        return running;
    }

    /** Runs the backend on the port args[0] (default 8089) until the process is stopped. */
    public static void main(String[] args) {
        Backend b;
        synchronized (Backend.class) {
            running = b = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        }
        System.out.println("[backend] serving " + b.baseUrl());
    }

    private static Backend serve(int port) {
        try {
            Backend b = new Backend(readSeed());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", b::handle);
            server.start();
            b.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("liekong.baseUrl", b.baseUrl);
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    /** The absolute URL of a stored file's path (what the app loads images from); "" for "". */
    public String url(String path) {
        return path == null || path.isEmpty() ? "" : baseUrl + path;
    }

    /** Registers an endpoint at a path after BaseUrl, e.g. "kongjie/json/fan/saveFanInfo.json". */
    public synchronized void on(String path, Api api) {
        apis.put(path, api);
    }

    /** Puts the state back to the seed: everything made since is forgotten. */
    public synchronized void reset() {
        db.load(seed);
    }

    /** The SMS code last sent to the phone and not yet used, or null (what the user would read on the phone). */
    public synchronized String smsCode(String phone) {
        return db.smsCode(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] stored = "GET".equals(ex.getRequestMethod()) ? db.file(path) : null;
            Api api = apis.get(path);
            if (stored != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", stored);
            } else if (api == null) {
                send(ex, 404, "text/plain; charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                Call c = Call.read(path, ex, db);
                Map<String, Object> reply;
                try {
                    reply = envelope("1000", "success", "操作成功", api.call(c));
                } catch (Fail f) {
                    reply = envelope(f.code, "fail", f.viewMessage, null);
                }
                System.out.println("[backend] " + path + " -> " + ((Map<?, ?>) reply.get("result")).get("resultCode"));
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> envelope(String code, String message, String viewMessage, Object data) {
        return State.row("result", State.row("resultCode", code, "message", message, "viewMessage", viewMessage),
                "data", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The seed: resource /seed.json on the class path, else the file stubs/backend/seed.json. */
    private static String readSeed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/seed.json"));
        }
        try (InputStream seed = in) {
            return new String(Call.readAll(seed), StandardCharsets.UTF_8);
        }
    }
}
