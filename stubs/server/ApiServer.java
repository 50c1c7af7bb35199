// Stand-in in stubs/ for the REST server behind cyrato.Api (Api.ROUTE), which cannot be had here.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.imageio.ImageIO;

/**
 * Serves every route of cyrato.Api on 127.0.0.1 from the data of /server/seed.json, keeping users,
 * tokens, SMS codes, favourites, read messages, uploads and payments in memory. Every reply is
 * {"data": ...}; a failure is {"status":"failure","message":...} and a user route without a known
 * token (header "token") gets {"status":"logout"}, the shapes of cyrato.lib.model.Error. The
 * gateway answers unpaid and nothing here makes a user a subscriber: only a test may set
 * {@link User#subscribed}.
 */
public class ApiServer {

    /**
     * The app's return link: PaymentActivity's VIEW filter in the manifest.
     */
    public static final String RETURN_LINK = "cyrato://payment";

    private static final Gson GSON = new Gson();

    /**
     * Routes the app calls only for a signed-in user: without a known token they log out. The
     * others answer a guest too (no token, or the "TEMP" token of an unfinished sign-in).
     */
    private static final Set<String> USER = new HashSet<>(Arrays.asList("users/user/getProfile",
            "users/user/setProfile", "users/user/setAvatar", "users/user/setToken", "upload", "v2/winGift",
            "v2/isSubscribed", "v2/user_favorites", "v2/user_getAllFavoriteMagazine2", "messages/user/getAll",
            "v2/validateVoucher", "v2/user_createPayment"));

    private static final String[] SEARCHED = {"magazines_name_fa", "magazines_name_en", "magazines_brief",
            "magazines_tags", "post_title", "post_brief", "post_tags"};

    /**
     * Users by phone number, and by the tokens validateSMS gave them.
     */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, User> tokens = new ConcurrentHashMap<>();
    /**
     * Sign-ins waiting for their code, by the token the app sends back ("TEMP" + token):
     * {phone_number, username, sms_code}.
     */
    public final Map<String, String[]> pending = new ConcurrentHashMap<>();
    /**
     * Payments by id: {payment_id, phone_number, package_id, amount, status}.
     */
    public final Map<String, JsonObject> payments = new ConcurrentHashMap<>();
    /**
     * What handshake reports: a last_version above the app's version code shows the update dialog.
     */
    public volatile int lastVersion;
    public volatile boolean forceUpdate;

    private final HttpServer http;
    private final String route;
    /**
     * The data every reply is computed from; a test may change it.
     */
    public final JsonObject seed;
    /**
     * Generated images and uploaded files by path.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * A user as getProfile shows it. subscribed and remain are never set here.
     */
    public static class User {
        public String phone_number, username, avatar, push_token, invite_code;
        public JsonObject profile;
        public int subscribe_gift;
        public double wallet_invite, invite_counter, invite_effective_counter;
        public transient boolean subscribed;
        public transient int remain;
        public final transient Set<String> favorites = new LinkedHashSet<>(), read = new HashSet<>();
    }

    /**
     * A reply that ends the request early: a failure or a logout.
     */
    private static class Reply extends RuntimeException {
        final JsonObject json = new JsonObject();

        Reply(String status, String message) {
            super(message, null, false, false);
            json.addProperty("status", status);
            if (message != null) json.addProperty("message", message);
        }
    }

