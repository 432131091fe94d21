// Stand-in for the IM media server (the upload and download hosts of UrlGenerator): keeps each uploaded file and serves it, on loopback, at the download URL the plug-in's UrlGenerator computes for it.
package com.im.server;

import android.util.Pair;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yy.mobile.plugin.im.core.uploadMedia.media.UrlGenerator;
import com.yy.mobile.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class MediaServer {

    private static MediaServer instance;

    private final HttpServer http;
    private final File store;
    /** Stored files by the path of their download URL (every media host serves the same store). */
    private final Map<String, File> files = new ConcurrentHashMap<>();

    /** Starts the server once; its base URL, http://127.0.0.1:port. */
    public static synchronized String start() throws IOException {
        if (instance == null) {
            instance = new MediaServer();
        }
        return "http://127.0.0.1:" + instance.http.getAddress().getPort();
    }

    private MediaServer() throws IOException {
        store = Files.createTempDirectory("imss").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "media-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer = null;
        try (InputStream in = exchange.getRequestBody()) {
            if ("POST".equals(exchange.getRequestMethod())) {
                UrlGenerator.MediaType type = "/user_upl.php".equals(path) ? UrlGenerator.MediaType.IMAGE
                        : "/user_sml.php".equals(path) ? UrlGenerator.MediaType.SMILE
                        : "/user_snd.php".equals(path) ? UrlGenerator.MediaType.AUDIO : null;
                String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
                answer = type == null ? null : upload(type, readAll(in), boundary);
            } else if (files.containsKey(path)) {
                answer = Files.readAllBytes(files.get(path).toPath());
            }
        } catch (Exception e) {
            answer = null;
        }
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    /** Stores the form's file part as "<length>-<md5><extension>" and answers its download URL. */
    private byte[] upload(UrlGenerator.MediaType type, byte[] body, String boundary) throws Exception {
        // ISO-8859-1 keeps one char a byte, so the file part's bytes come back unchanged.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
            String extension = FileUtils.getFileExtension(part.substring(name + 10, part.indexOf('"', name + 10)));
            File file = new File(store, content.length + "-" + md5 + extension);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(content);
            }
            Pair<String, String> download = UrlGenerator.buildDownloadUrl(file.getPath(), type);
            files.put(new URL(download.first).getPath(), file);
            return download.first.getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
