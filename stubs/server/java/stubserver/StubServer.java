package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the real one can't be had): a small HTTP server on 127.0.0.1 that
 * answers every call the app makes, computing each answer from the request and from the data file
 * stubs/server/orders.json. Test code, not app code.
 *
 * Reading text off an ID card photo is what no served package does, so upload/idcard checks only that
 * the upload is a picture (ImageIO) and keeps it; the card's fields it answers (type 1: name, number,
 * address, agreement id; type 2: validity) come from the order's holder record in the data file.
 *
 * Paths: /mobile/pa/* (the app's calls; JSON answers Base64-encoded, envelope {code, errorDescription,
 * dataObject}, "0" success), /htclient/version.do (update check, plain JSON), /client/<file> (the update
 * file, with Range), /wap/blankCard/netcard/iccidVerification (JD page), /web/check (page of code 6667),
 * /kefu (customer service page).
 */
public class StubServer {

    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private static final String API = "/mobile/pa";
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path dataFile;
    private final Path dataDir;
    private StubData data;
    private final Path outbox;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> codes = new HashMap<>();          // mobile -> image code waiting
    private final Map<String, String> tokens = new HashMap<>();         // accessToken -> orderId
    private final Map<String, String> agreementTokens = new HashMap<>(); // getToken token -> orderId
    private final Map<String, Picture> pictures = new HashMap<>();      // pic id -> picture
    private final Set<String> webChecked = new HashSet<>();             // numbers that passed the web check
    private int picSeq;

    private static class Picture {
        final String orderId;
        final int type;
        final byte[] bytes;

        Picture(String orderId, int type, byte[] bytes) {
            this.orderId = orderId;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** An error answer: envelope with this code and description. */
    private static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String description) {
            super(description);
            this.code = code;
        }
    }

    private StubServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        data = StubData.read(dataFile);
        dataDir = dataFile.toAbsolutePath().getParent();
        outbox = Paths.get(System.getProperty("stub.outbox",
                Paths.get(System.getProperty("java.io.tmpdir"), "realname-stub-outbox.txt").toString()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the data file of "stub.data" (default stubs/server/orders.json). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Paths.get(System.getProperty("stub.data", "stubs/server/orders.json")));
    }

    private static StubServer shared;

    /**
     * The one server of this JVM, started on the first call (port "stub.port", default any free one),
     * which also points the app at it: sets realname.server.url, realname.update.url and realname.jd.url.
     * Call it before Global is loaded. Its orders' state lasts for the JVM unless reset.
     */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = start(Integer.getInteger("stub.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            for (Map.Entry<String, String> e : shared.settings().entrySet()) System.setProperty(e.getKey(), e.getValue());
            Runtime.getRuntime().addShutdownHook(new Thread(shared::stop));
        }
        return shared;
    }

