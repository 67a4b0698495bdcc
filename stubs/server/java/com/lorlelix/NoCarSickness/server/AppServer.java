// The app's back end stand-in: answers the catalog query, the startup popups, the task check and the
// work reports, and serves the files the data points at, on ports 80 and 443 of this machine.
// Settings: -Dserver.data (data folder, read at each request), -Dserver.keystore, -Dserver.report.
package com.lorlelix.NoCarSickness.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer {
    static final String[] GrantFlags = {"IsPayed", "VIP", "YearVIP", "GrantToUseT", "GrantToUseR", "GrantToUseM"};

    /** Starts both servers once per JVM (a system property marks it, as each Robolectric sandbox loads this class anew). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("server.started") != null) return;
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance(new File(System.getProperty("server.keystore", "target/server.jks")), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Listens where the hosts file puts the app's server names.
        InetAddress host = InetAddress.getByName("p.example");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{HttpServer.create(new InetSocketAddress(host, 80), 0), https}) {
            s.createContext("/tsvr/getNoCarSicknesss", x -> reply(x, catalog(params(x))));
            s.createContext("/tsvr/ReportESoundWork", x -> reply(x, report(params(x))));
            s.createContext("/tsvr/DispOptionStartUP", x -> reply(x, popup(params(x))));
            // The task check that popups name as CheckUrl: the stand-in knows no finished task.
            s.createContext("/tsvr/CheckTask", x -> reply(x, "{\"errorCode\":1,\"errorMessage\":\"任务还没有完成\"}"));
            s.createContext("/files/", AppServer::file);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.setProperty("server.started", "true");
    }

    static File data(String name) {
        return new File(System.getProperty("server.data", "stubs/server/data"), name);
    }

    static JSONObject params(HttpExchange x) throws IOException {
        return JSON.parseObject(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange x, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(200, b.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(b);
        }
    }

    /** The catalog, with each sound's size measured and the item whose share word was posted opened. */
    static String catalog(JSONObject p) throws IOException {
        JSONObject reply = JSON.parseObject(Files.readString(data("catalog.json").toPath()));
        String word = p.getString("ShareWord");
        for (Object o : reply.getJSONArray("MsgList")) {
            JSONObject d = ((JSONObject) o).getJSONObject("Data");
            if (word != null && !word.isEmpty() && word.equals(d.getString("ShareWord")))
                d.put("Enable", true);
            JSONObject play = d.getJSONObject("PlayFunc");
            String path = URI.create(play.getString("SoundURL")).getPath();
            if (path.startsWith("/files/") && data(path).isFile())
                play.put("SoundSize", data(path).length());
        }
        return reply.toJSONString();
    }

    static synchronized String report(JSONObject p) throws IOException {
        File log = new File(System.getProperty("server.report", "target/report.log"));
        Files.writeString(log.toPath(), p.toJSONString() + "\n", StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "{}";
    }

    /** The popup data for the posted Mode; its grant info always says unpaid (billing stand-in). */
    static String popup(JSONObject p) throws IOException {
        JSONObject all = JSON.parseObject(Files.readString(data("popup.json").toPath()));
        JSONObject entry = all.getJSONObject(p.getString("Mode"));
        if (entry == null) return "{}";
        JSONObject grant = entry.getJSONObject("Grant");
        if (grant == null) grant = new JSONObject();
        for (String flag : GrantFlags)
            grant.put(flag, false);
        entry.put("Grant", grant);
        return entry.toJSONString();
    }

    static void file(HttpExchange x) throws IOException {
        File f = data(x.getRequestURI().getPath());
        if (!f.isFile()) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.sendResponseHeaders(200, f.length());
        try (OutputStream os = x.getResponseBody()) {
            Files.copy(f.toPath(), os);
        }
    }
}
