// 替身：SDK 账号服务器的替身（测试与示例用），账号只存在内存中。
package com.lansabex.sdk.stub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AccountServer(String... loginTypes) throws IOException {
        List<String> types = Arrays.asList(loginTypes);
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/user/", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
            String account = form.get("account"), password = form.get("password"), refusal;
            switch (exchange.getRequestURI().getPath()) {
                case "/user/register":
                    refusal = account == null || accounts.putIfAbsent(account, password) != null ? "account already exists" : null;
                    break;
                case "/user/login":
                    refusal = password == null || !password.equals(accounts.get(account)) ? "wrong account or password" : null;
                    break;
                case "/user/login_type":
                    refusal = types.contains(form.get("type")) ? null : "login type not available";
                    break;
                default:
                    refusal = "unknown request";
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("code", refusal == null ? 0 : 1);
            answer.put("msg", refusal == null ? "ok" : refusal);
            answer.put("data", form);
            byte[] body = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
