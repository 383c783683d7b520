// Local stand-in of the app's server: HTTP message endpoint, user images and SNTP time, all in memory.
package com.ixlara.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The app's server, run locally: {@code start(0, 0, key)} binds free ports on 127.0.0.1, then the
 * app's SERVER_BASE_URI setting is {@link #getBaseUri()} and its SERVER_SHARED_KEY setting the
 * same key. Every message goes to {@code <base>menudroid/api/} (POST, gzip'd JSON MessageDTO,
 * dispatched on its type); images are served by GET at
 * {@code <base>menudroid/user_images/<userGuid>/<guid>_<cropped|source>.jpg}. It grants no licence.
 */
public final class StubServer {
    public static final String API_PATH = "/menudroid/api";
    public static final String IMAGES_PATH = "/menudroid/user_images/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private HttpServer http;
    private ExecutorService executor;
    private SntpServer sntp;
    private MessageHandler handler;
    private String key;

    /** An account as the server holds it. status: the User.UserStatusEnum code. */
    public static final class Account {
        public static final int WAITING_ACTIVATION = 0;
        public static final int ACTIVE = 1;
        public static final int INACTIVE = 2;
        public static final int CLOSED = 3;

        public String guid;
        public String username;
        public String password;
        public String email;
        public String firstNames;
        public String lastNames;
        public String alternateEmail;
        public String countryCode;
        public String country;
        public String address;
        public String phone;
        public String referrer;
        public String secretQuestion;
        public String secretAnswer;
        public int status;
        public long timeStamp;

        Account copy() {
            Account a = new Account();
            a.guid = guid;
            a.username = username;
            a.password = password;
            a.email = email;
            a.firstNames = firstNames;
            a.lastNames = lastNames;
            a.alternateEmail = alternateEmail;
            a.countryCode = countryCode;
            a.country = country;
            a.address = address;
            a.phone = phone;
            a.referrer = referrer;
            a.secretQuestion = secretQuestion;
            a.secretAnswer = secretAnswer;
            a.status = status;
            a.timeStamp = timeStamp;
            return a;
        }

        @Override
        public String toString() {
            return username + " (" + guid + ", status " + status + ")";
        }
    }

    /** A feedback message (type 18) as received. */
    public static final class Feedback {
        public String email;
        public String subject;
        public String message;
        public String deviceUUID;
        /** The signed-in account's guid, null when sent without a session. */
        public String userGuid;
        public long receivedAt;

        Feedback copy() {
            Feedback f = new Feedback();
            f.email = email;
            f.subject = subject;
            f.message = message;
            f.deviceUUID = deviceUUID;
            f.userGuid = userGuid;
            f.receivedAt = receivedAt;
            return f;
        }
    }

