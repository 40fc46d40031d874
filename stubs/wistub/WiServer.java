/*
 * STAND-IN for the WI (web-interface) server of the desktop cloud, which can't be had here.
 * A small loopback HTTPS server with its own self-signed certificate (made by the JDK's keytool
 * at start, for localhost and 127.0.0.1). It answers the endpoints that wi.WIInterface,
 * utils.HttpMethod and utils.ErrorCodeHandler call, from the users, desktops and apps in a data
 * file (stubs/wi-data.json): it checks passwords, tokens, image codes and dynamic (SMS) codes,
 * issues tokens, keeps favourites, VM power state and open sessions in memory.
 *
 * Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=wistub.WiServer
 *        -Dexec.args="8443 stubs/wi-data.json"
 * and enter https://127.0.0.1:8443 as the server address in the app.
 */
package wistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WiServer {
    static final int OK = 0;
    static final int BAD_PASSWORD = 410101;
    static final int LOCKED = 410102;
    static final int MUST_CHANGE_PASSWORD = 410112;
    static final int BAD_IMAGE_CODE = 410113;
    static final int BAD_DYNAMIC_CODE = 410225;
    static final int EMERGENCY_LOGIN = 410408;
    static final int TOKEN_EXPIRED = 410202;
    static final int TOKEN_UNKNOWN = 410409;
    static final int NOT_FOUND = 410888;
    static final String GUEST = "Guest";

    private final JSONObject data;
    private final JSONObject info;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> tokens = new HashMap<>();        // token -> user, issued ms
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> imageCodes = new HashMap<>();      // sessionId -> code
    private final List<String> servletCodes = new ArrayList<>();         // guest image codes
    private final Map<String, String> dynamicCodes = new HashMap<>();    // user -> SMS code
    private final List<JSONObject> sessions = new ArrayList<>();
    private HttpsServer server;

    public WiServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        info = data.getJSONObject("serverInfo");
    }

    public static void main(String[] args) throws Exception {
        WiServer server = new WiServer(new File(args.length > 1 ? args[1] : "stubs/wi-data.json"));
        server.start(Integer.parseInt(args[0]));
        System.out.println("WI stand-in on https://127.0.0.1:" + server.getPort());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public void start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every token issued so far out of date, as if its lifetime had passed. */
    public synchronized void expireTokens() {
        for (String[] entry : tokens.values()) {
            entry[1] = "0";
        }
    }

    /** The dynamic code last "sent by SMS" to the user (also printed), or null. */
    public synchronized String sentDynamicCode(String user) {
        return dynamicCodes.get(user);
    }

    private static SSLContext selfSignedContext() throws Exception {
        File dir = Files.createTempDirectory("wistub").toFile();
        File store = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "wi", "-keyalg", "RSA",
            "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost", "-ext",
            "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", "wistub", "-keypass", "wistub").redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "wistub".toCharArray());
        }
        store.delete();
        dir.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "wistub".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json;charset=UTF-8";
        try {
            synchronized (this) {
                if (path.equals("/servlet/VerifyCodeServlet")) {
                    String code = newCode(4);
                    servletCodes.add(code);
                    body = codeImage(code);
                    type = "image/png";
                } else if (path.equals(info.getString("clientDownloadPath") + "aHDP.apk")) {
                    body = clientPackage();
                    type = "application/vnd.android.package-archive";
                } else if (path.equals("/services/api/monitor/getServerInfos")) {
                    body = info.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/services/api/auth/getCodeMessage")) {
                    body = codeMessage(exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    JSONObject reply = answer(path, text.isEmpty() ? new JSONObject() : new JSONObject(text));
                    if (reply == null) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    body = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (JSONException e) {
            body = ("{\"resultCode\":-1,\"resultDesc\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        switch (path) {
            case "/services/api/auth/login":
                return login(request);
            case "/services/api/auth/getVerifyCode": {
                String code = newCode(4);
                imageCodes.put(request.optString("sessionId"), code);
                return result(OK).put("codeImage", Base64.getEncoder().encodeToString(codeImage(code)));
            }
            case "/services/api/auth/changePwd":
                return changePassword(request);
            default:
                break;
        }
        // Every other call carries a token.
        String[] owner = tokens.get(request.optString("tokenId"));
        if (owner == null) {
            return result(TOKEN_UNKNOWN);
        }
        if (System.currentTimeMillis() - Long.parseLong(owner[1]) > info.optLong("tokenLifeSeconds", 1800) * 1000) {
            return result(TOKEN_EXPIRED);
        }
        String user = owner[0];
        switch (path) {
            case "/services/api/desktop/getVmList":
                return "1".equals(request.optString("queryType")) ? result(OK).put("appInfos", appsOf(user))
                    : result(OK).put("vms", vmsOf(user)).put("accessNetwork", "internet");
            case "/services/api/desktop/getAppIcon":
                return appIcons(request.optJSONArray("appList"));
            case "/services/api/desktop/dealFavoriteApp":
                return favorite(user, request);
            case "/services/api/desktop/loginVm":
                return loginVm(user, request);
            case "/services/api/desktop/getApploginInfo":
                return loginApp(user, request);
            case "/services/api/desktop/rebootVm":
            case "/services/api/desktop/stopVm":
                return power(user, request.optString("sid"), path.endsWith("stopVm") ? "STOPPED" : "RUNNING");
            case "/services/api/desktop/getSessionByUserName": {
                JSONArray list = new JSONArray();
                for (JSONObject session : sessions) {
                    if (session.getString("user").equals(user)) {
                        list.put(session);
                    }
                }
                return result(OK).put("sessionInfoList", list);
            }
            case "/services/api/desktop/logoffSessions":
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessions.get(i).getString("sessionInfoId").equals(request.optString("sessionInfoIdList"))) {
                        sessions.remove(i);
                        return result(OK);
                    }
                }
                return result(NOT_FOUND);
            default:
                return null;
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String name = request.optString("username").trim();
        boolean guest = GUEST.equalsIgnoreCase(name) && "1".equals(info.optString("anonymousFlag"));
        if (guest) {
            // The guest's image comes from VerifyCodeServlet, which has no session to tie it to.
            if (!servletCodes.remove(request.optString("verifyCode"))) {
                return result(BAD_IMAGE_CODE);
            }
            return withToken(result(OK), GUEST);
        }
        JSONObject user = userNamed(name);
        if (user != null && failures.getOrDefault(name, 0) >= 3) {
            return result(LOCKED);
        }
        if (user == null || !user.getString("password").equals(request.optString("password"))) {
            if (user != null) {
                failures.merge(name, 1, Integer::sum);
            }
            return result(BAD_PASSWORD);
        }
        failures.remove(name);
        boolean smsLogin = info.optInt("logintype") == 6;
        String dynamicCode = request.optString("dymanicCode");
        if (smsLogin && dynamicCode.isEmpty()) {
            // The password is right and no code came: "send" one. No token is issued yet.
            String code = newCode(6);
            dynamicCodes.put(name, code);
            System.out.println("SMS to " + name + ": " + code);
            return result(OK);
        }
        if (info.optBoolean("hasvcode")) {
            String expected = imageCodes.remove(request.optString("sessionId"));
            if (expected == null || !expected.equalsIgnoreCase(request.optString("vcode"))) {
                return result(BAD_IMAGE_CODE);
            }
        }
        if (smsLogin && !dynamicCode.equals(dynamicCodes.remove(name))) {
            return result(BAD_DYNAMIC_CODE);
        }
        if (user.optBoolean("mustChangePwd")) {
            return result(MUST_CHANGE_PASSWORD);
        }
        return withToken(result(info.optBoolean("emergency") ? EMERGENCY_LOGIN : OK), name);
    }

    private JSONObject withToken(JSONObject reply, String user) throws JSONException {
        String token = newCode(24);
        tokens.put(token, new String[] {user, String.valueOf(System.currentTimeMillis())});
        return reply.put("tokenId", token).put("userName", user);
    }

    private JSONObject changePassword(JSONObject request) throws JSONException {
        JSONObject user = userNamed(request.optString("username"));
        if (user == null || !user.getString("password").equals(decode(request.optString("oldpwd")))) {
            return result(BAD_PASSWORD);
        }
        user.put("password", decode(request.optString("newpwd"))).put("mustChangePwd", false);
        return result(OK);
    }

    private JSONObject loginVm(String user, JSONObject request) throws JSONException {
        JSONObject vm = vmOf(user, request.optString("id"));
        if (vm == null) {
            return result(NOT_FOUND);
        }
        if (!passwordMatches(user, request.optJSONObject("userInfo"))) {
            return result(BAD_PASSWORD);
        }
        vm.put("state", "RUNNING");
        openSession(user, 1, vm.getString("farmId"));
        return connection(result(OK), vm.getString("address"));
    }

    private JSONObject loginApp(String user, JSONObject request) throws JSONException {
        for (JSONObject app : list("apps")) {
            if (app.getString("appId").equals(request.optString("appId")) && app.getJSONArray("users").toString().contains("\"" + user + "\"")) {
                if (!passwordMatches(user, request.optJSONObject("userInfo"))) {
                    return result(BAD_PASSWORD);
                }
                openSession(user, 2, app.getString("farmId"));
                return connection(result(OK), app.getString("address")).put("loginInfoTicket", app.getString("appId"));
            }
        }
        return result(NOT_FOUND);
    }

    private JSONObject connection(JSONObject reply, String address) throws JSONException {
        return reply.put("address", address).put("loginTicket", newCode(16)).put("useGw", 0).put("clientAuth", 0);
    }

    private void openSession(String user, int type, String farmId) throws JSONException {
        sessions.add(new JSONObject().put("user", user).put("sessionType", type).put("farmId", farmId)
            .put("sessionInfoId", newCode(8)));
    }

    private boolean passwordMatches(String user, JSONObject userInfo) throws JSONException {
        if (GUEST.equals(user)) {
            return true;
        }
        JSONObject entry = userNamed(user);
        return userInfo != null && entry.getString("password").equals(decode(userInfo.optString("password")));
    }

    private JSONObject favorite(String user, JSONObject request) throws JSONException {
        for (JSONObject app : list("apps")) {
            if (app.getString("appId").equals(request.optString("appId"))) {
                JSONArray old = app.optJSONArray("favoriteOf");
                JSONArray updated = new JSONArray();
                for (int i = 0; old != null && i < old.length(); i++) {
                    if (!old.getString(i).equals(user)) {
                        updated.put(old.getString(i));
                    }
                }
                if (request.optInt("favoriteFlag") == 1) {
                    updated.put(user);
                }
                app.put("favoriteOf", updated);
                return result(OK);
            }
        }
        return result(NOT_FOUND);
    }

    private JSONObject power(String user, String sid, String state) throws JSONException {
        JSONObject vm = vmOf(user, sid);
        if (vm == null) {
            return result(NOT_FOUND);
        }
        vm.put("state", state);
        return result(OK);
    }

    private JSONArray vmsOf(String user) throws JSONException {
        JSONArray vms = new JSONArray();
        for (JSONObject vm : list("vms")) {
            if (vm.getString("owner").equals(user)) {
                vms.put(new JSONObject(vm, new String[] {"sid", "name", "state", "vmDomain", "groupId", "dgId", "farmId"}));
            }
        }
        return vms;
    }

    private JSONObject vmOf(String user, String sid) throws JSONException {
        for (JSONObject vm : list("vms")) {
            if (vm.getString("sid").equals(sid) && vm.getString("owner").equals(user)) {
                return vm;
            }
        }
        return null;
    }

    private JSONArray appsOf(String user) throws JSONException {
        JSONArray apps = new JSONArray();
        for (JSONObject app : list("apps")) {
            if (app.getJSONArray("users").toString().contains("\"" + user + "\"")) {
                JSONObject entry = new JSONObject(app, new String[] {"appId", "name", "appGroupId", "appType", "farmId", "resourcePoolId", "appCgyName"});
                JSONArray favorites = app.optJSONArray("favoriteOf");
                entry.put("favoriteFlag", favorites != null && favorites.toString().contains("\"" + user + "\"") ? 1 : 0);
                apps.put(entry);
            }
        }
        return apps;
    }

    private JSONObject appIcons(JSONArray appList) throws JSONException {
        JSONArray icons = new JSONArray();
        for (int i = 0; appList != null && i < appList.length(); i++) {
            for (JSONObject app : list("apps")) {
                if (app.getString("appId").equals(appList.getJSONObject(i).optString("appId"))) {
                    int rgb = Integer.parseInt(app.optString("color", "#607D8B").substring(1), 16);
                    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                    for (int p = 0; p < 48 * 48; p++) {
                        image.setRGB(p % 48, p / 48, rgb);
                    }
                    icons.put(new JSONObject().put("appId", app.getString("appId"))
                        .put("icon", Base64.getEncoder().encodeToString(png(image))));
                }
            }
        }
        return result(OK).put("iconInfos", icons);
    }

    private JSONObject codeMessage(String query) throws JSONException {
        JSONObject messages = data.getJSONObject("messages");
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("resultCode=")) {
                String code = URLDecoder.decode(pair.substring(11), StandardCharsets.UTF_8);
                return messages.has(code) ? new JSONObject().put("message", messages.getString(code)) : new JSONObject();
            }
        }
        return new JSONObject();
    }

    private byte[] clientPackage() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(info.optString("androidClientVersion").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The digits drawn from a 3x5 dot font, 6 pixels a dot, dark on light. */
    private static byte[] codeImage(String code) {
        String[] font = {"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
            "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};
        BufferedImage image = new BufferedImage(code.length() * 24 + 6, 42, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < image.getWidth() * image.getHeight(); p++) {
            int x = p % image.getWidth();
            int y = p / image.getWidth();
            int digit = (x - 6) / 24;
            int col = (x - 6) % 24 / 6;
            int row = (y - 6) / 6;
            boolean dot = x >= 6 && y >= 6 && digit < code.length() && col < 3 && row < 5
                && font[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
            image.setRGB(x, y, dot ? 0x202020 : 0xF0F0F0);
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private String newCode(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("resultCode", code);
    }

    private JSONObject userNamed(String name) throws JSONException {
        for (JSONObject user : list("users")) {
            if (user.getString("name").equals(name)) {
                return user;
            }
        }
        return null;
    }

    private List<JSONObject> list(String key) throws JSONException {
        JSONArray array = data.getJSONArray(key);
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }
}
