/*
 * Stand-in for the app's servers, which can't be had here: one small HTTPS server on 127.0.0.1,
 * ports 443 and 2443, where the test JVM's hosts file (stubs/host/hosts) points the host names
 * that the code calls. Surefire starts it as a JUnit run listener, before any test.
 *
 * Everything it answers is computed from the data folder named by the system property
 * stubserver.data (default stubs/host/data):
 *   .../app/incre/getVersion               {"data": incre.json}
 *   .../app/incre/getFileList              {"data": the tree of www/, MD5s as BaseIncre.getMD5 writes them}
 *   .../app/incre/down?md5=                the file of www/ with that MD5
 *   .../app/incre/downZip                  www/ zipped under a top-level www/, with its length
 *   .../system/clientver/find/android/...  {"data": clientver.json}
 *   a multipart POST (the uploads)         each file kept in uploads/, answered
 *                                          {"data": {"url", "name"}} of what was stored
 *   any other GET                          the data folder's file at that path (the APK, the uploads)
 */
package com.ai.fyancard.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServer extends RunListener {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    public static synchronized void start() throws Exception {
        if (started)
            return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // sets up the JDK's TLS now, before Robolectric puts Conscrypt first among the providers
        ssl.createSSLEngine();
        for (int port : new int[]{443, 2443}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            File data = new File(System.getProperty("stubserver.data", "stubs/host/data")).getCanonicalFile();
            File www = new File(data, "www");
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (path.endsWith("/app/incre/getVersion")) {
                sendData(exchange, JsonParser.parseString(read(new File(data, "incre.json"))));
            } else if (path.endsWith("/app/incre/getFileList")) {
                sendData(exchange, fileList(www, data.getPath() + "/"));
            } else if (path.endsWith("/app/incre/down")) {
                String md5 = exchange.getRequestURI().getQuery().replaceAll(".*md5=([0-9a-f]+).*", "$1");
                File file = findByMd5(www, md5);
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : Files.readAllBytes(file.toPath()));
            } else if (path.endsWith("/app/incre/downZip")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    addToZip(out, www, "www/");
                }
                send(exchange, 200, zip.toByteArray());
            } else if (path.contains("/system/clientver/find/")) {
                sendData(exchange, JsonParser.parseString(read(new File(data, "clientver.json"))));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                sendData(exchange, storeUploads(exchange, type, new File(data, "uploads")));
            } else {
                File file = new File(data, path).getCanonicalFile();
                boolean found = file.isFile() && file.getPath().startsWith(data.getPath() + File.separator);
                send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The tree of a folder as BaseIncre.getFileList builds it: keys are paths less exceptPath. */
    private static JsonObject fileList(File dir, String exceptPath) throws Exception {
        JsonObject json = new JsonObject();
        File[] files = dir.listFiles();
        if (files == null)
            return json;
        Arrays.sort(files);
        for (File file : files) {
            String key = file.getPath().replace(exceptPath, "");
            if (file.isDirectory())
                json.add(key, fileList(file, exceptPath));
            else
                json.addProperty(key, md5(file));
        }
        return json;
    }

    private static File findByMd5(File dir, String md5) throws Exception {
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files) {
                File found = file.isDirectory() ? findByMd5(file, md5) : md5.equals(md5(file)) ? file : null;
                if (found != null)
                    return found;
            }
        return null;
    }

    /** As BaseIncre.getMD5: the digest as a positive number in hex, leading zeros dropped. */
    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        return new BigInteger(1, digest).toString(16);
    }

    /** Each folder's entry comes before its files. */
    private static void addToZip(ZipOutputStream out, File dir, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.closeEntry();
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                addToZip(out, file, name + file.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(name + file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
    }

    private static JsonObject storeUploads(HttpExchange exchange, String type, File dir) throws IOException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps every byte as one char, so the files come back out unchanged
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        JsonObject stored = new JsonObject();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0)
                continue;
            String headers = new String(part.substring(0, headerEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (!fileName.find())
                continue;
            String name = new File(fileName.group(1)).getName();
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(),
                    part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            stored.addProperty("url", "https://" + exchange.getRequestHeaders().getFirst("Host") + "/uploads/"
                    + URLEncoder.encode(name, "UTF-8"));
            stored.addProperty("name", name);
        }
        return stored;
    }

    private static void sendData(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
