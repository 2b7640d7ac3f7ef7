/*
 * Serves HTTPS on the loopback address for the app's server calls, built from a sites XML file
 * that the constructor reads once into the sites and apsBySite maps, adding an image path to each
 * site. The constructor also makes a new key store through keytool and starts an accept thread.
 * Each connection then runs on a thread of its own, which reads one request, passes it to handle
 * and writes a reply with Connection: close. Because handle is synchronized, the sessions list,
 * the AP lists and nextApId change one request at a time even though connections run concurrently.
 * A successful login adds a random session token, and any other request gets 403 unless its Cookie
 * header contains one of those tokens. A posted AP either moves an existing entry to the named
 * site with its new x and y, or is appended as a new entry numbered from 1000, so later AP
 * listings show it.
 */
package fensavan;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the FensaVan management server (a server that commands other machines, not
 * rebuilt): HTTPS on a loopback port with its own self-signed certificate, answering what the app
 * calls. POST /LOGIN checks the form's credential_0/credential_1 against its user and password
 * and sets a session cookie; with that cookie, GET /visualrf/site.xml?images=1 lists the sites of
 * stubs/fensavan/sites.xml, GET /visualrf/site.xml?id=ID&aps=1 lists one site's APs, each site's
 * image path serves a plain generated floor plan, and POST /visualrf/ap/ stores an AP sent as XML:
 * an update of the AP whose id it names, else a new planned AP.
 *
 * Start: java fensavan.FensavanStandIn PORT USER PASSWORD (port 0 picks a free one).
 */
public final class FensavanStandIn {
    public final SSLServerSocket server;
    public final String user;
    public final String password;
    public final LinkedHashMap<String, Map<String, String>> sites = new LinkedHashMap<>();
    public final HashMap<String, ArrayList<Map<String, String>>> apsBySite = new HashMap<>();
    public final ArrayList<String> sessions = new ArrayList<>();
    public int nextApId = 1000;

