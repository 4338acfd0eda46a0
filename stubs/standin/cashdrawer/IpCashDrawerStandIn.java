package standin.cashdrawer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for a network cash drawer (the one dtv.hardware.cashdrawer.ip.ApgCashdrawerUtils talks
 * to), on localhost only: UDP on 127.0.0.1 (port 10004 unless told otherwise) answers the discovery
 * request with its record and, in the signed and encrypted frame, the nonce request, the credential
 * change (TLSChange) and the address change (Change, loopback addresses only; it moves the command
 * port); TCP on the command port answers NRequest, then querystatus, opendrawer, timeset and the
 * buzzer commands. Frames are HMAC-SHA256(IV | AES-CBC(USER | PASS | NONCE | TIMESTAMP | COMMAND))
 * | IV | AES-CBC(...). It starts with the factory credentials (all zero) and "reboots" at once. A
 * frame with a wrong signature, key, user, password or nonce gets an Alert packet. Run on its own:
 * {@code java standin.cashdrawer.IpCashDrawerStandIn [udpPort [tcpPort [drawerId]]]}.
 */
public class IpCashDrawerStandIn implements Closeable {

    private static final Logger LOG = LogManager.getLogger(IpCashDrawerStandIn.class);
    private static final byte[] ALERT =
        "<XML><PacketType>Alert</PacketType><Alert>Authentication failed</Alert></XML>\n".getBytes(StandardCharsets.US_ASCII);
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String drawerId_;
    private final DatagramSocket udp_;
    private final List<String> commands_ = new CopyOnWriteArrayList<>();
    private final AtomicInteger refused_ = new AtomicInteger();
    private volatile ServerSocket tcp_;
    private volatile boolean open_;
    private volatile boolean closed_;
    private volatile String clock_;
    private byte[] aes_ = new byte[32];
    private byte[] hmac_ = new byte[32];
    private byte[] user_ = new byte[100];
    private byte[] pass_ = new byte[100];
    private byte[] udpNonce_;
    private boolean configured_;

    /**
     * Starts listening on 127.0.0.1.
     *
     * @param argUdpPort the UDP port (0 for any free one)
     * @param argTcpPort the command port (0 for any free one)
     */
    public IpCashDrawerStandIn(String argDrawerId, int argUdpPort, int argTcpPort) throws IOException {
        drawerId_ = argDrawerId;
        udp_ = new DatagramSocket(argUdpPort, InetAddress.getLoopbackAddress());
        tcp_ = new ServerSocket(argTcpPort, 50, InetAddress.getLoopbackAddress());
        start(this::serveUdp, "udp");
        start(this::serveTcp, "tcp");
    }

    public static void main(String[] args) throws Exception {
        IpCashDrawerStandIn d = new IpCashDrawerStandIn((args.length > 2) ? args[2] : "1",
            (args.length > 0) ? Integer.parseInt(args[0]) : 10004, (args.length > 1) ? Integer.parseInt(args[1]) : 0);
        LOG.info("IP cash drawer stand-in on 127.0.0.1: UDP {}, TCP {}", d.getUdpPort(), d.getTcpPort());
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        closed_ = true;
        udp_.close();
        tcp_.close();
    }

    /** The date and time the last timeset gave ("HH:mm:ss MMddyyyy"), or null. */
    public String getClock() {
        return clock_;
    }

    /** The commands and packet types it carried out, in order. */
    public List<String> getCommands() {
        return commands_;
    }

    /** The number of frames it refused. */
    public int getRefused() {
        return refused_.get();
    }

    public int getTcpPort() {
        return tcp_.getLocalPort();
    }

    public int getUdpPort() {
        return udp_.getLocalPort();
    }

    public boolean isOpen() {
        return open_;
    }

    /** Someone pushes the drawer shut. */
    public void shut() {
        open_ = false;
    }

    private void start(Runnable argTask, String argName) {
        Thread t = new Thread(argTask, "IpCashDrawerStandIn-" + argName);
        t.setDaemon(true);
        t.start();
    }

