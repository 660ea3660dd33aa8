// Stand-in for the app's backend, https://backend.example/adminapp.php, which can't be had here.
// A small HTTPS server on 127.0.0.1:443 that answers POST method=Customer/getCityBar (code, name,
// token) with the bars of a tab-separated data file whose areacode starts with code.
// Usage: java Backend.java KEYSTORE.p12 PASSWORD BARS.tsv
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(args[0]), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        List<String> lines = Files.readAllLines(Path.of(args[2]), StandardCharsets.UTF_8);
        String[] fields = lines.get(0).split("\t");

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/adminapp.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            int status = 200;
            StringBuilder out = new StringBuilder();
            if (!exchange.getRequestMethod().equals("POST") || !"Customer/getCityBar".equals(form.get("method"))) {
                status = 404;
                out.append("{\"info\":\"unknown method\"}");
            } else {
                String code = form.getOrDefault("code", "");
                out.append("{\"info\":\"getCityBar\",\"data\":[");
                String comma = "";
                for (String line : lines.subList(1, lines.size())) {
                    String[] values = line.split("\t");
                    if (!values[0].startsWith(code)) {
                        continue;
                    }
                    out.append(comma).append('{');
                    for (int i = 0; i < fields.length; i++) {
                        out.append(i == 0 ? "" : ",").append('"').append(fields[i]).append("\":\"")
                                .append(values[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                    }
                    out.append('}');
                    comma = ",";
                }
                out.append("]}");
            }
            byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("backend stand-in listening on https://127.0.0.1:443/adminapp.php");
    }
}
