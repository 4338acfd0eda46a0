package standin.biometrics;

import dtv.hardware.service.DtvJposEntry;
import dtv.util.DtvThreadFactory;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import jpos.BiometricsConst;
import jpos.events.DataEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BiometricsService110;

import standin.ProxyService;

/**
 * STAND-IN for a fingerprint reader, played as a JavaPOS Biometrics service (jpos.xml: serviceClass
 * standin.biometrics.BiometricsStandIn with the project's ServiceInstanceFactory). The finger on the
 * sensor is the one named by {@link #present} ("finger-1" at first); its BIR is "BIR:" plus that
 * name and its 64x64 sensor image a pattern drawn from the name. beginEnrollCapture raises three
 * status updates 3 (a finger image) 100 ms apart and then data event 1 (enrollment done);
 * endCapture or clearInput stops them. identify ranks the templates equal to the finger's BIR.
 */
public class BiometricsStandIn extends ProxyService {

    private static final int SIDE = 64;
    private static volatile String finger_ = "finger-1";

    private final ExecutorService events_ =
            Executors.newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("BiometricsStandIn"));
    /** Raised by every capture start or stop, so a stopped enrollment raises nothing more. */
    private final AtomicInteger capture_ = new AtomicInteger();

    public static JposServiceInstance getInstance(DtvJposEntry argEntry) {
        return make(BiometricsService110.class, new BiometricsStandIn());
    }

    /** Puts the finger named <code>argFinger</code> on the sensor. */
    public static void present(String argFinger) {
        finger_ = argFinger;
    }

    private static byte[] bir() {
        return ("BIR:" + finger_).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Object handle(String argMethod, Object[] argArgs) throws Exception {
        switch (argMethod) {
            case "beginEnrollCapture":
                int capture = capture_.incrementAndGet();
                events_.execute(() -> enroll(capture));
                return null;
            case "endCapture":
            case "clearInput":
                capture_.incrementAndGet();
                return null;
            case "getBIR":
                return bir();
            case "getRawSensorData":
                byte[] image = new byte[SIDE * SIDE];
                for (int i = 0; i < image.length; i++) {
                    image[i] = (byte)(((i % SIDE) * (i / SIDE)) ^ finger_.hashCode());
                }
                return image;
            case "getSensorWidth":
            case "getSensorHeight":
                return SIDE;
            // Identify ignores the FAR, FRR and timeout arguments and ranks only templates
            // byte-equal to the present finger's BIR, whereas a JavaPOS Biometrics service matches
            // templates biometrically.
            case "identify":
                byte[][] population = (byte[][])argArgs[3];
                ((int[][])argArgs[4])[0] = IntStream.range(0, population.length)
                        .filter(i -> Arrays.equals(population[i], bir())).toArray();
                return null;
            default:
                return UNHANDLED;
        }
    }

    private void enroll(int argCapture) {
        try {
            for (int scan = 0; scan < 3; scan++) {
                Thread.sleep(100);
                if (capture_.get() != argCapture) {
                    return;
                }
                callbacks().fireStatusUpdateEvent(new StatusUpdateEvent(callbacks().getEventSource(), BiometricsConst.BIO_ST_FINGERPRINT));
            }
            Thread.sleep(100);
            if (capture_.get() == argCapture) {
                callbacks().fireDataEvent(new DataEvent(callbacks().getEventSource(), BiometricsConst.BIO_DATA_ENROLL));
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
