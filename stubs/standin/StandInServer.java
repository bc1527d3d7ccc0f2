// Stand-in for the app's three web hosts, which can't be reached here: the name search page
// (www.1happybirthday.com), the song files (s3-us-west-2.amazonaws.com) and the song list
// (songs.example). It answers from a folder of song files, as an HTTP proxy on this machine:
// plain requests in absolute form, and https through CONNECT with its own certificate.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer implements AutoCloseable {
    static final String SEARCH_HOST = "www.1happybirthday.com";
    static final String FILES_HOST = "s3-us-west-2.amazonaws.com";
    static final String LIST_HOST = "songs.example";
    private final ServerSocket serverSocket;
    private final File songs;
    private final SSLContext ssl;

    private StandInServer(int port, File songs, File keystore) throws Exception {
        this.songs = songs;
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Listens on the loopback address at the port, in a background thread, until closed. */
    public static StandInServer start(int port, File songs, File keystore) throws Exception {
        StandInServer server = new StandInServer(port, songs, keystore);
        Thread acceptor = new Thread(server::acceptLoop, "stand-in server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
        System.out.println("Stand-in server on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread handler = new Thread(() -> handle(socket), "stand-in request");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = new BufferedInputStream(plain.getInputStream());
            String[] head = readHead(in);
            if (head == null) {
                return;
            }
            String[] requestLine = head[0].split(" ");
            // Any method other than CONNECT is answered as a GET would be, since the method is
            // never checked.
            if (requestLine[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                plain.getOutputStream().flush();
                String host = requestLine[1].split(":")[0];
                try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(plain, null, true)) {
                    tls.setUseClientMode(false);
                    InputStream tlsIn = new BufferedInputStream(tls.getInputStream());
                    String[] tlsHead = readHead(tlsIn);
                    if (tlsHead != null) {
                        skipBody(tlsIn, tlsHead);
                        respond(tls.getOutputStream(), host, tlsHead[0].split(" ")[1]);
                    }
                }
                return;
            }
            skipBody(in, head);
            String target = requestLine[1];
            String host = headerValue(head, "Host");
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', 7);
                host = target.substring(7, slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            respond(plain.getOutputStream(), host == null ? "" : host.split(":")[0], target);
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    /** The request line and headers, or null at the end of the stream. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int lastFour = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            lastFour = (lastFour << 8) | b;
            if (lastFour == 0x0D0A0D0A) {
                return new String(head.toByteArray(), 0, head.size() - 4, StandardCharsets.ISO_8859_1).split("\r\n");
            }
        }
        return null;
    }

    private static String headerValue(String[] head, String name) {
        for (String line : Arrays.copyOfRange(head, 1, head.length)) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    private static void skipBody(InputStream in, String[] head) throws IOException {
        String length = headerValue(head, "Content-Length");
        if (length != null) {
            in.skipNBytes(Long.parseLong(length));
        }
    }

    private void respond(OutputStream out, String host, String path) throws IOException {
        path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        if (host.equals(SEARCH_HOST) && path.startsWith("/play_song.php?name/")) {
            String name = path.substring("/play_song.php?name/".length()).replace("/", "");
            File song = findSong(name + ".mp3");
            if (song != null) {
                send(out, 200, "text/html", ("<html><body>" + name + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (host.equals(FILES_HOST) && path.startsWith("/1hbcf/")) {
            File song = findSong(path.substring("/1hbcf/".length()));
            if (song != null) {
                send(out, 200, "audio/mpeg", Files.readAllBytes(song.toPath()));
                return;
            }
        } else if (host.equals(LIST_HOST) && path.equals("/webix/service/get_happy_birthday_songs")) {
            send(out, 200, "application/json", songList().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(out, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /** The song file of that name, matched without regard to case, or null. */
    private File findSong(String fileName) {
        File[] files = songs.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.getName().equalsIgnoreCase(fileName)) {
                return file;
            }
        }
        return null;
    }

    private String songList() {
        StringBuilder json = new StringBuilder("{\"AllDetails\":[");
        File[] files = songs.listFiles((dir, name) -> name.endsWith(".mp3"));
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            json.append(i == 0 ? "" : ",").append("{\"name\":\"").append(name, 0, name.length() - 4)
                    .append("\",\"url\":\"https://").append(FILES_HOST).append("/1hbcf/").append(name).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        // Every status other than 200 gets the reason phrase Not Found, and every reply closes the
        // connection, where an HTTP/1.1 server keeps it open by default.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
