package pos.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Stand-in for the payment platform (a small working replacement, not the real service): an HTTP
 * server on a loopback port chosen at start, with its own RSA key pair. It registers terminals from
 * their encrypted serial, issues access ids, keys and master and working keys, checks signs, records
 * card trades with ISO 8583 response codes for refusals (a PIN block that is not format 0 under the
 * PIN key, chip data for another amount than field 4), answers trade queries and stores receipt
 * images.
 */
public class PaymentPlatform implements Closeable {

    private static final int OK = 10000;
    private static final String[][] TRADE_TYPES = {
            // path, trade type, original trade type (null: a new trade), revoke (true) or part of the original (false)
            {"consume", "POS消费", null, null},
            {"revokeconsume", "POS撤销", "POS消费", "true"},
            {"refund", "POS退货", "POS消费", "false"},
            {"pre-auth", "预授权", null, null},
            {"pre-auth-finish", "预授权完成", "预授权", "false"},
            {"pre-auth-revoke", "预授权撤销", "预授权", "true"},
            {"pre-auth-finish-revoke", "预授权完成撤销", "预授权完成", "true"},
    };

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final Map<String, Terminal> terminalsBySerial = new ConcurrentHashMap<>();
    private final Map<String, Terminal> terminalsByAccessId = new ConcurrentHashMap<>();
    private final Map<String, Trade> trades = new ConcurrentHashMap<>();
    private int counter;

    static class Terminal {
        String serial;
        String firm;
        String accessId;
        String accessKey;
        byte[] transferKey;
        String pn;
        byte[][] masterKeys;
        int keyIndex;
        byte[] pinKey;
        byte[] macKey;
    }

    static class Trade {
        String tradeId;
        String tradeType;
        String outTradeNo;
        String pn;
        long amount;
        long used;
        boolean revoked;
        String cardNo;
        String f11;
        String f22;
        String f37;
        String f38;
        String expDate;
        String originalTradeId;
        String time;
        String image;
    }

    private PaymentPlatform() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PaymentPlatform start() throws Exception {
        return new PaymentPlatform();
    }