    private ApiServer(HttpServer http) throws IOException {
        this.http = http;
        route = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        seed = JsonParser.parseString(new String(read(ApiServer.class.getResourceAsStream("/server/seed.json")),
                StandardCharsets.UTF_8).replace("{route}", route)).getAsJsonObject();
        lastVersion = seed.getAsJsonObject("handshake").get("last_version").getAsInt();
        forceUpdate = seed.getAsJsonObject("handshake").get("force_update").getAsBoolean();
        for (JsonElement magazine : seed.getAsJsonArray("magazines")) editions(magazine.getAsJsonObject());
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts on 127.0.0.1 at the port, or at a free one for 0.
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * The value of the app's route setting (system property cyrato.route).
     */
    public String route() {
        return route;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Port from the first argument or a free one; prints the route and serves until killed.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).route());
    }

    /**
     * Builds the Persian ("pages") and English ("pages_en") editions from the seed's page counts.
     * The first "preview" pages are free to everyone (check_box 1); "sponsor" is the first page's
     * link.
     */
    private void editions(JsonObject magazine) {
        String id = magazine.get("magazines_id").getAsString();
        int preview = magazine.remove("preview").getAsInt(), pageNumber = 0;
        JsonElement price = magazine.remove("price_type"), sponsor = magazine.remove("sponsor");
        for (String language : new String[]{"fa", "en"}) {
            JsonElement count = magazine.remove(language + "_pages");
            if (count == null) continue;
            JsonArray pages = new JsonArray();
            for (int i = 1; i <= count.getAsInt(); i++) {
                JsonObject page = new JsonObject();
                page.addProperty("image", route + "images/page_" + id + "_" + language + "_" + i + ".png");
                page.addProperty("number_page", String.valueOf(i));
                page.addProperty("check_box", i <= preview ? 1 : 0);
                if (i == 1 && sponsor != null) page.add("textarea", sponsor);
                pages.add(page);
            }
            JsonObject content = new JsonObject();
            content.add("price_type", price);
            content.add(language.equals("fa") ? "pages" : "pages_en", pages);
            magazine.add(language.equals("fa") ? "persian" : "english", content);
            pageNumber = Math.max(pageNumber, count.getAsInt());
        }
        magazine.addProperty("page_number", pageNumber);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if ((path.startsWith("images/") || path.startsWith("uploadimages/")) && path.endsWith(".png")) {
                send(exchange, 200, "image/png", files.computeIfAbsent(path, ApiServer::image));
            } else if (path.startsWith("uploads/") && files.containsKey(path)) {
                send(exchange, 200, "application/octet-stream", files.get(path));
            } else if (path.equals("gateway")) {
                gateway(exchange);
            } else if (path.equals("admin-panel/inner-blog.html")) {
                JsonObject post = find("posts", "post_id", query(exchange, "post_id"));
                if (post == null) send(exchange, 404, "text/plain", new byte[0]);
                else html(exchange, post.get("post_title").getAsString(), "<img src='" + post.get("post_image").getAsString()
                        + "' width='100%'><p>" + post.get("post_brief").getAsString() + "</p>");
            } else if (path.equals("download")) {
                html(exchange, "نسخه " + lastVersion, "<p>نسخه " + lastVersion + "</p>");
            } else {
                api(exchange, path);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private void api(HttpExchange exchange, String path) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        JsonObject reply;
        try {
            JsonObject request = new JsonObject();
            byte[] file = null;
            if (type.startsWith("multipart/form-data")) file = part(body, type.substring(type.indexOf("boundary=") + 9), "file");
            else if (body.length > 0) request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            reply = new JsonObject();
            JsonElement data = reply(path, request, file, exchange.getRequestHeaders().getFirst("token"));
            if (data == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            reply.add("data", data);
        } catch (Reply e) {
            reply = e.json;
        } catch (RuntimeException e) {
            reply = new Reply("failure", "درخواست نامعتبر است").json;
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The data of a route's reply, or null for an unknown route.
     */
    private synchronized JsonElement reply(String path, JsonObject request, byte[] file, String token) {
        User user = token == null ? null : tokens.get(token);
        if (user == null && USER.contains(path)) throw new Reply("logout", null);
        switch (path) {
            case "admins/user/handshake":
                JsonObject handshake = seed.getAsJsonObject("handshake").deepCopy();
                handshake.addProperty("last_version", lastVersion);
                handshake.addProperty("force_update", forceUpdate);
                return handshake;
            case "users/user/register":
                if (text(request, "phone_number").isEmpty() || text(request, "username").isEmpty())
                    throw new Reply("failure", "نام و شماره همراه را وارد کنید");
                if (users.containsKey(text(request, "phone_number")))
                    throw new Reply("failure", "این شماره قبلا ثبت نام شده است، وارد شوید");
                return sms(text(request, "phone_number"), text(request, "username"));
            case "users/user/login":
                if (!users.containsKey(text(request, "phone_number")))
                    throw new Reply("failure", "کاربری با این شماره ثبت نام نکرده است");
                return sms(text(request, "phone_number"), null);
            case "users/user/validateSMS":
                String[] sign = token == null ? null : pending.get(token);
                if (sign == null) throw new Reply("failure", "درخواست ورود یافت نشد، دوباره تلاش کنید");
                if (!sign[2].equals(text(request, "sms_code"))) throw new Reply("failure", "کد وارد شده صحیح نیست");
                pending.remove(token);
                User signed = users.get(sign[0]);
                if (signed == null) {
                    signed = new User();
                    signed.phone_number = sign[0];
                    signed.username = sign[1];
                    signed.invite_code = "R" + (1000 + users.size());
                    users.put(sign[0], signed);
                }
                String newToken = UUID.randomUUID().toString().replace("-", "");
                tokens.put(newToken, signed);
                return object("token", new JsonPrimitive(newToken));
            case "users/user/getProfile":
                return profile(user);
            case "users/user/setProfile":
                if (!request.has("profile") || !request.get("profile").isJsonObject())
                    throw new Reply("failure", "اطلاعات پروفایل ارسال نشده است");
                user.profile = request.getAsJsonObject("profile");
                return profile(user);
            case "users/user/setAvatar":
                user.avatar = text(request, "avatar");
                return profile(user);
            case "users/user/setToken":
                user.push_token = text(request, "push_token");
                return profile(user);
            case "upload":
                if (file == null) throw new Reply("failure", "فایلی ارسال نشده است");
                String name = "uploads/" + UUID.randomUUID() + ".png";
                files.put(name, file);
                return object("image_address", new JsonPrimitive(route + name));
            case "v2/winGift":
                if (user.subscribe_gift == 0)
                    user.subscribe_gift = Integer.parseInt(seed.getAsJsonObject("handshake").getAsJsonObject("information").get("gift_free_days").getAsString());
                return object("subscribe_gift", new JsonPrimitive(user.subscribe_gift));
            case "v2/isSubscribed":
                JsonObject state = object("isSubed", new JsonPrimitive(user.subscribed));
                state.addProperty("remain", user.subscribed ? user.remain : 0);
                return state;
            case "magazine/public/getMCategories":
                return object("mcategories", seed.get("mcategories"));
            case "magazine/public/getMagazines":
                return object("posts", select("magazines", "mcategory_name", text(request, "mcategory_name")));
            case "v2/user_getOneMagazine2":
                JsonObject magazine = found(find("magazines", "magazines_id", text(request, "magazines_id")));
                magazine.addProperty("post_visit", magazine.get("post_visit").getAsInt() + 1);
                JsonObject detail = object("magazine", magazine);
                detail.addProperty("isFavorite", user != null && user.favorites.contains(text(request, "magazines_id")) ? 1 : 0);
                return detail;
            case "v2/user_favorites":
                String id = found(find("magazines", "magazines_id", text(request, "magazines_id"))).get("magazines_id").getAsString();
                if (!user.favorites.remove(id)) user.favorites.add(id);
                return object("isFavorite", new JsonPrimitive(user.favorites.contains(id) ? 1 : 0));
            case "v2/user_getAllFavoriteMagazine2":
                JsonArray favorites = new JsonArray();
                for (String favorite : user.favorites) favorites.add(find("magazines", "magazines_id", favorite));
                return favorites;
            case "v2/user_searchByTag2":
                return select("magazines", "magazines_tags", text(request, "input"));
            case "v2/user_searchMandB2":
                JsonObject results = object("blogs", search("posts", text(request, "input")));
                results.add("magazines", search("magazines", text(request, "input")));
                return results;
            case "blog/public/getCategories":
                return object("categories", seed.get("categories"));
            case "blog/user/getAllPosts":
                return object("posts", select("posts", "category_name", text(request, "category_name")));
            case "v2/user_getOneBlog":
                JsonObject post = found(find("posts", "post_id", text(request, "post_id")));
                post.addProperty("post_visit", post.get("post_visit").getAsInt() + 1);
                return post;
            case "banner/public/get":
                List<JsonElement> banners = new ArrayList<>();
                seed.getAsJsonArray("banners").forEach(banners::add);
                banners.sort((a, b) -> a.getAsJsonObject().get("banner_order").getAsInt() - b.getAsJsonObject().get("banner_order").getAsInt());
                JsonArray sorted = new JsonArray();
                banners.forEach(sorted::add);
                return object("banners", sorted);
            case "messages/user/getAll":
                JsonArray messages = new JsonArray();
                for (JsonElement element : seed.getAsJsonArray("messages")) {
                    JsonObject message = element.getAsJsonObject().deepCopy();
                    message.addProperty("is_read", user.read.add(message.get("message_id").getAsString()) ? 0 : 1);
                    messages.add(message);
                }
                return object("messages", messages);
            case "package/user/getAllPackage":
                return object("categories", seed.get("packages"));
            case "v2/validateVoucher":
                return new JsonPrimitive(price(request));
            case "v2/user_createPayment":
                long amount = price(request);
                JsonObject payment = object("payment_id", new JsonPrimitive(String.valueOf(payments.size() + 1)));
                payment.addProperty("phone_number", user.phone_number);
                payment.addProperty("package_id", text(request, "package_id"));
                payment.addProperty("amount", amount);
                payment.addProperty("status", "pending");
                payments.put(payment.get("payment_id").getAsString(), payment);
                return object("link", new JsonPrimitive(route + "gateway?payment=" + payment.get("payment_id").getAsString()));
            default:
                return null;
        }
    }

    /**
     * Starts a sign-in: the SMS gateway's part is the code coming back in the reply.
     */
    private JsonObject sms(String phone, String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
        pending.put("TEMP" + token, new String[]{phone, username, code});
        JsonObject data = object("token", new JsonPrimitive(token));
        data.addProperty("sms_code", code);
        return data;
    }

    private JsonElement profile(User user) {
        JsonObject profile = GSON.toJsonTree(user).getAsJsonObject();
        int unread = 0;
        for (JsonElement message : seed.getAsJsonArray("messages"))
            if (!user.read.contains(message.getAsJsonObject().get("message_id").getAsString())) unread++;
        profile.addProperty("new_messages", unread);
        return profile;
    }

    /**
     * What is left to pay for the request's package after its voucher_code (none: the whole
     * price_after_discount).
     */
    private long price(JsonObject request) {
        JsonObject pack = find("packages", "package_id", text(request, "package_id"));
        if (pack == null) throw new Reply("failure", "بسته انتخابی یافت نشد");
        long price = pack.get("price_after_discount").getAsLong();
        if (text(request, "voucher_code").isEmpty()) return price;
        JsonObject voucher = find("vouchers", "voucher_code", text(request, "voucher_code"));
        if (voucher == null) throw new Reply("failure", "کد تخفیف معتبر نیست");
        if (voucher.has("package_id") && !voucher.get("package_id").getAsString().equals(text(request, "package_id")))
            throw new Reply("failure", "این کد تخفیف برای این بسته نیست");
        if (voucher.has("percent")) return price * (100 - voucher.get("percent").getAsLong()) / 100;
        return Math.max(0, price - voucher.get("amount").getAsLong());
    }

    /**
     * The billing stand-in: every payment comes back unpaid, to the app's return link.
     */
    private void gateway(HttpExchange exchange) throws IOException {
        String id = query(exchange, "payment");
        JsonObject payment = id == null ? null : payments.get(id);
        if (payment != null) payment.addProperty("status", "failed");
        exchange.getResponseHeaders().set("Location", RETURN_LINK + "?status=failed"
                + (payment != null ? "&payment=" + URLEncoder.encode(id, "UTF-8") : ""));
        send(exchange, 302, "text/plain", new byte[0]);
    }

    /**
     * Entries of a seed list whose key equals the value, ignoring case (for an array key, one of
     * its items does). An empty value selects all.
     */
    private JsonArray select(String list, String key, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement entry : seed.getAsJsonArray(list))
            if (value.isEmpty() || matches(entry.getAsJsonObject().get(key), value, false)) selected.add(entry);
        return selected;
    }

    /**
     * Entries of a seed list whose names, briefs or tags contain the text, ignoring case.
     */
    private JsonArray search(String list, String text) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : seed.getAsJsonArray(list))
            for (String key : SEARCHED)
                if (matches(entry.getAsJsonObject().get(key), text, true)) {
                    found.add(entry);
                    break;
                }
        return found;
    }

    private static boolean matches(JsonElement field, String text, boolean contains) {
        if (field == null || field.isJsonNull()) return false;
        if (field.isJsonArray()) {
            for (JsonElement item : field.getAsJsonArray())
                if (matches(item, text, contains)) return true;
            return false;
        }
        return contains ? field.getAsString().toLowerCase().contains(text.toLowerCase()) : field.getAsString().equalsIgnoreCase(text);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement element : seed.getAsJsonArray(list))
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsString().equals(value))
                return element.getAsJsonObject();
        return null;
    }

    private static JsonObject found(JsonObject entry) {
        if (entry == null) throw new Reply("failure", "مورد درخواستی یافت نشد");
        return entry;
    }

    private static JsonObject object(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static String text(JsonObject request, String key) {
        return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString().trim() : "";
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(key + "=")) return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        return null;
    }

    /**
     * The named part of a multipart/form-data body.
     */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\""))
                return part.substring(start + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /**
     * A solid PNG whose colour comes from its name.
     */
    private static byte[] image(String name) {
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, .5f, .85f)));
        graphics.fillRect(0, 0, 240, 320);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static void html(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html dir='rtl'><head><meta charset='utf-8'><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
