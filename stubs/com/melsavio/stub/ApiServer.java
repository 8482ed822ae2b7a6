// Stand-in for the maker's online server (not available): the API that update/ApiClient signs and
// encrypts for (remote config, event upload, app update query, crash upload) plus plain file
// downloads. Plain Java on 127.0.0.1; everything it holds and receives lives in one data folder:
//   config.json    [{"name","value","version"}, ...]  entries for POST /v1/app/config
//   releases.json  [{"versionCode","versionName","description","file"}, ...]  for POST /v1/app/update
//   files/         served by GET /files/<name> (banner images, release apks)
//   track/, crash/ what POST /v1/track and POST /v1/crash received, one file per request
package com.melsavio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiServer {

    private final File dataDir;
    private final String apiKey;
    private final String aesKey;
    private String crashKey;
    private HttpServer server;
    private int port;

    public ApiServer(File dataDir, String apiKey, String aesKey) {
        this.dataDir = dataDir;
        this.apiKey = apiKey;
        this.aesKey = aesKey;
    }

    /** The key the app packs crash logs with; without it crash uploads are kept as received. */
    public ApiServer setCrashKey(String crashKey) {
        this.crashKey = crashKey;
        return this;
    }

    /** Listens on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public int start(int wantedPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        return port;
    }

    public int start() throws IOException {
        return start(0);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** What the server stored under track/ or crash/, oldest first, as text. */
    public List<String> stored(String kind) throws IOException {
        List<String> result = new ArrayList<>();
        File[] files = new File(dataDir, kind).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                result.add(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                File f = new File(new File(dataDir, "files"), path.substring(7));
                if (!f.isFile()) {
                    reply(ex, 404, "not found".getBytes());
                } else {
                    reply(ex, 200, Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "method".getBytes());
                return;
            }
            byte[] sent = readAll(ex.getRequestBody());
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String ts = query.get("timestamp");
            if (!apiKey.equals(ex.getRequestHeaders().getFirst("X-ApiKey"))
                    || !"cbc".equals(ex.getRequestHeaders().getFirst("X-ApiEncoding"))
                    || ts == null || !sign(ts, sent).equals(query.get("sign"))) {
                reply(ex, 403, "bad key or signature".getBytes());
                return;
            }
            byte[] body = decrypt(sent);
            String answer;
            switch (path) {
                case "/v1/app/config":
                    answer = config(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "/v1/track":
                    new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("actions");
                    keep("track", ".json", body);
                    answer = "{\"success\":true}";
                    break;
                case "/v1/app/update":
                    answer = update(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "/v1/crash":
                    keep("crash", ".log", crashKey == null ? body : unpackCrash(body));
                    answer = "{\"success\":true}";
                    break;
                default:
                    reply(ex, 404, "no such api".getBytes());
                    return;
            }
            reply(ex, 200, encrypt(answer.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            reply(ex, 400, String.valueOf(e).getBytes());
        }
    }

    /**
     * The entries named in "keys" whose version is newer than the client's; an entry whose version
     * is not a whole number cannot be compared and is sent with that version as it stands.
     */
    private String config(JSONObject request) throws Exception {
        JSONObject keys = request.getJSONObject("keys");
        JSONArray answer = new JSONArray();
        JSONArray entries = readArray("config.json");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            String name = e.getString("name");
            String version = e.optString("version");
            boolean number = version.matches("-?\\d+");
            if (keys.has(name) && (!number || e.getInt("version") > keys.getInt(name))) {
                answer.put(new JSONObject().put("name", name).put("value", e.getString("value"))
                        .put("version", number ? String.valueOf(e.getInt("version")) : version));
            }
        }
        return answer.toString();
    }

    /** The newest release when it is newer than the client's version_code. */
    private String update(JSONObject request) throws Exception {
        int clientCode = request.getInt("version_code");
        JSONArray releases = readArray("releases.json");
        JSONObject newest = null;
        for (int i = 0; i < releases.length(); i++) {
            JSONObject r = releases.getJSONObject(i);
            if (newest == null || r.getInt("versionCode") > newest.getInt("versionCode")) {
                newest = r;
            }
        }
        if (newest == null || newest.getInt("versionCode") <= clientCode) {
            return new JSONObject().put("update", false).toString();
        }
        File apk = new File(new File(dataDir, "files"), newest.getString("file"));
        JSONObject release = new JSONObject()
                .put("versionCode", newest.getInt("versionCode"))
                .put("versionName", newest.getString("versionName"))
                .put("description", newest.optString("description"))
                .put("downloadUrl", baseUrl() + "/files/" + apk.getName())
                .put("size", apk.length());
        return new JSONObject().put("update", true).put("release", release).toString();
    }

    private JSONArray readArray(String name) throws Exception {
        File f = new File(dataDir, name);
        return f.isFile() ? new JSONArray(new String(Files.readAllBytes(f.toPath()),
                StandardCharsets.UTF_8)) : new JSONArray();
    }

    private synchronized void keep(String kind, String suffix, byte[] data) throws IOException {
        File dir = new File(dataDir, kind);
        dir.mkdirs();
        String[] names = dir.list();
        Files.write(new File(dir, String.format("%06d%s", names.length, suffix)).toPath(), data);
    }

    /** A crash log arrives gzipped and AES/ECB-encrypted with the crash key. */
    private byte[] unpackCrash(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(crashKey.getBytes(), "AES"));
        return readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(cipher.doFinal(data))));
    }

    /** HMAC-SHA256 keyed with the AES key over "timestamp" + ts followed by the body as sent. */
    private String sign(String ts, byte[] sent) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(("timestamp" + ts).getBytes(StandardCharsets.UTF_8));
        mac.update(sent);
        return Base64.getEncoder().encodeToString(mac.doFinal());
    }

    private byte[] decrypt(byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"),
                new IvParameterSpec(Arrays.copyOf(data, 16)));
        return aes.doFinal(data, 16, data.length - 16);
    }

    private byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"),
                new IvParameterSpec(iv));
        byte[] sealed = aes.doFinal(data);
        byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return out;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Runs the stand-in for the app: ApiServer <data folder> <port> <api key> <aes key> [crash key]. */
    public static void main(String[] args) throws Exception {
        ApiServer s = new ApiServer(new File(args[0]), args[2], args[3]);
        if (args.length > 4) {
            s.setCrashKey(args[4]);
        }
        s.start(Integer.parseInt(args[1]));
        System.out.println("listening on " + s.baseUrl());
    }
}