    /** Base URL for hksdk.server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Base64 X.509 public key for hksdk.pubkey. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject request = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            reply = route(exchange.getRequestURI().getPath(), request);
        } catch (Exception e) {
            reply = error(40000, "请求无法处理：" + e);
        }
        byte[] body = reply == null ? "not found".getBytes() : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JsonObject route(String path, JsonObject request) throws Exception {
        switch (path) {
            case "/api/v1/params-init/download":
                return download(request);
            case "/api/v1/terminal/auth/queryterminalsn":
                return queryTerminal(request);
            case "/api/v1/terminal/auth/gettmk":
                return masterKeys(request);
            case "/api/v1/terminal/auth/signin":
                return signIn(request);
            case "/api/v1/pay/bankcard/query":
                return query(request);
            case "/api/v1/receipt/imageasync":
                return receiptImage(request);
            default:
                for (String[] type : TRADE_TYPES) {
                    if (path.equals("/api/v1/pay/bankcard/" + type[0])) {
                        return trade(request, type);
                    }
                }
                return null;
        }
    }

    private JsonObject download(JsonObject request) throws Exception {
        String serial;
        try {
            serial = new String(rsa(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text(request, "sn"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return error(20001, "终端序列号无法解密");
        }
        String firm = text(request, "firm");
        if (firm.isEmpty()) {
            return error(20001, "厂商代码为空");
        }
        Terminal terminal = terminalsBySerial.computeIfAbsent(serial, s -> new Terminal());
        if (terminal.accessId != null) {
            terminalsByAccessId.remove(terminal.accessId);
        }
        terminal.serial = serial;
        terminal.firm = firm;
        terminal.pn = terminal.pn != null ? terminal.pn : String.format(Locale.US, "8%07d", terminalsBySerial.size());
        terminal.accessId = Crypto.hex(bytes(8));
        terminal.accessKey = Crypto.hex(bytes(16));
        terminal.transferKey = bytes(16);
        terminalsByAccessId.put(terminal.accessId, terminal);
        JsonObject reply = ok();
        reply.addProperty("accessid", encrypt(terminal.accessId));
        reply.addProperty("accesskey", encrypt(terminal.accessKey));
        reply.addProperty("transferkey", encrypt(Crypto.hex(terminal.transferKey)));
        return reply;
    }

    private JsonObject queryTerminal(JsonObject request) throws Exception {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        JsonObject refused = checkSign(terminal, request);
        if (refused != null) {
            return refused;
        }
        if (!terminal.serial.equals(text(request, "sn"))) {
            return error(20004, "终端序列号与注册不符");
        }
        JsonObject reply = ok();
        reply.addProperty("pn", terminal.pn);
        reply.addProperty("merch_no", "898" + terminal.pn.substring(1) + "0001");
        reply.addProperty("merch_name", "测试商户" + terminal.pn);
        reply.addProperty("merch_short_name", "测试" + terminal.pn);
        reply.addProperty("shop_name", "门店" + terminal.firm);
        return reply;
    }

    private JsonObject masterKeys(JsonObject request) throws Exception {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        JsonObject refused = checkPn(terminal, request);
        if (refused != null) {
            return refused;
        }
        terminal.masterKeys = new byte[][]{bytes(16), bytes(16), bytes(16)};
        terminal.keyIndex = 1;
        JsonObject reply = ok();
        reply.addProperty("keyIndex", String.valueOf(terminal.keyIndex));
        for (int i = 0; i < 3; i++) {
            reply.addProperty("tmk" + (i + 1), wrap(terminal.transferKey, terminal.masterKeys[i]));
        }
        return reply;
    }

    private JsonObject signIn(JsonObject request) throws Exception {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        JsonObject refused = checkPn(terminal, request);
        if (refused != null) {
            return refused;
        }
        if (terminal.masterKeys == null) {
            return error(20006, "终端主密钥未下载");
        }
        byte[] masterKey = terminal.masterKeys[terminal.keyIndex - 1];
        terminal.pinKey = bytes(16);
        terminal.macKey = bytes(16);
        JsonObject reply = ok();
        reply.addProperty("workingKey", wrap(masterKey, terminal.pinKey) + wrap(masterKey, terminal.macKey));
        return reply;
    }

    private JsonObject trade(JsonObject request, String[] type) {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        if (terminal == null) {
            return result("1", "accessid无效");
        }
        if (text(request, "mac").isEmpty()) {
            return result("2", "MAC为空");
        }
        JsonObject data = request.getAsJsonObject("requestData");
        long amount = Long.parseLong(text(data, "f4").isEmpty() ? "0" : text(data, "f4"));
        String f39 = "00";
        String track2 = text(data, "f35").isEmpty() ? text(data, "f2") : text(data, "f35");
        String chipAmount = tlvValue(text(data, "f55"), "9F02");
        if (!text(data, "f52").isEmpty() && !pinBlockWellFormed(terminal, text(data, "f52"), track2.split("[D=]")[0])) {
            f39 = "55";
        } else if (chipAmount != null && !chipAmount.equals(text(data, "f4"))) {
            f39 = "13";
        }
        Trade original = null;
        if (type[2] != null && "00".equals(f39)) {
            original = trades.get(text(request, "tradeId"));
            if (original == null || !original.tradeType.equals(type[2]) || !original.pn.equals(terminal.pn)) {
                f39 = "25";
            } else if (original.revoked) {
                f39 = "12";
            } else if (Boolean.parseBoolean(type[3]) ? original.used > 0 : amount > original.amount - original.used) {
                f39 = "61";
            }
        }
        if (!"00".equals(f39)) {
            JsonObject refused = result("0", "交易被拒绝，应答码" + f39);
            refused.getAsJsonObject("responseData").addProperty("f39", f39);
            return refused;
        }
        Trade trade = new Trade();
        trade.tradeId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", ++counter);
        trade.tradeType = type[1];
        trade.outTradeNo = text(request, "outTradeNo");
        trade.pn = terminal.pn;
        trade.f11 = text(data, "f11");
        trade.f22 = text(data, "f22");
        trade.f37 = trade.tradeId.substring(trade.tradeId.length() - 12);
        trade.f38 = String.format(Locale.US, "%06d", random.nextInt(1000000));
        trade.expDate = text(request, "validDate");
        trade.time = trade.tradeId.substring(0, 14);
        trade.cardNo = track2.split("[D=]")[0];
        if (original != null) {
            trade.originalTradeId = original.tradeId;
            if (Boolean.parseBoolean(type[3])) {
                original.revoked = true;
                amount = original.amount;
            } else {
                original.used += amount;
            }
        }
        trade.amount = amount;
        trades.put(trade.tradeId, trade);
        JsonObject reply = result("0", "交易成功");
        reply.addProperty("tradeId", trade.tradeId);
        JsonObject responseData = reply.getAsJsonObject("responseData");
        responseData.addProperty("f39", f39);
        responseData.addProperty("f37", trade.f37);
        responseData.addProperty("f38", trade.f38);
        return reply;
    }

    /** Field 52 decrypts under the terminal's PIN key to an ISO 9564 format 0 block for the card. */
    private static boolean pinBlockWellFormed(Terminal terminal, String f52, String pan) {
        if (!f52.matches("[0-9A-Fa-f]{16}") || pan.length() < 13) {
            return false;
        }
        byte[] clear = Crypto.des3(terminal.pinKey, Crypto.hex(f52), false);
        byte[] panField = Crypto.panField(pan);
        for (int i = 0; i < 8; i++) {
            clear[i] ^= panField[i];
        }
        String field = Crypto.hex(clear);
        int digits = Character.digit(field.charAt(1), 16);
        return field.charAt(0) == '0' && digits >= 4 && digits <= 12
                && field.substring(2, 2 + digits).matches("[0-9]+") && field.substring(2 + digits).matches("F*");
    }