    private void serveUdp() {
        byte[] buf = new byte[4096];
        while (!closed_) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp_.receive(p);
                byte[] reply = onUdp(Arrays.copyOf(buf, p.getLength()));
                if (reply != null) {
                    udp_.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException ex) {
                LOG.debug("UDP: {}", ex.toString());
            }
        }
    }

    private synchronized byte[] onUdp(byte[] argIn) throws IOException {
        if (new String(argIn, StandardCharsets.US_ASCII).contains("<PacketType>Request</PacketType>")) {
            return record().getBytes(StandardCharsets.US_ASCII);
        }
        byte[][] msg = open(argIn);
        String body = (msg == null) ? "" : ascii(msg[1]);
        String type = value("PacketType", body);
        if ("NRequest".equals(type)) {
            udpNonce_ = random(16);
            return seal(msg[0], ("\n<XML>\n<PacketType>NResponse</PacketType>\n<Nonce>" + HexFormat.of().formatHex(udpNonce_)
                + "</Nonce>\n</XML>\n").getBytes(StandardCharsets.US_ASCII));
        }
        if ((msg == null) || (udpNonce_ == null) || !Arrays.equals(msg[0], udpNonce_)) {
            refused_.incrementAndGet();
            return ALERT;
        }
        udpNonce_ = null;
        if ("TLSChange".equals(type)) {
            HexFormat hex = HexFormat.of();
            aes_ = hex.parseHex(value("AESKey", body));
            hmac_ = hex.parseHex(value("MACKey", body));
            user_ = hex.parseHex(value("USER", body));
            pass_ = hex.parseHex(value("PASS", body));
            configured_ = true;
        } else if ("Change".equals(type)) {
            InetAddress address = InetAddress.getByName(value("IPAddr", body));
            // Unlike a real drawer, which moves to the address it is given, this one always stays
            // on loopback and only moves its command port.
            if (!address.isLoopbackAddress()) {
                LOG.warn("stays on loopback instead of {}", address);
                address = InetAddress.getLoopbackAddress();
            }
            ServerSocket old = tcp_;
            tcp_ = new ServerSocket(Integer.parseInt(value("CMDPort", body)), 50, address);
            old.close();
        }
        commands_.add(type);
        return null;
    }

    private void serveTcp() {
        while (!closed_) {
            try (Socket s = tcp_.accept()) {
                s.setSoTimeout(10000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[][] request = open(readFrame(in));
                if ((request == null) || !"\nNRequest\n".equals(ascii(request[1]))) {
                    refuse(out);
                    continue;
                }
                byte[] nonce = random(16);
                out.write(seal(request[0], ("\nNResponse\n" + ascii(nonce) + "\n").getBytes(StandardCharsets.US_ASCII)));
                byte[][] command = open(readFrame(in));
                if ((command == null) || !Arrays.equals(command[0], nonce)) {
                    refuse(out);
                    continue;
                }
                String reply = command(ascii(command[1]).trim().split("\n"));
                if (reply != null) {
                    out.write(seal(nonce, ("\n" + reply + "\n").getBytes(StandardCharsets.US_ASCII)));
                }
            } catch (IOException ex) {
                LOG.debug("TCP: {}", ex.toString()); // closed, moved or the client left
            }
        }
    }

    private String command(String[] argLines) {
        commands_.add(argLines[0]);
        switch (argLines[0]) {
            case "opendrawer":
                open_ = true;
                return "OPEN";
            case "querystatus":
                return open_ ? "OPEN" : "CLOSED";
            case "timeset":
                clock_ = argLines[1] + " " + argLines[2];
                return null;
            default: // buzzer settings
                return null;
        }
    }

    private void refuse(OutputStream argOut) throws IOException {
        refused_.incrementAndGet();
        argOut.write(ALERT);
    }

    private String record() {
        // MacAddr, SubnetMask, Gateway, DHCP and FirmWareVer are fixed here, where a real drawer
        // reports its own network settings.
        String[][] tags = {{"PacketType", "Response"}, {"ProductName", "IP cash drawer stand-in"}, {"SerialNum", "SN" + drawerId_},
            {"MacAddr", "02:00:00:00:00:01"}, {"IPAddr", tcp_.getInetAddress().getHostAddress()},
            {"CMDPort", String.valueOf(getTcpPort())}, {"SubnetMask", "255.0.0.0"}, {"Gateway", "127.0.0.1"},
            {"DHCP", "Disabled"}, {"DNSHostName", "localhost"}, {"FirmWareVer", "1.0"}, {"Barcode", drawerId_},
            {"ClientConfigured", configured_ ? "Enabled" : "Disabled"}};
        StringBuilder sb = new StringBuilder("<XML>\n");
        for (String[] t : tags) {
            sb.append('<').append(t[0]).append('>').append(t[1]).append("</").append(t[0]).append(">\n");
        }
        return sb.append("</XML>\n").toString();
    }

    /** The nonce and the command of a frame signed and encrypted with its credentials, or null. */
    private synchronized byte[][] open(byte[] argFrame) {
        if ((argFrame.length < 64) || ((argFrame.length - 48) % 16 != 0)) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmac_, "HmacSHA256"));
            mac.update(argFrame, 32, argFrame.length - 32);
            if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOf(argFrame, 32))) {
                return null;
            }
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes_, "AES"), new IvParameterSpec(argFrame, 32, 16));
            byte[] p = c.doFinal(argFrame, 48, argFrame.length - 48);
            int end = p.length;
            while ((end > 0) && (p[end - 1] == 0)) {
                end--;
            }
            end = ((end > 0) && (p[end - 1] == (byte) 0x80)) ? end - 1 : p.length;
            if ((end < 239) || !Arrays.equals(p, 0, 100, user_, 0, 100) || !Arrays.equals(p, 100, 200, pass_, 0, 100)) {
                return null;
            }
            return new byte[][] {Arrays.copyOfRange(p, 200, 216), Arrays.copyOfRange(p, 239, end)};
        } catch (GeneralSecurityException | RuntimeException ex) {
            return null;
        }
    }

    private synchronized byte[] seal(byte[] argNonce, byte[] argBody) {
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        String ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()) + ".00Z";
        plain.writeBytes(user_);
        plain.writeBytes(pass_);
        plain.writeBytes(argNonce);
        plain.writeBytes(ts.getBytes(StandardCharsets.US_ASCII));
        plain.writeBytes(argBody);
        byte[] p = plain.toByteArray();
        if (p.length % 16 != 0) {
            int len = p.length;
            p = Arrays.copyOf(p, len + 16 - len % 16);
            p[len] = (byte) 0x80;
        }
        try {
            byte[] iv = random(16);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aes_, "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(p);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmac_, "HmacSHA256"));
            mac.update(iv);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.writeBytes(mac.doFinal(enc));
            frame.writeBytes(iv);
            frame.writeBytes(enc);
            return frame.toByteArray();
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** One frame: reads until the cipher text is whole blocks. */
    private static byte[] readFrame(InputStream argIn) throws IOException {
        byte[] buf = new byte[4096];
        int n = 0;
        do {
            int r = argIn.read(buf, n, buf.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        } while ((n < 64) || ((n - 48) % 16 != 0));
        return Arrays.copyOf(buf, n);
    }

    /** Random letters and digits, as the drawers use for nonces and IVs. */
    private static byte[] random(int argLength) {
        byte[] b = new byte[argLength];
        for (int i = 0; i < argLength; i++) {
            b[i] = (byte) "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(RANDOM.nextInt(62));
        }
        return b;
    }

    private static String ascii(byte[] argBytes) {
        return new String(argBytes, StandardCharsets.US_ASCII);
    }

    private static String value(String argTag, String argXml) {
        int begin = argXml.indexOf("<" + argTag + ">");
        int end = argXml.indexOf("</" + argTag + ">");
        return ((begin < 0) || (end < begin)) ? null : argXml.substring(begin + argTag.length() + 2, end);
    }
}
