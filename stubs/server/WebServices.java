/*
 * Stand-in for the product's web services, for local runs and tests: the subscription service
 * (Verify, Reg, Get, Packages), the subscriber check, file upload/download/thumbnail, the
 * diagnostics log, the public-key lookup and the crash-report form. Plain JDK only, launched as a
 * single source file (stubs/hosts.sh does it):
 *
 *     java stubs/server/WebServices.java [port]
 *
 * Settings (option, else environment variable, else default):
 *   port (1st argument)  WEB_PORT        8085                plain HTTP
 *   --tls-port=N         WEB_TLS_PORT    8443                HTTPS, same endpoints (0 = off)
 *   --run-dir=DIR        RUN_DIR         /tmp/mangga-hosts   state lives in DIR/web
 *   --prosody-config=F   PROSODY_CONFIG  stubs/prosody/prosody.cfg.lua
 *   --domain=D           XMPP_DOMAIN     localhost           XMPP domain of the accounts
 *   --packages=L         WEB_PACKAGES    7;1500,30;5000      package offers, days;price
 *   --ntp-offset=MS      NTP_OFFSET      300000              how far the SNTP time runs ahead of
 *                                                            this machine's clock (may be negative)
 *
 * State in DIR/web: accounts.txt (one registered number a line: number, imei, code, token),
 * sms-sent.txt (each text the device sent: number, text, answer),
 * files/ (uploads), logs/ (diagnostics), acra/ (crash reports), tls.p12 (the HTTPS key pair, made
 * with keytool on first start) and tls-modulus.hex (its RSA modulus, the pin for
 * PublicKeys.serverKey). Paths are matched without regard to case; query values are URL-decoded
 * (UTF-8). A number is compared by its digits alone; the XMPP account of a number is
 * <digits>@<domain>. Text replies are UTF-8 and every reply carries Content-Length.
 *
 * Subscription service (GET; mcc and mnc are accepted and ignored). Failures answer 200 with
 * "ERR:<message>", which the callers treat as failure.
 *   /tks/Verify.ashx?msisdn=<number>:<smsPort>&data=imei:<imei>&mcc=<mcc>&mnc=<mnc>
 *       Makes a 4-digit activation code and a nonce for the number and queues the SMS
 *       "Your activation code: <code>" for it (see /sms/outbox).
 *       Reply: "OK:SHA-1:<hex SHA-1 of the code>:<nonce>\r\n" (the caller reads one CR-ended line)
 *   /tks/Reg.ashx?msisdn=<number>&data=imei:<imei>[,nonce:<n>][,code:<c>][,data:<d>]&mcc=..&mnc=..
 *       Accepted when nonce and code match the number's last Verify, or when the number was
 *       registered before on the same imei (then data, if given, must be that code). Runs
 *       `prosodyctl --config <cfg> register <digits> <domain> <fresh password>`.
 *       Reply: "OK:<base64 of the password>:<token>"
 *   /tks/Get.ashx?msisdn=<number>&mcc=0&mnc=0
 *       Reply for a registered number: "OK:<status> <minutes left>"; no purchase is ever paid
 *       here, so it is "OK:0 0".
 *   /tks/Packages.ashx?msisdn=<number>&mcc=0&mnc=0
 *       Reply for a registered number: "OK:<days>;<price>[,<days>;<price>...]" (the offers).
 *   /tks-test/listener.ashx   purchase listener: every purchase is refused, "ERR:payment refused".
 *   /sms/outbox?to=<number>
 *       For the device driver: returns and removes the SMS waiting for the number, one a line,
 *       "<sender>\t<smsPort>\t<text>\n" (sender 5555, the service's short code). Empty if none.
 *   /sms/send?to=<number>&text=<text>
 *       The SMS gateway: the phone's network hands over each text the device sends. It is recorded
 *       (and appended to sms-sent.txt) with the gateway's answer: to the short code 5555, a
 *       purchase "REG <code>AR" answers "unpaid" (no package becomes active: Get.ashx stays
 *       "OK:0 0"), anything else "unknown request"; to any other number, "sent". Reply: the answer.
 *   /sms/sent?to=<number>
 *       Returns and removes the texts recorded for the number, one a line, "<text>\t<answer>\n".
 *
 * /tks/SubscriberCheck.ashx?version=2&numbers=<n1>,<n2>,...   (GET), or POST with the form
 *       "version=2&numbers=..." as body, plain or, with Content-Encoding: gzip, gzipped and
 *       optionally preceded by its length as 4 little-endian bytes. Authorization is not checked.
 *       Reply: text, one line per registered number among those sent, "<number> <jid>\n", the
 *       number as sent less any white space.
 *
 * Files (XML bodies, replies with Content-Type exactly application/xml):
 *   POST /Upload.ashx  body <request><filename>f</filename><size>n</size><data>b64</data></request>
 *       for the first chunk, then <request><guid>g</guid><offset>o</offset><data>b64</data></request>
 *       (a chunk may be sent again from an earlier offset; it replaces what followed).
 *       Reply: <response><status>success</status><guid>g</guid>[<uri>u</uri>]</response>, the uri
 *       once all n bytes are in: <scheme>://<host>:<port>/download.ashx?id=<g> (host as the Host
 *       header names it, port the one the request reached).
 *       Failure: <response><status>failure</status><message>why</message></response>.
 *   GET /download.ashx?id=<g>[&offset=<o>][&length=<l>]  the bytes o..o+l (all by default).
 *   GET /thumbnail.ashx?id=<g>[&maxWidth=<w>&maxHeight=<h>]  <response><status>success</status>
 *       <filename/><mimetype/><length/> then <data>b64 PNG fitted in w x h</data> for an image,
 *       else <uri>download uri</uri></response>; failure as for uploads.
 *
 * POST /Logging/log.ashx?u=<user>&c=<context>&d=<device>&t=<session>  body appended to
 *       logs/<device>-<session>.log; empty 200 reply.
 * GET /Get.ashx?h=<host>&p=<port>[&t=<timeout ms>][&v=2]  the public key of the TLS server at
 *       host:port, read by a handshake (after STARTTLS for an XMPP server; this server's own key for its HTTPS port):
 *       <key><modulus>HEX</modulus><effective>ms</effective><expires>ms</expires></key>, the
 *       certificate's validity in epoch ms; <key><error>why</error></key> when there is none.
 * POST or PUT /acra/report[/...]  crash report (form or JSON) stored in acra/; empty 200 reply.
 *
 * SNTP (RFC 4330) on UDP port 123, for pool.ntp.org (stubs/jvm-hosts): a request is answered in
 * server mode with this machine's clock plus the offset as receive and transmit time.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WebServices {

    static final String SMS_SENDER = "5555";
    static final String KEYSTORE_PASSWORD = "stand-in";

    final Path state;
    final String prosodyConfig;
    final String domain;
    final String runDir;
    final String packages;
    final SecureRandom random = new SecureRandom();

    /** Registered numbers by digits: imei, code, token. */
    final Map<String, String[]> accounts = new LinkedHashMap<>();
    /** Last Verify by digits: code, nonce. */
    final Map<String, String[]> verifications = new HashMap<>();
    /** SMS waiting for the device, by digits. */
    final Map<String, List<String>> outbox = new HashMap<>();
    /** SMS the device sent through the gateway, by digits of the number: text and answer. */
    final Map<String, List<String>> sent = new HashMap<>();

    WebServices(String runDir, String prosodyConfig, String domain, String packages) throws IOException {
        this.runDir = runDir;
        this.state = Path.of(runDir, "web");
        this.prosodyConfig = prosodyConfig;
        this.domain = domain;
        this.packages = packages;
        Files.createDirectories(state.resolve("files"));
        Files.createDirectories(state.resolve("logs"));
        Files.createDirectories(state.resolve("acra"));
        Path file = state.resolve("accounts.txt");
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] f = line.split("\t");
                if (f.length == 4) {
                    accounts.put(f[0], new String[] {f[1], f[2], f[3]});
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Map<String, String> opts = new HashMap<>();
        String port = setting(null, "WEB_PORT", "8085");
        for (String arg : args) {
            if (arg.startsWith("--") && arg.contains("=")) {
                opts.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                port = arg;
            }
        }
        WebServices services = new WebServices(
                setting(opts.get("run-dir"), "RUN_DIR", "/tmp/mangga-hosts"),
                setting(opts.get("prosody-config"), "PROSODY_CONFIG", "stubs/prosody/prosody.cfg.lua"),
                setting(opts.get("domain"), "XMPP_DOMAIN", "localhost"),
                setting(opts.get("packages"), "WEB_PACKAGES", "7;1500,30;5000"));

        // The key pair is ready before any port opens, so an open port means the server answers.
        int tlsPort = Integer.parseInt(setting(opts.get("tls-port"), "WEB_TLS_PORT", "8443"));
        SSLContext tls = tlsPort > 0 ? services.serverTls() : null;

        HttpServer http = HttpServer.create(new InetSocketAddress(Integer.parseInt(port)), 0);
        http.createContext("/", services::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("web services on http port " + port);

        serveTime(Long.parseLong(setting(opts.get("ntp-offset"), "NTP_OFFSET", "300000")));
        if (tlsPort > 0) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(tlsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", services::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            System.out.println("web services on https port " + tlsPort);
        }
    }

    static String setting(String option, String env, String fallback) {
        if (option != null) {
            return option;
        }
        String value = System.getenv(env);
        return value == null || value.isEmpty() ? fallback : value;
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().toLowerCase();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/acra/report")) {
                store("acra", System.currentTimeMillis() + "-" + random.nextInt(1000) + ".txt", body);
                status = reply(ex, 200, null, new byte[0]);
            } else {
                switch (path) {
                    case "/tks/verify.ashx" -> status = text(ex, verify(q.get("msisdn")));
                    case "/tks/reg.ashx" -> status = text(ex, register(q.get("msisdn"), q.get("data")));
                    case "/tks/get.ashx" -> status = text(ex, subscription(q.get("msisdn")));
                    case "/tks/packages.ashx" -> status = text(ex, packageList(q.get("msisdn")));
                    case "/tks-test/listener.ashx" -> status = text(ex, "ERR:payment refused");
                    case "/sms/outbox" -> status = q.get("to") == null
                            ? reply(ex, 400, "text/plain", "to is required\n".getBytes())
                            : text(ex, take(outbox, q.get("to")));
                    case "/sms/send" -> status = q.get("to") == null || q.get("text") == null
                            ? reply(ex, 400, "text/plain", "to and text are required\n".getBytes())
                            : text(ex, sendSms(q.get("to"), q.get("text")));
                    case "/sms/sent" -> status = q.get("to") == null
                            ? reply(ex, 400, "text/plain", "to is required\n".getBytes())
                            : text(ex, take(sent, q.get("to")));
                    case "/tks/subscribercheck.ashx" -> status = text(ex, subscriberCheck(
                            "POST".equals(ex.getRequestMethod()) ? form(body, ex) : q));
                    case "/upload.ashx" -> status = xml(ex, upload(body, baseUrl(ex)));
                    case "/download.ashx" -> status = download(ex, q);
                    case "/thumbnail.ashx" -> status = xml(ex, thumbnail(q, baseUrl(ex)));
                    case "/logging/log.ashx" -> {
                        store("logs", safe(q.get("d")) + "-" + safe(q.get("t")) + ".log", body);
                        status = reply(ex, 200, null, new byte[0]);
                    }
                    case "/get.ashx" -> status = xml(ex, publicKey(q));
                    default -> status = reply(ex, 404, "text/plain", "no such service\n".getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = reply(ex, 500, "text/plain", (e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    // ---- subscription service

    synchronized String verify(String msisdn) {
        if (msisdn == null) {
            return "ERR:msisdn is required";
        }
        int colon = msisdn.lastIndexOf(':');
        String number = digits(colon < 0 ? msisdn : msisdn.substring(0, colon));
        String port = colon < 0 ? "0" : msisdn.substring(colon + 1).trim();
        if (number.isEmpty() || !port.matches("\\d+")) {
            return "ERR:invalid msisdn " + msisdn;
        }
        String code = String.format("%04d", random.nextInt(10000));
        String nonce = hex(8);
        verifications.put(number, new String[] {code, nonce});
        outbox.computeIfAbsent(number, n -> new ArrayList<>())
                .add(SMS_SENDER + "\t" + port + "\tYour activation code: " + code);
        return "OK:SHA-1:" + sha1Hex(code) + ":" + nonce + "\r\n";
    }

    synchronized String register(String msisdn, String data) throws Exception {
        String number = digits(msisdn);
        if (number.isEmpty()) {
            return "ERR:msisdn is required";
        }
        Map<String, String> fields = new HashMap<>();
        for (String field : (data == null ? "" : data).split(",")) {
            int colon = field.indexOf(':');
            if (colon > 0) {
                fields.put(field.substring(0, colon), field.substring(colon + 1));
            }
        }
        String imei = fields.getOrDefault("imei", "null");
        String[] verification = verifications.get(number);
        String[] account = accounts.get(number);
        String code;
        if (fields.containsKey("nonce") || fields.containsKey("code")) {
            if (verification == null || !verification[1].equals(fields.get("nonce"))
                    || !verification[0].equalsIgnoreCase(String.valueOf(fields.get("code")).trim())) {
                return "ERR:activation code not valid";
            }
            code = verification[0];
        } else if (account != null && account[0].equals(imei)
                && (!fields.containsKey("data") || account[1].equalsIgnoreCase(fields.get("data").trim()))) {
            code = account[1];
        } else {
            return "ERR:number not verified on this device";
        }
        String password = hex(12);
        ProcessBuilder p = new ProcessBuilder("prosodyctl", "--config", prosodyConfig, "register", number, domain, password)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(state.resolve("prosodyctl.log").toFile()));
        p.environment().put("RUN_DIR", runDir);
        p.environment().put("XMPP_DOMAIN", domain);
        Process run = p.start();
        if (!run.waitFor(30, TimeUnit.SECONDS) || run.exitValue() != 0) {
            run.destroy();
            return "ERR:account could not be created";
        }
        String token = hex(16);
        accounts.put(number, new String[] {imei, code, token});
        StringBuilder lines = new StringBuilder();
        accounts.forEach((n, a) -> lines.append(n).append('\t').append(String.join("\t", a)).append('\n'));
        Files.writeString(state.resolve("accounts.txt"), lines);
        return "OK:" + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)) + ":" + token;
    }

    synchronized String subscription(String msisdn) {
        return accounts.containsKey(digits(msisdn)) ? "OK:0 0" : "ERR:unknown subscriber";
    }

    synchronized String packageList(String msisdn) {
        return accounts.containsKey(digits(msisdn)) ? "OK:" + packages : "ERR:unknown subscriber";
    }

    /** Returns and removes the lines held for the number, one a line. */
    synchronized String take(Map<String, List<String>> texts, String to) {
        List<String> lines = texts.remove(digits(to));
        return lines == null ? "" : String.join("\n", lines) + "\n";
    }

    /** The SMS gateway: records a text the device sent, and answers as the number does. */
    synchronized String sendSms(String to, String text) throws IOException {
        String answer = !digits(to).equals(SMS_SENDER) ? "sent"
                : text.trim().matches("REG \\S+AR") ? "unpaid" : "unknown request";
        String line = text.replaceAll("\\s", " ") + "\t" + answer;
        sent.computeIfAbsent(digits(to), n -> new ArrayList<>()).add(line);
        store(".", "sms-sent.txt", (digits(to) + "\t" + line + "\n").getBytes(StandardCharsets.UTF_8));
        return answer;
    }

    synchronized String subscriberCheck(Map<String, String> form) {
        StringBuilder out = new StringBuilder();
        String numbers = form.get("numbers");
        for (String number : (numbers == null ? "" : numbers).split(",")) {
            if (!number.isBlank() && accounts.containsKey(digits(number))) {
                out.append(number.replaceAll("\\s", "")).append(' ').append(digits(number)).append('@').append(domain).append('\n');
            }
        }
        return out.toString();
    }

    /** The POST body of a subscriber check, gzipped or not, with or without its length prefix. */
    Map<String, String> form(byte[] body, HttpExchange ex) throws IOException {
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            int start = body.length > 5 && (body[4] & 0xff) == 0x1f && (body[5] & 0xff) == 0x8b ? 4 : 0;
            body = new GZIPInputStream(new ByteArrayInputStream(body, start, body.length - start)).readAllBytes();
        }
        return query(new String(body, StandardCharsets.UTF_8));
    }

    // ---- files

    synchronized String upload(byte[] body, String base) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        byte[] data = Base64.getMimeDecoder().decode(tag(doc, "data"));
        String guid = tag(doc, "guid");
        long size;
        if (guid == null) {
            String name = tag(doc, "filename");
            size = Long.parseLong(tag(doc, "size"));
            if (name == null || name.isBlank() || size <= 0) {
                return failure("filename and a positive size are required");
            }
            guid = hex(16);
            Files.writeString(state.resolve("files/" + guid + ".name"), size + "\n" + name);
            Files.write(state.resolve("files/" + guid), new byte[0]);
        } else if (storedFile(guid) == null) {
            return failure("unknown guid " + guid);
        } else {
            size = Long.parseLong(Files.readAllLines(state.resolve("files/" + guid + ".name")).get(0));
        }
        String offsetTag = tag(doc, "offset");
        long offset = offsetTag == null ? 0 : Long.parseLong(offsetTag);
        try (RandomAccessFile file = new RandomAccessFile(state.resolve("files/" + guid).toFile(), "rw")) {
            if (offset > file.length() || offset + data.length > size) {
                return failure("chunk at " + offset + " does not fit: have " + file.length() + " of " + size);
            }
            file.setLength(offset);
            file.seek(offset);
            file.write(data);
            String uri = file.length() == size ? "<uri>" + base + "/download.ashx?id=" + guid + "</uri>" : "";
            return "<response><status>success</status><guid>" + guid + "</guid>" + uri + "</response>";
        }
    }

    /** The stored file of an upload id, or null when there is none. */
    Path storedFile(String guid) {
        if (!guid.matches("[0-9a-f]+")) {
            return null;
        }
        Path file = state.resolve("files/" + guid);
        return Files.exists(file) ? file : null;
    }

    int download(HttpExchange ex, Map<String, String> q) throws IOException {
        String guid = String.valueOf(q.get("id"));
        Path file = storedFile(guid);
        if (file == null) {
            return reply(ex, 404, "text/plain", "unknown file\n".getBytes());
        }
        long total = Files.size(file);
        long offset = q.containsKey("offset") ? Long.parseLong(q.get("offset")) : 0;
        long length = q.containsKey("length") ? Long.parseLong(q.get("length")) : total - offset;
        if (offset < 0 || length < 0 || offset > total) {
            return reply(ex, 416, "text/plain", ("range outside 0.." + total + "\n").getBytes());
        }
        byte[] bytes = new byte[(int) Math.min(length, total - offset)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(offset);
            in.readFully(bytes);
        }
        return reply(ex, 200, mimeType(fileName(guid)), bytes);
    }

    String thumbnail(Map<String, String> q, String base) throws IOException {
        String guid = String.valueOf(q.get("id"));
        Path file = storedFile(guid);
        if (file == null) {
            return failure("unknown file " + guid);
        }
        String name = fileName(guid);
        StringBuilder out = new StringBuilder("<response><status>success</status><filename>")
                .append(escape(name)).append("</filename><mimetype>").append(mimeType(name))
                .append("</mimetype><length>").append(Files.size(file)).append("</length>");
        BufferedImage image = ImageIO.read(file.toFile());
        if (image == null) {
            out.append("<uri>").append(base).append("/download.ashx?id=").append(guid).append("</uri>");
        } else {
            int maxWidth = Integer.parseInt(q.getOrDefault("maxwidth", "100"));
            int maxHeight = Integer.parseInt(q.getOrDefault("maxheight", "100"));
            double scale = Math.min(1.0, Math.min((double) maxWidth / image.getWidth(), (double) maxHeight / image.getHeight()));
            int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(small, "png", png);
            out.append("<data>").append(Base64.getEncoder().encodeToString(png.toByteArray())).append("</data>");
        }
        return out.append("</response>").toString();
    }

    String fileName(String guid) throws IOException {
        List<String> lines = Files.readAllLines(state.resolve("files/" + guid + ".name"));
        return String.join("\n", lines.subList(1, lines.size()));
    }

    static String mimeType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    static String failure(String message) {
        return "<response><status>failure</status><message>" + escape(message) + "</message></response>";
    }

    /** scheme://host:port of this request, the way the client reached it. */
    static String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "localhost";
        }
        if (!host.contains(":")) {
            host += ":" + ex.getLocalAddress().getPort();
        }
        return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + host;
    }

    // ---- time

    /** Answers SNTP requests on UDP port 123 with the time offset ms ahead of this machine's clock. */
    static void serveTime(long offset) {
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket(123)) {
                System.out.println("SNTP on udp port 123, offset " + offset + " ms");
                byte[] buffer = new byte[48];
                while (true) {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    long received = System.currentTimeMillis() + offset;
                    // the client's transmit time comes back as the originate time
                    System.arraycopy(buffer, 40, buffer, 24, 8);
                    buffer[0] = (byte) ((buffer[0] & 0x38) | 4); // the client's version, server mode
                    buffer[1] = 1; // stratum 1, a primary reference
                    ntpTimestamp(buffer, 32, received);
                    ntpTimestamp(buffer, 40, System.currentTimeMillis() + offset);
                    socket.send(new DatagramPacket(buffer, buffer.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                System.out.println("no SNTP: " + e);
            }
        }).start();
    }

    /** Writes the time as NTP's seconds since 1900 and 1/2^32 fractions of a second. */
    static void ntpTimestamp(byte[] buffer, int at, long millis) {
        long value = ((millis / 1000 + 2208988800L) << 32) | ((millis % 1000) << 32) / 1000;
        for (int i = 7; i >= 0; i--, value >>>= 8) {
            buffer[at + i] = (byte) value;
        }
    }

    // ---- public keys

    String publicKey(Map<String, String> q) {
        String host = q.get("h");
        try {
            int port = Integer.parseInt(q.get("p"));
            int timeout = (int) Math.min(15000, Long.parseLong(q.getOrDefault("t", "15000")));
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, new TrustManager[] {new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String auth) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String auth) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            X509Certificate cert;
            try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket()) {
                socket.connect(new InetSocketAddress(host, port), timeout);
                socket.setSoTimeout(timeout);
                socket.startHandshake();
                cert = (X509Certificate) socket.getSession().getPeerCertificates()[0];
            } catch (IOException plain) {
                cert = xmppStartTlsCertificate(tls, host, port, timeout);
            }
            if (!(cert.getPublicKey() instanceof RSAPublicKey key)) {
                return "<key><error>not an RSA key</error></key>";
            }
            return "<key><modulus>" + HexFormat.of().formatHex(key.getModulus().toByteArray())
                    + "</modulus><effective>" + cert.getNotBefore().getTime() + "</effective><expires>"
                    + cert.getNotAfter().getTime() + "</expires></key>";
        } catch (Exception e) {
            return "<key><error>" + escape("no TLS key at " + host + ":" + q.get("p") + ": " + e) + "</error></key>";
        }
    }

    /** The certificate of an XMPP server that offers STARTTLS (RFC 6120 5.4) on host:port. */
    static X509Certificate xmppStartTlsCertificate(SSLContext tls, String host, int port, int timeout) throws IOException {
        try (Socket plain = new Socket()) {
            plain.connect(new InetSocketAddress(host, port), timeout);
            plain.setSoTimeout(timeout);
            OutputStream out = plain.getOutputStream();
            InputStream in = plain.getInputStream();
            out.write(("<?xml version='1.0'?><stream:stream to='" + host + "' version='1.0' xmlns='jabber:client'"
                    + " xmlns:stream='http://etherx.jabber.org/streams'>").getBytes(StandardCharsets.UTF_8));
            readUntil(in, "</stream:features>");
            out.write("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>".getBytes(StandardCharsets.UTF_8));
            readUntil(in, "<proceed");
            readUntil(in, ">");
            try (SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(plain, host, port, true)) {
                socket.startHandshake();
                return (X509Certificate) socket.getSession().getPeerCertificates()[0];
            }
        }
    }

    private static void readUntil(InputStream in, String marker) throws IOException {
        StringBuilder seen = new StringBuilder();
        for (int c; seen.indexOf(marker) < 0; seen.append((char) c)) {
            if ((c = in.read()) < 0) {
                throw new IOException("stream ended before " + marker);
            }
        }
    }

    /** The HTTPS key pair, made once per run folder; its modulus is written beside it as the pin. */
    SSLContext serverTls() throws Exception {
        Path store = state.resolve("tls.p12");
        if (!Files.exists(store)) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        BigInteger modulus = ((RSAPublicKey) keys.getCertificate("web").getPublicKey()).getModulus();
        Files.writeString(state.resolve("tls-modulus.hex"), HexFormat.of().formatHex(modulus.toByteArray()) + "\n");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    // ---- helpers

    int text(HttpExchange ex, String body) throws IOException {
        return reply(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    int xml(HttpExchange ex, String body) throws IOException {
        return reply(ex, 200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    static int reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        return status;
    }

    void store(String folder, String name, byte[] body) throws IOException {
        Files.write(state.resolve(folder).resolve(name), body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    static String tag(Document doc, String name) {
        var nodes = doc.getElementsByTagName(name);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String safe(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9._@-]", "_");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha1Hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