    /** The system properties that point the app at this server. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("realname.server.url", base() + API);
        s.put("realname.update.url", base() + "/htclient/version.do");
        s.put("realname.jd.url", base() + "/wap/blankCard/netcard/iccidVerification");
        return s;
    }

    /** Back to the data file's state: orders reread; codes, tokens and pictures dropped. */
    public synchronized void reset() throws IOException {
        data = StubData.read(dataFile);
        codes.clear();
        tokens.clear();
        agreementTokens.clear();
        pictures.clear();
        webChecked.clear();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The image code waiting for this number (the last one drawn), or null when none is waiting (none drawn, or used). */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** A fresh accessToken for the order of this number, as a login gives: for tests that start mid-flow. */
    public synchronized String tokenFor(String mobile) {
        StubData.Order o = data.byMobile(mobile);
        if (o == null) throw new IllegalArgumentException("no order for " + mobile);
        return newToken(tokens, o);
    }

    /** The file sendEmail appends to (system property "stub.outbox", default realname-stub-outbox.txt in the temp dir). */
    public Path outbox() {
        return outbox;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.getInteger("stub.port", 8880));
        System.out.println("stub server on " + server.base() + ", data " + server.dataFile + "; point the app at it with");
        StringBuilder line = new StringBuilder();
        for (Map.Entry<String, String> e : server.settings().entrySet()) line.append("  -D").append(e.getKey()).append('=').append(e.getValue());
        System.out.println(line);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals(API + "/agreement/pdf") || path.equals(API + "/download")) {
                byte[] png = agreementPicture(path.endsWith("/download"), q);
                if (png == null) send(ex, 403, "text/plain; charset=utf-8", "no agreement for this token".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", png);
            } else if (path.startsWith(API + "/")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, Object> envelope;
                synchronized (this) {
                    envelope = call(path.substring(API.length()), q, ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
                byte[] json = GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(json));
            } else if (path.equals("/htclient/version.do")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(versionCheck(q)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/client/")) {
                updateFile(ex, path.substring("/client/".length()));
            } else if (path.equals("/wap/blankCard/netcard/iccidVerification")) {
                page(ex, "jd.html", jdPage(q));
            } else if (path.equals("/web/check") || path.equals("/web/check/done")) {
                page(ex, "webcheck.html", webCheckPage(path.endsWith("/done"), q));
            } else if (path.equals("/kefu")) {
                page(ex, "kefu.html", kefuPage(q));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> call(String call, Map<String, String> q, String contentType, byte[] body) throws IOException {
        try {
            switch (call) {
                case "/getValidationCode": return validationCode(q);
                case "/login": return login(q);
                case "/getToken": return agreementToken(q);
                case "/queryOrder": return queryOrder(q);
                case "/upload/idcard": return uploadIdCard(q, contentType, body);
                case "/check/idcard": return checkIdCard(q);
                case "/check/uim": return checkUim(q);
                case "/queryOrderDetail": return orderDetail(q);
                case "/active": return activate(q);
                case "/qrCode": return qrCode(q);
                case "/bind": return bind(q);
                case "/queryAdList": return ad(q);
                case "/sendEmail": return sendEmail(q);
                case "/query/customerLink": return customerLink(q);
                default: throw new Refusal("404", "接口不存在：" + call);
            }
        } catch (Refusal r) {
            return envelope(r.code, r.getMessage(), null);
        }
    }

    // ---------------------------------------------------------------- the app's calls

    private Map<String, Object> validationCode(Map<String, String> q) throws IOException {
        String mobile = mobile(q.get("mobile"));
        StubData.Order o = data.byMobile(mobile);
        if (o != null && o.webCheck && !webChecked.contains(mobile)) {
            return envelope("6667", "该号码需先完成网页安全验证", base() + "/web/check?mobile=" + mobile);
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        codes.put(mobile, code.toString());
        return ok(Base64.getEncoder().encodeToString(Pictures.code(code.toString(), random)));
    }

    private Map<String, Object> login(Map<String, String> q) {
        String mobile = mobile(q.get("mobile"));
        useCode(mobile, q.get("validationCode"));
        StubData.Order o = data.byMobile(mobile);
        Map<String, Object> d = new LinkedHashMap<>();
        if (o == null) {
            d.put("phone", mobile);
            d.put("turnCode", "415");
            d.put("statusDescription", "未查询到订单");
            return ok(d);
        }
        d.put("accessToken", newToken(tokens, o));
        d.put("orderId", o.orderId);
        d.put("simCardNo", o.simCardNo);
        d.put("isXiaoBai", o.isXiaoBai);
        d.put("phone", o.mobile);
        putStatus(d, o);
        return ok(d);
    }

    private Map<String, Object> agreementToken(Map<String, String> q) {
        String mobile = mobile(q.get("mobile"));
        useCode(mobile, q.get("validationCode"));
        StubData.Order o = data.byMobile(mobile);
        if (o == null) throw new Refusal("1201", "未查询到该号码的订单");
        holderMatches(o, q.get("username"), q.get("idCard"));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", newToken(agreementTokens, o));
        return ok(d);
    }

    private Map<String, Object> queryOrder(Map<String, String> q) {
        StubData.Order o = order(q);
        if ("checking".equals(o.status) && o.result != null) {
            if (o.pollsLeft > 0) {
                o.pollsLeft--;
            } else {
                o.status = o.result;
                o.statusTime = now();
                o.result = null;
            }
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("status", o.status);
        d.put("statusTime", o.statusTime);
        putStatus(d, o);
        return ok(d);
    }

    private Map<String, Object> uploadIdCard(Map<String, String> q, String contentType, byte[] body) throws IOException {
        StubData.Order o = order(q);
        int type = "1".equals(q.get("type")) ? 1 : "2".equals(q.get("type")) ? 2 : "3".equals(q.get("type")) ? 3 : 0;
        if (type == 0) throw new Refusal("2003", "照片类型不正确");
        byte[] file = multipartPart(contentType, body, "buffer");
        if (file == null || file.length == 0) throw new Refusal("2001", "未收到上传的照片，请重新拍摄");
        if (ImageIO.read(new ByteArrayInputStream(file)) == null) throw new Refusal("2002", "上传的文件不是图片，请重新拍摄");
        if (o.uploadWithoutData) return ok(null);
        String pic = "P" + o.orderId + "-" + (++picSeq);
        pictures.put(pic, new Picture(o.orderId, type, file));

        Map<String, Object> d = new LinkedHashMap<>();
        d.put("pic", pic);
        if (type == 1) {
            d.put("idCode", o.holder.idCard.toUpperCase());
            d.put("realName", o.holder.name);
            d.put("addr", o.holder.address);
            d.put("agreementId", o.agreementId);
        } else if (type == 2) {
            d.put("issueAuthority", o.holder.issueAuthority);
            d.put("validPeriod", o.holder.validPeriod);
            d.put("isValid", stillValid(o.holder.validPeriod) ? "1" : "0");
        }
        return ok(d);
    }

    private Map<String, Object> checkIdCard(Map<String, String> q) {
        StubData.Order o = order(q);
        if (o.holder.name.equals(nz(q.get("name")).trim())) return ok(result("0"));
        return envelope("0", "姓名与订单登记的证件信息不一致，请核对后重新填写", result("1"));
    }

    /**
     * isXiaoBai 1 sends the whole SIM number as uimcode; the other kinds send the four digits the
     * screens hide as subUimCode (19 digits: 14th-17th, 18 digits: 13th-16th); kinds 1 and 2 also a PUK.
     */
    private Map<String, Object> checkUim(Map<String, String> q) {
        StubData.Order o = order(q);
        String uim = nz(q.get("uimcode")).trim(), sub = nz(q.get("subUimCode")).trim(), puk = nz(q.get("puk")).trim();
        boolean simOk = !uim.isEmpty() ? uim.equals(o.simCardNo) : !sub.isEmpty() && sub.equals(hiddenDigits(o.simCardNo));
        if (!simOk) return envelope("0", "SN/ICCID号码不正确，请核对卡片上的号码", result("1"));
        boolean pukAsked = "1".equals(o.isXiaoBai) || "2".equals(o.isXiaoBai);
        if ((pukAsked || !puk.isEmpty()) && !puk.equals(o.puk)) return envelope("0", "PUK码不正确，请核对卡片上的PUK码", result("1"));
        return ok(result("0"));
    }

    private Map<String, Object> orderDetail(Map<String, String> q) {
        StubData.Order o = order(q);
        StubData.Product p = data.products.get(o.product);
        StubData.City c = data.cities.get(o.city);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("salesName", p.salesName);
        d.put("marketPrice", p.marketPrice);
        d.put("realPrice", p.realPrice);
        d.put("number", o.mobile);
        d.put("uimName", p.uimName);
        d.put("comboName", p.comboName);
        d.put("contractName", p.contractName);
        d.put("prestoreCash", p.prestoreCash);
        Map<String, Object> address = new LinkedHashMap<>();
        address.put("provinceName", c.provinceName);
        address.put("provinceCode", c.provinceCode);
        address.put("mobileSection", o.mobile.substring(0, 7));
        address.put("cityName", c.cityName);
        address.put("cityCode", c.cityCode);
        address.put("areaCode", c.areaCode);
        d.put("phoneAddress", address);
        return ok(d);
    }

    private Map<String, Object> activate(Map<String, String> q) {
        StubData.Order o = order(q);
        StubData.Status s = data.status(o);
        if (!s.canActivate) throw new Refusal("3002", "订单当前状态不能激活：" + s.label);
        Set<Integer> types = new HashSet<>();
        for (String id : nz(q.get("pids")).split(",")) {
            Picture p = pictures.get(id);
            if (p == null || !p.orderId.equals(o.orderId)) throw new Refusal("3001", "照片不存在或不属于该订单，请重新上传");
            types.add(p.type);
        }
        if (!types.containsAll(Arrays.asList(1, 2, 3))) throw new Refusal("3001", "请上传身份证正面、反面和活体照片");
        StubData.Activation a = o.activation != null ? o.activation : new StubData.Activation();
        o.status = "checking";
        o.statusTime = now();
        o.result = a.result;
        o.pollsLeft = a.polls;
        return envelope("0", "订单已提交激活", null);
    }

    private Map<String, Object> qrCode(Map<String, String> q) {
        String link = nz(q.get("data")), linkType = nz(q.get("linkType"));
        for (StubData.Order o : data.orders) {
            if (o.link != null && o.link.link.equals(link) && o.link.linkType.equals(linkType)) {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("id", o.orderId);
                d.put("name", o.holder.name);
                d.put("idCard", o.holder.idCard);
                d.put("accessToken", newToken(tokens, o));
                return ok(d);
            }
        }
        throw new Refusal("4001", "二维码无效或已过期");
    }

    /** The pids ("front,back,face"; a side not taken comes as "null") must be pictures of one order, the face among them. */
    private Map<String, Object> bind(Map<String, String> q) {
        String orderId = null;
        boolean face = false;
        for (String id : nz(q.get("pids")).split(",")) {
            if (id.isEmpty() || id.equals("null")) continue;
            Picture p = pictures.get(id);
            if (p == null || (orderId != null && !orderId.equals(p.orderId))) throw new Refusal("5001", "照片不存在或不属于同一订单");
            orderId = p.orderId;
            face |= p.type == 3;
        }
        if (!face) throw new Refusal("5002", "缺少活体照片，请重新认证");
        checkToken(q, data.byId(orderId));
        return envelope("0", "认证资料已提交", "认证资料已提交");
    }

    private Map<String, Object> ad(Map<String, String> q) {
        for (StubData.Ad ad : data.ads) {
            if (ad.shopId.equals(q.get("shopId")) && ad.type.equals(q.get("type"))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", ad.title);
                item.put("introduction", ad.introduction);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("data", item);
                return ok(d);
            }
        }
        return ok(new LinkedHashMap<>()); // no ad for this shop: a success without the data item
    }

    private Map<String, Object> sendEmail(Map<String, String> q) throws IOException {
        String email = nz(q.get("email")).trim();
        if (!EMAIL.matcher(email).matches()) throw new Refusal("7001", "邮箱地址格式不正确");
        StubData.Order o = data.byMobile(nz(q.get("mobile")));
        if (o == null) throw new Refusal("1201", "未查询到该号码的订单");
        holderMatches(o, q.get("username"), q.get("idCard"));
        StringBuilder mail = new StringBuilder();
        mail.append("---- ").append(now()).append('\n')
                .append("To: ").append(email).append('\n')
                .append("Subject: ").append(data.agreement.title).append(' ').append(o.agreementId).append("\n\n");
        for (String line : agreementLines(o)) mail.append(line).append('\n');
        mail.append('\n');
        Files.write(outbox, mail.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String message = "电子协议已发送至 " + email + "，请注意查收";
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("message", message);
        return envelope("0", message, d);
    }

    /** The screens open the customer page with or without a number ("null" when they have none). */
    private Map<String, Object> customerLink(Map<String, String> q) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("url", base() + "/kefu?phoneNbr=" + enc(nz(q.get("phoneNbr"))) + "&type=" + enc(nz(q.get("type"))));
        return ok(d);
    }

    /** /agreement/pdf (accessToken of the order's login or QR code) and /download (token of getToken); null when refused. */
    private synchronized byte[] agreementPicture(boolean download, Map<String, String> q) throws IOException {
        StubData.Order o;
        if (download) {
            o = data.byId(agreementTokens.get(nz(q.get("token"))));
        } else {
            o = data.byId(nz(q.get("orderId")));
            if (o != null && !o.orderId.equals(tokens.get(nz(q.get("accessToken"))))) o = null;
        }
        return o == null ? null : Pictures.agreement(data.agreement.title, agreementLines(o));
    }

    // ---------------------------------------------------------------- update check, pages

    private Map<String, Object> versionCheck(Map<String, String> q) {
        Map<String, Object> d = new LinkedHashMap<>();
        String current;
        try {
            JsonObject req = JsonParser.parseString(nz(q.get("reqParam"))).getAsJsonObject();
            current = req.get("currentVersion").getAsString();
        } catch (RuntimeException e) {
            d.put("resCode", "400");
            d.put("reason", "reqParam 缺失或不是含 currentVersion 的 JSON");
            return d;
        }
        StubData.Update u = data.update;
        d.put("resCode", "200");
        d.put("isUpdate", compareVersions(current, u.latestVersion) < 0 ? "1" : "0");
        d.put("versionNum", u.latestVersion);
        d.put("forceUpdate", u.forceBelow != null && compareVersions(current, u.forceBelow) < 0 ? "1" : "0");
        d.put("downloadURL", base() + "/client/" + u.file);
        d.put("content", u.content);
        return d;
    }

    /** The update file, whole (200) or the asked range (206 + Content-Range); HEAD gives the headers only. */
    private void updateFile(HttpExchange ex, String name) throws IOException {
        if (!name.equals(data.update.file)) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = Files.readAllBytes(dataDir.resolve(data.update.file));
        int from = 0, to = file.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            boolean okRange = m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
            if (okRange) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, file.length - Integer.parseInt(m.group(2)));
                } else {
                    from = Integer.parseInt(m.group(1));
                    if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
                }
                okRange = from <= to;
            }
            if (!okRange) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(ex, status, "application/vnd.android.package-archive", Arrays.copyOfRange(file, from, to + 1));
    }

    private synchronized Map<String, String> jdPage(Map<String, String> q) {
        String iccid = nz(q.get("iccid"));
        StubData.Order o = data.bySim(iccid);
        Map<String, String> v = new HashMap<>();
        v.put("iccid", iccid);
        v.put("found", o != null ? "true" : "false");
        v.put("info", o == null ? "未查询到该卡对应的订单" : "号码 " + masked(o.mobile) + "，机主 " + o.holder.name.charAt(0) + "**");
        v.put("name", o == null ? "" : o.holder.name);
        v.put("cardid", o == null ? "" : o.holder.idCard);
        return v;
    }

    private synchronized Map<String, String> webCheckPage(boolean done, Map<String, String> q) {
        String mobile = nz(q.get("mobile"));
        StubData.Order o = data.byMobile(mobile);
        Map<String, String> v = new HashMap<>();
        v.put("mobile", mobile);
        v.put("masked", masked(mobile));
        if (o == null || !o.webCheck) {
            v.put("state", "该号码无需网页验证");
        } else if (done) {
            webChecked.add(mobile);
            v.put("state", "验证已完成，请返回客户端重新获取图形验证码");
        } else {
            v.put("state", "为保障账户安全，请先完成验证");
        }
        v.put("link", done || o == null || !o.webCheck ? "" : "/web/check/done?mobile=" + mobile);
        return v;
    }

    private synchronized Map<String, String> kefuPage(Map<String, String> q) {
        String phone = nz(q.get("phoneNbr")), type = nz(q.get("type"));
        StubData.Order o = data.byMobile(phone);
        String topic = "一般咨询";
        for (StubData.Status s : data.statuses.values()) {
            if (!s.turnCode.isEmpty() && s.turnCode.equals(type)) topic = s.label;
        }
        Map<String, String> v = new HashMap<>();
        v.put("phone", phone.isEmpty() || phone.equals("null") ? "未提供" : masked(phone));
        v.put("type", type);
        v.put("topic", topic);
        v.put("order", o == null ? "未查询到该号码的订单" : "订单 " + o.orderId + "，当前状态：" + data.status(o).label);
        return v;
    }

    /** Fills ${name} in a page of stubs/server/pages with the values, HTML-escaped. */
    private void page(HttpExchange ex, String name, Map<String, String> values) throws IOException {
        String html = new String(Files.readAllBytes(dataDir.resolve("pages").resolve(name)), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> e : values.entrySet()) html = html.replace("${" + e.getKey() + "}", escape(e.getValue()));
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static Map<String, Object> envelope(String code, String description, Object dataObject) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("code", code);
        e.put("errorDescription", description);
        if (dataObject != null) e.put("dataObject", dataObject);
        return e;
    }

    private static Map<String, Object> ok(Object dataObject) {
        return envelope("0", "", dataObject);
    }

    private static Map<String, Object> result(String result) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("result", result);
        return d;
    }

    private static String mobile(String mobile) {
        if (mobile == null || !MOBILE.matcher(mobile).matches()) throw new Refusal("1001", "请输入正确的11位手机号码");
        return mobile;
    }

    /** The order named by orderId whose accessToken (or token) the request carries. */
    private StubData.Order order(Map<String, String> q) {
        StubData.Order o = data.byId(nz(q.get("orderId")));
        if (o == null) throw new Refusal("1301", "未查询到订单");
        checkToken(q, o);
        return o;
    }

    private void checkToken(Map<String, String> q, StubData.Order o) {
        if (!o.orderId.equals(tokens.get(nz(q.get("accessToken")))) && !o.orderId.equals(tokens.get(nz(q.get("token"))))) {
            throw new Refusal("1101", "登录已失效，请重新登录");
        }
    }

    /** The image code must match (either case); it is used up by any try. */
    private void useCode(String mobile, String given) {
        String code = codes.remove(mobile);
        if (code == null) throw new Refusal("1003", "请先获取图形验证码");
        if (given == null || !code.equalsIgnoreCase(given.trim())) throw new Refusal("1002", "图形验证码错误，请重新获取");
    }

    private static void holderMatches(StubData.Order o, String name, String idCard) {
        if (!o.holder.name.equals(nz(name).trim()) || !o.holder.idCard.equalsIgnoreCase(nz(idCard).trim())) {
            throw new Refusal("1202", "姓名或身份证号码与订单登记信息不一致");
        }
    }

    private String newToken(Map<String, String> store, StubData.Order o) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        store.put(t.toString(), o.orderId);
        return t.toString();
    }

    /** turnCode and texts of the order's status; nothing for a pending order (no turnCode). */
    private void putStatus(Map<String, Object> d, StubData.Order o) {
        StubData.Status s = data.status(o);
        if (s.turnCode.isEmpty()) return;
        d.put("turnCode", s.turnCode);
        d.put("statusDescription", o.statusTime);
        d.put("innerTitle", s.innerTitle);
        d.put("innerText", s.innerText);
    }

    /** The digits SimOneActivity / SimCertificationActivity leave for the user to type. */
    static String hiddenDigits(String sim) {
        return sim.length() == 19 ? sim.substring(13, 17) : sim.substring(12, 16);
    }

    /** "2016.05.12-2036.05.12" or "2015.08.20-长期": still valid today? */
    private static boolean stillValid(String period) {
        String end = period.substring(period.indexOf('-') + 1).trim();
        if (end.equals("长期")) return true;
        return end.replace(".", "").compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) >= 0;
    }