    /** The value of a tag in a BER-TLV hex string such as field 55, or null. */
    private static String tlvValue(String tlv, String wanted) {
        for (int i = 0; i + 4 <= tlv.length(); ) {
            int tagLength = (Integer.parseInt(tlv.substring(i, i + 2), 16) & 0x1F) == 0x1F ? 4 : 2;
            int length = Integer.parseInt(tlv.substring(i + tagLength, i + tagLength + 2), 16);
            if (tlv.substring(i, i + tagLength).equalsIgnoreCase(wanted)) {
                return tlv.substring(i + tagLength + 2, i + tagLength + 2 + 2 * length);
            }
            i += tagLength + 2 + 2 * length;
        }
        return null;
    }

    private JsonObject query(JsonObject request) throws Exception {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        JsonObject refused = checkSign(terminal, request);
        if (refused != null) {
            return refused;
        }
        Trade trade = find(terminal, request.has("tradeId") ? text(request, "tradeId") : text(request, "outTradeNo"));
        if (trade == null) {
            return error(20005, "交易不存在");
        }
        JsonObject reply = ok();
        reply.addProperty("return_msg", "查询成功");
        reply.addProperty("tradeId", trade.tradeId);
        reply.addProperty("originalTradeId", trade.originalTradeId == null ? "" : trade.originalTradeId);
        reply.addProperty("tradeType", trade.tradeType);
        reply.addProperty("amount", BigDecimal.valueOf(trade.amount, 2).toPlainString());
        reply.addProperty("tradeBeginTime", trade.time);
        reply.addProperty("tradeResult", trade.revoked ? "已撤销" : "成功");
        String cardNo = trade.cardNo;
        reply.addProperty("cardNo", cardNo.length() > 10 ? cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4) : cardNo);
        reply.addProperty("f11", trade.f11);
        reply.addProperty("f22", trade.f22);
        reply.addProperty("f38", trade.f38);
        reply.addProperty("unionRefNo", trade.f37);
        reply.addProperty("batchNo", "000001");
        reply.addProperty("expDate", trade.expDate);
        reply.addProperty("terminalSn", trade.pn);
        reply.addProperty("terminalTxNo", trade.f11);
        reply.addProperty("outTradeNo", trade.outTradeNo);
        return reply;
    }

    private JsonObject receiptImage(JsonObject request) throws Exception {
        Terminal terminal = terminalsByAccessId.get(text(request, "accessid"));
        JsonObject refused = checkSign(terminal, request);
        if (refused != null) {
            return refused;
        }
        Trade trade = find(terminal, text(request, "trade_no"));
        if (trade == null || text(request, "image").isEmpty()) {
            return error(20005, "交易不存在或回单为空");
        }
        trade.image = text(request, "image");
        return ok();
    }

    /** The receipt image stored for a trade, or null. */
    public synchronized String receiptImage(String tradeId) {
        Trade trade = trades.get(tradeId);
        return trade == null ? null : trade.image;
    }

    private Trade find(Terminal terminal, String id) {
        List<Trade> found = new ArrayList<>();
        for (Trade trade : trades.values()) {
            if (trade.pn.equals(terminal.pn) && (id.equals(trade.tradeId) || id.equals(trade.outTradeNo))) {
                found.add(trade);
            }
        }
        found.sort((a, b) -> a.tradeId.compareTo(b.tradeId));
        return found.isEmpty() ? null : found.get(0);
    }

    private JsonObject checkPn(Terminal terminal, JsonObject request) throws Exception {
        JsonObject refused = checkSign(terminal, request);
        if (refused == null && !terminal.pn.equals(text(request, "pn"))) {
            refused = error(20004, "终端号不符");
        }
        return refused;
    }

    /** Sign: MD5 (upper-case hex) of the sorted non-empty key=value pairs joined by & and &key=accesskey. */
    private JsonObject checkSign(Terminal terminal, JsonObject request) throws Exception {
        if (terminal == null) {
            return error(20002, "accessid无效");
        }
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if (!entry.getKey().equals("sign") && !entry.getValue().isJsonNull() && !entry.getValue().getAsString().isEmpty()) {
                sorted.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        StringBuilder toBeSign = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            toBeSign.append(toBeSign.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        toBeSign.append("&key=").append(terminal.accessKey);
        String sign = Crypto.hex(MessageDigest.getInstance("MD5").digest(toBeSign.toString().getBytes(StandardCharsets.UTF_8)));
        return sign.equals(text(request, "sign")) ? null : error(20003, "签名错误");
    }

    /** A key encrypted under another (3DES ECB) followed by its 4-byte check value, as hex. */
    private static String wrap(byte[] kek, byte[] key) {
        return Crypto.hex(Crypto.des3(kek, key, true)) + Crypto.hex(Crypto.kcv(key));
    }

    private String encrypt(String value) throws Exception {
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, value.getBytes(StandardCharsets.UTF_8)));
    }

    /** RSA with the platform's private key: decrypts what the terminal sent, encrypts what it gets. */
    private byte[] rsa(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, keyPair.getPrivate());
        return cipher.doFinal(data);
    }

    private byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("return_code", OK);
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("return_code", code);
        reply.addProperty("return_msg", message);
        return reply;
    }

    private static JsonObject result(String result, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", message);
        reply.add("responseData", new JsonObject());
        return reply;
    }
}