    /**
     * Starts the HTTP server and the SNTP server on 127.0.0.1 (0 = a free port) with the shared
     * key (Base64 of 16, 24 or 32 bytes; null or empty = a new random key, see {@link #getKey()}).
     * Returns the HTTP port.
     */
    public synchronized int start(int httpPort, int sntpPort, String base64Key) throws IOException {
        if (http != null) {
            throw new IllegalStateException("Already started on " + getBaseUri());
        }
        key = base64Key == null || base64Key.trim().isEmpty() ? PayloadCipher.newKey() : base64Key.trim();
        handler = new MessageHandler(new PayloadCipher(key));
        sntp = new SntpServer();
        sntp.start(sntpPort);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer-http");
            t.setDaemon(true);
            return t;
        });
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        } catch (IOException e) {
            stopQuietly();
            throw e;
        }
        http.createContext(API_PATH, this::handleApi);
        http.createContext(IMAGES_PATH, this::handleImage);
        http.setExecutor(executor);
        http.start();
        handler.setBaseUri(getBaseUri());
        return http.getAddress().getPort();
    }

    public void stop() {
        stopQuietly();
    }

    private synchronized void stopQuietly() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (sntp != null) {
            try {
                sntp.stop();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sntp = null;
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;/", the value for the app's SERVER_BASE_URI setting. */
    public synchronized String getBaseUri() {
        return "http://127.0.0.1:" + getHttpPort() + "/";
    }

    public synchronized int getHttpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized int getSntpPort() {
        return sntp == null ? -1 : sntp.getPort();
    }

    /** The shared key (Base64), the value for the app's SERVER_SHARED_KEY setting. */
    public synchronized String getKey() {
        return key;
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Copies of every account, in creation order (passwords included). */
    public List<Account> getUsers() {
        return handler().getUsers();
    }

    /** The account with this username (case ignored), or null. */
    public Account getUser(String username) {
        for (Account a : getUsers()) {
            if (a.username != null && a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    /** Registers an account directly, active or waiting for activation; returns its guid. */
    public String addAccount(String username, String password, boolean active) {
        return handler().addAccount(username, password, active);
    }

    /**
     * Copies of the rows held for a DTO simple name (e.g. "MenuDTO", "EntityImageDTO"), deleted
     * ones included (isDeleted 1); timeStamp is the server's.
     */
    public List<JsonObject> getEntities(String dtoName) {
        return handler().getEntities(dtoName);
    }

    /**
     * Stores a row (it needs a guid) as if the account's other device had sent it; returns the
     * server timestamp it got. It reaches the app on its next sync of that area.
     */
    public long putEntity(String ownerUsername, String dtoName, JsonObject dto) {
        return handler().putEntity(ownerUsername, dtoName, dto);
    }

    public List<Feedback> getFeedback() {
        return handler().getFeedback();
    }

    /** The BasePurchaseDTO objects received (type 15), each with "_deviceUUID" added. */
    public List<JsonObject> getPurchases() {
        return handler().getPurchases();
    }

    /** The devices as last sent, with the server's userGuid, menuGuid and businessGuid. */
    public List<JsonObject> getDevices() {
        return handler().getDevices();
    }

    /** An uploaded image; type "cropped" or "source". Null when absent. */
    public byte[] getImage(String userGuid, String imageGuid, String type) {
        return handler().getImage(MessageHandler.imagePath(userGuid, imageGuid, type));
    }

    private synchronized MessageHandler handler() {
        if (handler == null) {
            throw new IllegalStateException("Not started");
        }
        return handler;
    }

    // ------------------------------------------------------------------ HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            JsonObject reply;
            String json;
            try {
                json = gunzip(body);
            } catch (IOException e) {
                json = null;
            }
            reply = json == null
                    ? MessageHandler.error(MessageHandler.ERROR, "The request body is not gzip'd JSON.")
                    : handler().handle(json);
            byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (accept != null && accept.toLowerCase().contains("gzip")) {
                out = gzip(out);
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
            byte[] image = path.contains("..") ? null : handler().getImage(path);
            if (image == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            if ("HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(image);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ command line

    /**
     * {@code --http-port N} (default 8080), {@code --sntp-port N} (default 1123), {@code --key
     * BASE64} (default: a new random key). Prints the base URI, the ports and the key, then runs
     * until stopped (Ctrl-C).
     */
    public static void main(String[] args) throws Exception {
        int httpPort = 8080;
        int sntpPort = 1123;
        String key = null;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            String value = i + 1 < args.length ? args[i + 1] : null;
            if ("--http-port".equals(arg) && value != null) {
                httpPort = Integer.parseInt(value);
                i++;
            } else if ("--sntp-port".equals(arg) && value != null) {
                sntpPort = Integer.parseInt(value);
                i++;
            } else if ("--key".equals(arg) && value != null) {
                key = value;
                i++;
            } else {
                System.err.println("Usage: StubServer [--http-port N] [--sntp-port N] [--key BASE64]");
                System.exit(2);
            }
        }
        final StubServer server = new StubServer();
        server.start(httpPort, sntpPort, key);
        System.out.println("Base URI (SERVER_BASE_URI): " + server.getBaseUri());
        System.out.println("HTTP port: " + server.getHttpPort());
        System.out.println("SNTP port (UDP, 127.0.0.1): " + server.getSntpPort());
        System.out.println("Key (SERVER_SHARED_KEY): " + server.getKey());
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        stopped.await();
    }
}
