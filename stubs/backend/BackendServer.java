package backend;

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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend (testP.php, the photo upload and the product pictures), which is
 * not here: one small HTTP server on 127.0.0.1:80 that keeps products, ratings, comments, visits,
 * unknown codes and uploads in memory and pictures in a folder. Form fields in, text out, "0" for
 * no data. Products are put in by the one who starts it.
 */
public class BackendServer {
    public static final String[] FIELDS = {"name", "catalog", "marka", "proizv", "img", "rating", "mr", "vr", "pr",
            "visits", "rates", "cmnts", "date"};

    public final Map<String, Map<String, String>> products = new LinkedHashMap<>();
    /** s_code -> gaccnt -> the user's last vote (rating, vr, mr, pr, cmnt, nik, date). */
    public final Map<String, Map<String, Map<String, String>>> votes = new HashMap<>();
    public final List<String> unknownCodes = new ArrayList<>();
    public final File pictures;
    public final File uploads;
    private final HttpServer server;

    public BackendServer(File folder, int port) throws IOException {
        pictures = new File(folder, "img");
        uploads = new File(folder, "uploads");
        pictures.mkdirs();
        uploads.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/scrs/testP.php", this::testP);
        server.createContext("/scrs/moderation/upload_img.php", this::upload);
        server.createContext("/img/pro/", this::picture);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void clear() {
        products.clear();
        votes.clear();
        unknownCodes.clear();
        for (File file : pictures.listFiles()) file.delete();
        for (File file : uploads.listFiles()) file.delete();
    }

    public synchronized void put(String sCode, Map<String, String> product) {
        product.putIfAbsent("date", now());
        for (String field : FIELDS) product.putIfAbsent(field, "0");
        products.put(sCode, product);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized String answer(Map<String, String> form) {
        String sCode = form.getOrDefault("s_code", "");
        Map<String, String> product = products.get(sCode);
        switch (form.getOrDefault("type", "")) {
            case "1":
                if (form.containsKey("date")) return changedSince(form.get("date"));
                return product == null ? "0" : "<products>" + xml("product", sCode, product, false) + "</products>";
            case "2":
                return comments(sCode);
            case "0":
                if (product == null) return "0";
                rate(sCode, product, form);
                return "1";
            case "3":
                if (product == null) return "0";
                product.put("visits", String.valueOf((long) number(product, "visits") + 1));
                product.put("date", now());
                return "1";
            case "4":
                unknownCodes.add(sCode);
                return "1";
            case "5":
                return addProduct(sCode, form);
            default:
                return "0";
        }
    }

    private String changedSince(String date) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Map<String, String>> e : products.entrySet()) {
            if (e.getValue().get("date").compareTo(date.trim()) > 0) out.append(xml("product", e.getKey(), e.getValue(), true));
        }
        return out.length() == 0 ? "0" : "<products>" + out + "</products>";
    }

    private String comments(String sCode) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> vote : votes.getOrDefault(sCode, new HashMap<>()).values()) {
            if (vote.get("cmnt").isEmpty()) continue;
            out.append("<coment>");
            for (String field : new String[]{"nik", "cmnt", "rating", "date"}) out.append(tag(field, vote.get(field)));
            out.append("</coment>");
        }
        return out.length() == 0 ? "0" : "<coments>" + out + "</coments>";
    }

    // новая оценка добавляется к средним; повторная заменяет прежнюю того же аккаунта
    private void rate(String sCode, Map<String, String> product, Map<String, String> form) {
        Map<String, String> vote = new HashMap<>();
        vote.put("rating", form.getOrDefault("rating", "0"));
        vote.put("vr", form.getOrDefault("zr", form.getOrDefault("vr", "0")));
        vote.put("mr", form.getOrDefault("mr", "0"));
        vote.put("pr", form.getOrDefault("pr", "0"));
        vote.put("cmnt", form.getOrDefault("cmnt", ""));
        vote.put("nik", form.getOrDefault("nik", ""));
        vote.put("date", form.getOrDefault("date", now()));
        Map<String, Map<String, String>> byUser = votes.computeIfAbsent(sCode, k -> new LinkedHashMap<>());
        Map<String, String> old = byUser.put(form.getOrDefault("gaccnt", ""), vote);
        double rates = number(product, "rates");
        double newRates = old == null ? rates + 1 : rates;
        for (String field : new String[]{"rating", "vr", "mr", "pr"}) {
            double sum = number(product, field) * rates - (old == null ? 0 : Double.parseDouble(old.get(field)));
            product.put(field, String.valueOf((sum + Double.parseDouble(vote.get(field))) / newRates));
        }
        product.put("rates", String.valueOf((long) newRates));
        product.put("cmnts", String.valueOf(byUser.values().stream().filter(v -> !v.get("cmnt").isEmpty()).count()));
        product.put("date", now());
    }

    // a picture for a product it has becomes that product's own; a new product needs a name
    private String addProduct(String sCode, Map<String, String> form) {
        String image = form.getOrDefault("img_bt", "");
        Map<String, String> known = products.get(sCode);
        if (known != null) {
            if (image.isEmpty() || !savePicture(known.get("catalog") + sCode, image)) return "0";
            known.put("img", "1");
            known.put("date", now());
            return "1";
        }
        if (sCode.isEmpty() || form.getOrDefault("name", "").isEmpty()) return "0";
        Map<String, String> product = new HashMap<>();
        product.put("name", form.getOrDefault("name", ""));
        product.put("catalog", form.getOrDefault("catalog", "0"));
        product.put("rating", form.getOrDefault("rating", "0"));
        product.put("vr", form.getOrDefault("smell", "0"));
        product.put("mr", form.getOrDefault("softness", "0"));
        product.put("pr", form.getOrDefault("hangover", "0"));
        product.put("rates", "1");
        if (!image.isEmpty()) {
            if (!savePicture(product.get("catalog") + sCode, image)) return "0";
            product.put("img", "1");
        }
        put(sCode, product);
        return "1";
    }

    // stored under the name the app asks for: md5 of catalogue and code
    private boolean savePicture(String catalogAndCode, String image) {
        try {
            Files.write(new File(pictures, md5(catalogAndCode) + ".jpg").toPath(), Base64.getMimeDecoder().decode(image));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static double number(Map<String, String> product, String field) {
        try {
            return Double.parseDouble(product.get(field));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // type 1 with date names vr "zr"
    private static String xml(String element, String sCode, Map<String, String> product, boolean zr) {
        StringBuilder out = new StringBuilder("<" + element + ">").append(tag("s_code", sCode));
        for (String field : FIELDS) out.append(tag(zr && field.equals("vr") ? "zr" : field, product.get(field)));
        return out.append("</").append(element).append(">").toString();
    }

    private static String tag(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private void testP(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        reply(exchange, 200, answer(form).getBytes(StandardCharsets.UTF_8));
    }

    // multipart: one file, stored under its own name
    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        int nameAt = text.indexOf("filename=\"");
        int start = text.indexOf("\r\n\r\n", nameAt) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (nameAt < 0 || end < 0) {
            reply(exchange, 400, "0".getBytes());
            return;
        }
        String name = new File(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))).getName();
        Files.write(new File(uploads, name).toPath(), java.util.Arrays.copyOfRange(body, start, end));
        reply(exchange, 200, "1".getBytes());
    }

    private void picture(HttpExchange exchange) throws IOException {
        File file = new File(pictures, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
        else reply(exchange, 404, new byte[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
