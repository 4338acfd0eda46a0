package standin.ingenico;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for the RBA payment terminal on RS-232. It opens the terminal end of a socat pty pair
 * (the device opens the other end through gnu.io), acknowledges each STX..ETX+LRC frame with ACK
 * (NAK on a bad LRC) and answers the requests the device sends: offline/online, set parameter,
 * unit data, application id, status, set and get variable (display lines are variables 200 and
 * up), payment type and signature capture. It keeps the bodies it received, its variables and its
 * status. A test plays the customer: swipe, enterPin and answerForm send the messages the terminal
 * sends on its own; choosePayment, sign and setState set what the next status and variable
 * requests report.
 */
public class RbaTerminalStandIn implements Closeable {
    private static final Logger LOG = LogManager.getLogger(RbaTerminalStandIn.class);
    private static final int STX = 2, ETX = 3, ACK = 6, NAK = 0x15;
    private static final char FS = '\u001c';

    private final InputStream in_;
    private final OutputStream out_;
    private final List<String> received_ = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> variables_ = new ConcurrentHashMap<>();
    /** Two-digit status code as the status reply gives it: 00 offline, 01 slide card, ... */
    private volatile String state_ = "00";

    /** Opens the pty (e.g. the second link of the socat pair) and starts answering. */
    public RbaTerminalStandIn(String argPtyPath) throws IOException {
        in_ = new FileInputStream(argPtyPath);
        out_ = new FileOutputStream(argPtyPath);
        Thread reader = new Thread(this::read, "RbaTerminalStandIn");
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until a body starting with the prefix has been received and returns it (null on timeout). */
    public String awaitFrame(String argPrefix, long argTimeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + argTimeoutMillis;
        do {
            for (String body : received_) {
                if (body.startsWith(argPrefix)) {
                    return body;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The customer picks a payment type on the terminal ("A" debit, "B" credit): variable 404. */
    public void choosePayment(String argCode) {
        variables_.put(404, ascii(argCode));
        state_ = "05";
    }

    @Override
    public void close() throws IOException {
        in_.close();
        out_.close();
    }

    /** The customer enters the PIN: the terminal sends its authorization request (amount in cents). */
    public void enterPin(String argAccount, String argCents, String argPinBlock, String argKsi) throws IOException {
        send(ascii("50.S" + argAccount + FS + argCents + FS + argPinBlock + FS + argKsi));
    }

    /** The customer answers the form shown. */
    public void answerForm(String argAnswer) throws IOException {
        send(ascii("24." + argAnswer));
    }

    /** The bodies received so far, without STX, ETX and LRC. */
    public List<String> received() {
        return received_;
    }

    /** Sets the status the terminal reports, e.g. "02" (select payment). */
    public void setState(String argTwoDigits) {
        state_ = argTwoDigits;
    }

    /**
     * The customer signs: the signature becomes available as one block (variable 700, count in
     * 712) in the 2-byte binary form, scale 1; a point (-1,-1) lifts the pen. x runs to 511, y to
     * 127.
     */
    public void sign(Point... argPoints) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write('1');
        b.write('0');
        b.write(argPoints.length >> 8);
        b.write(argPoints.length);
        b.writeBytes(new byte[] {0, 0, 0, 0, 1, 0, 1, 0});
        for (Point p : argPoints) {
            int x = (p.x < 0) ? 0 : p.x;
            int y = (p.y < 0) ? 0 : p.y;
            b.write(x >> 1);
            b.write(((x & 1) << 7) | (y & 0x7F));
        }
        variables_.put(700, b.toByteArray());
        variables_.put(712, ascii("1"));
        state_ = "11";
    }

    /** A card is swiped on the terminal: it sends its BIN lookup with both tracks. */
    public void swipe(String argTrack1, String argTrack2) throws IOException {
        send(ascii("19.S" + argTrack1 + FS + argTrack2));
    }

    /** @return the value of a variable as text, null if not set */
    public String variable(int argId) {
        byte[] value = variables_.get(argId);
        return (value == null) ? null : new String(value, StandardCharsets.ISO_8859_1);
    }

    private static byte[] ascii(String argText) {
        return argText.getBytes(StandardCharsets.ISO_8859_1);
    }

    private void answer(String argBody) throws IOException {
        String cls = argBody.substring(0, Math.min(3, argBody.length()));
        switch (cls) {
            case "00.":
                state_ = "00";
                send(ascii("00.0000"));
                break;
            case "01.":
                state_ = "01";
                send(ascii(argBody));
                break;
            case "04.":
                String amount = (argBody.length() > 5) ? argBody.substring(5) : "000";
                send(ascii("04.0" + argBody.charAt(4) + amount + FS));
                break;
            case "07.":
                send(ascii(String.join(String.valueOf(FS), "07.STANDIN", "RBA", "00000001", "8192", "32768", "1.0",
                        "1.0", "1.0", "1.0", "1.0", "1.0")));
                break;
            case "10.":
                state_ = "01";
                break;
            case "11.":
                send(ascii("11." + state_));
                break;
            case "12.":
                state_ = "03";
                break;
            case "15.":
                if (argBody.equals("15.8")) {
                    variables_.keySet().removeIf(id -> (id >= 200) && (id < 210));
                }
                break;
            case "20.":
                state_ = variables_.containsKey(700) ? "11" : "10";
                send(ascii("20.0"));
                break;
            case "22.":
                send(ascii("22.RBA-STANDIN" + FS + "1.0"));
                break;
            case "28.":
                variables_.put(Integer.valueOf(argBody.substring(5, 11)), ascii(argBody.substring(11)));
                send(ascii("28.21" + argBody.substring(5, 11)));
                break;
            case "29.":
                byte[] value = variables_.get(Integer.valueOf(argBody.substring(5, 11)));
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                b.writeBytes(ascii(((value == null) ? "29.60" : "29.20") + argBody.substring(5, 11)));
                b.writeBytes((value == null) ? new byte[0] : value);
                send(b.toByteArray());
                break;
            case "60.":
                send(ascii("60.2"));
                break;
            case "99.":
                send(ascii("99.0"));
                break;
            default:
                // Forms, account, amount and answers to BIN lookups get only the ACK.
                break;
        }
    }

    private void read() {
        try {
            ByteArrayOutputStream frame = null;
            for (int c = in_.read(); c >= 0; c = in_.read()) {
                if (frame == null) {
                    // ACK/NAK of the device and any noise between frames are skipped.
                    if (c == STX) {
                        frame = new ByteArrayOutputStream();
                    }
                } else if (c != ETX) {
                    frame.write(c);
                } else {
                    byte[] body = frame.toByteArray();
                    frame = null;
                    int lrc = in_.read();
                    if (lrc != (lrc(body) & 0xFF)) {
                        LOG.warn("bad LRC on {}", new String(body, StandardCharsets.ISO_8859_1));
                        write(NAK);
                        continue;
                    }
                    write(ACK);
                    String text = new String(body, StandardCharsets.ISO_8859_1);
                    LOG.info("terminal got {}", text);
                    received_.add(text);
                    answer(text);
                }
            }
        } catch (IOException | RuntimeException ex) {
            LOG.debug("terminal stopped", ex);
        }
    }

    private static byte lrc(byte[] argBody) {
        byte lrc = ETX;
        for (byte b : argBody) {
            lrc ^= b;
        }
        return lrc;
    }

    private synchronized void send(byte[] argBody) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(STX);
        b.writeBytes(argBody);
        b.write(ETX);
        b.write(lrc(argBody));
        out_.write(b.toByteArray());
        out_.flush();
    }

    private synchronized void write(int argByte) throws IOException {
        out_.write(argByte);
        out_.flush();
    }
}