    private List<String> agreementLines(StubData.Order o) {
        StubData.Product p = data.products.get(o.product);
        Map<String, String> v = new HashMap<>();
        v.put("agreementId", o.agreementId);
        v.put("name", o.holder.name);
        v.put("idCard", o.holder.idCard);
        v.put("address", o.holder.address);
        v.put("mobile", o.mobile);
        v.put("city", data.cities.get(o.city).cityName);
        v.put("simCardNo", o.simCardNo);
        v.put("salesName", nz(p.salesName));
        v.put("uimName", nz(p.uimName));
        v.put("comboName", nz(p.comboName));
        v.put("contractName", p.contractName == null || p.contractName.isEmpty() ? "无" : p.contractName);
        v.put("prestoreCash", p.prestoreCash == null || p.prestoreCash.isEmpty() ? "无" : p.prestoreCash);
        v.put("date", o.statusTime.substring(0, 10));
        List<String> lines = new java.util.ArrayList<>();
        for (String line : data.agreement.lines) {
            for (Map.Entry<String, String> e : v.entrySet()) line = line.replace("${" + e.getKey() + "}", e.getValue());
            lines.add(line);
        }
        return lines;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String masked(String mobile) {
        return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Query parameters (first of each name), decoded; the app sends its values URL-encoded (UTF-8). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(decode(key), decode(value));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.startsWith("multipart/")) return null;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return null;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"" + Pattern.quote(name) + "\".*")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