    public FensavanStandIn(int port, String user, String password, File sitesFile) throws Exception {
        this.user = user;
        this.password = password;
        NodeList siteElements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(sitesFile).getElementsByTagName("site");
        for (int index = 0; index < siteElements.getLength(); index++) {
            Element site = (Element) siteElements.item(index);
            Map<String, String> attributes = attributes(site);
            attributes.put("image", "visualrf/floorplan/" + attributes.get("id") + ".png");
            sites.put(attributes.get("id"), attributes);
            ArrayList<Map<String, String>> aps = new ArrayList<>();
            NodeList apElements = site.getElementsByTagName("ap");
            for (int apIndex = 0; apIndex < apElements.getLength(); apIndex++) {
                aps.add(attributes((Element) apElements.item(apIndex)));
            }
            apsBySite.put(attributes.get("id"), aps);
        }
        server = (SSLServerSocket) selfSignedContext().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "FensaVan stand-in").start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> answer(socket)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /**
     * Reads one HTTP/1.1 request, answers it and closes the connection. A client that refuses the
     * certificate ends here in the handshake.
     */
    void answer(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] requestLine = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(Locale.US), header.substring(header.indexOf(':') + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Reply reply = handle(requestLine[0], new URI(requestLine[1]), headers.get("cookie"), headers.get("content-type"), new String(body, StandardCharsets.UTF_8));
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + (reply.cookie == null ? "" : "\r\nSet-Cookie: " + reply.cookie)
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(reply.body);
            out.flush();
        } catch (Exception connectionException) {
            System.out.println("FensaVan stand-in: connection ended " + connectionException);
        }
    }

    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int next = in.read(); next != -1 && next != '\n'; next = in.read()) {
            if (next != '\r') line.append((char) next);
        }
        return line.toString();
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String text) {
            this(status, text.startsWith("<") ? "text/xml" : "text/plain", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A fresh key pair and self-signed certificate for 127.0.0.1, made by the JDK's keytool.
     */
    static SSLContext selfSignedContext() throws Exception {
        File keyStoreFile = new File(Files.createTempDirectory("fensavan").toFile(), "standin.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=FensaVan stand-in", "-ext", "SAN=ip:127.0.0.1", "-validity", "365", "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    static Map<String, String> attributes(Element element) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int index = 0; index < element.getAttributes().getLength(); index++) {
            attributes.put(element.getAttributes().item(index).getNodeName(), element.getAttributes().item(index).getNodeValue());
        }
        return attributes;
    }

    static Map<String, String> query(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null) return values;
        for (String pair : text.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static String xml(String name, Map<String, String> attributes, String body) {
        StringBuilder text = new StringBuilder("<" + name);
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            if (!attribute.getKey().isEmpty()) {
                text.append(' ').append(attribute.getKey()).append("=\"").append(attribute.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append('"');
            }
        }
        return text.append(body == null ? "/>" : ">" + body + "</" + name + ">").toString();
    }

    synchronized Reply handle(String method, URI uri, String cookie, String contentType, String body) throws Exception {
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        System.out.println("FensaVan stand-in: " + method + " " + uri);
        if (path.equals("/LOGIN") && method.equals("POST")) {
            Map<String, String> form = query(body);
            if (!user.equals(form.get("credential_0")) || !password.equals(form.get("credential_1"))) return new Reply(403, "login refused");
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            Reply reply = new Reply(200, "<user_info/>");
            reply.cookie = "FENSAVAN_SESSION=" + session + "; expires=" + expiry() + "; path=/";
            return reply;
        }
        if (cookie == null || sessions.stream().noneMatch(session -> cookie.contains("FENSAVAN_SESSION=" + session))) {
            return new Reply(403, "no session");
        } else if (path.equals("/visualrf/site.xml") && query.containsKey("aps") && sites.containsKey(query.get("id"))) {
            StringBuilder aps = new StringBuilder();
            for (Map<String, String> ap : apsBySite.get(query.get("id"))) aps.append(xml("ap", ap, null));
            Map<String, String> site = new LinkedHashMap<>();
            site.put("id", query.get("id"));
            return new Reply(200, xml("site", site, aps.toString()));
        } else if (path.equals("/visualrf/site.xml")) {
            StringBuilder list = new StringBuilder();
            for (Map<String, String> site : sites.values()) list.append(xml("site", site, null));
            return new Reply(200, xml("sites", new LinkedHashMap<>(), list.toString()));
        } else if (path.startsWith("/visualrf/floorplan/") && sites.containsKey(imageSite(path))) {
            return new Reply(200, "image/png", floorImage(sites.get(imageSite(path))));
        } else if (path.equals("/visualrf/ap/") && method.equals("POST")) {
            if (contentType == null || !contentType.contains("xml")) return new Reply(415, "an AP is posted as XML");
            return storeAp(body) ? new Reply(200, "<result/>") : new Reply(400, "bad AP");
        }
        return new Reply(404, "not found");
    }

    /**
     * The site id in a floor plan image path, /visualrf/floorplan/ID.png.
     */
    static String imageSite(String path) {
        return path.substring("/visualrf/floorplan/".length()).replace(".png", "");
    }

    /**
     * An AP element with an id updates that AP (position and site); one without is a new planned AP.
     */
    boolean storeAp(String body) throws Exception {
        NodeList apElements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("ap");
        if (apElements.getLength() == 0) return false;
        Map<String, String> posted = attributes((Element) apElements.item(0));
        if (!apsBySite.containsKey(posted.get("site_id"))) return false;
        for (ArrayList<Map<String, String>> aps : apsBySite.values()) {
            for (Map<String, String> ap : aps) {
                if (ap.get("id").equals(posted.get("id"))) {
                    aps.remove(ap);
                    ap.put("x", posted.get("x"));
                    ap.put("y", posted.get("y"));
                    apsBySite.get(posted.get("site_id")).add(ap);
                    return true;
                }
            }
        }
        if (posted.containsKey("id")) return false;
        Map<String, String> ap = new LinkedHashMap<>();
        ap.put("id", Integer.toString(nextApId++));
        ap.put("mac", posted.get("mac"));
        ap.put("x", posted.get("x"));
        ap.put("y", posted.get("y"));
        ap.put("state", posted.get("state"));
        apsBySite.get(posted.get("site_id")).add(ap);
        return true;
    }

    /**
     * Session cookies live a day, written in the Netscape form; a time of exactly 00:00:00 is
     * moved on a second.
     */
    static String expiry() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long expires = System.currentTimeMillis() + 24L * 3600 * 1000;
        if (format.format(new Date(expires)).contains("00:00:00")) expires += 1000;
        return format.format(new Date(expires));
    }

    /**
     * A plain floor plan: a light floor with a dark outline, its size in proportion to the site's.
     */
    static byte[] floorImage(Map<String, String> site) throws Exception {
        int width = 600;
        int height = (int) (width * Float.parseFloat(site.get("height")) / Float.parseFloat(site.get("width")));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE8F0F8));
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(new Color(0x203040));
        graphics.drawRect(4, 4, width - 9, height - 9);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        FensavanStandIn standIn = new FensavanStandIn(Integer.parseInt(args[0]), args[1], args[2], new File(args.length > 3 ? args[3] : "stubs/fensavan/sites.xml"));
        System.out.println("FensaVan stand-in listening on https://127.0.0.1:" + standIn.port() + " for user " + args[1]);
    }
}
