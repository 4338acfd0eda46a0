package standin.scale;

import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.ScaleConst;
import jpos.loader.JposServiceInstance;
import jpos.services.ScaleService114;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import standin.ProxyService;

/**
 * STAND-IN for a price-computing scale, played as a JavaPOS Scale service (jpos.xml: serviceClass
 * standin.scale.ScaleStandIn with the project's ServiceInstanceFactory). Weights are in thousandths of
 * the weight unit, as JavaPOS gives them. The gross weight on the platter is the one put there by
 * {@link #place} (none at first). readWeight waits up to its timeout for a weight (else
 * JPOS_E_TIMEOUT), answers it less the tare and sets the sales price to unit price times that
 * weight; a weight over the capacity fails with JPOS_ESCAL_OVERWEIGHT, one below the tare with
 * JPOS_ESCAL_UNDER_ZERO. A tare over the capacity is refused with JPOS_E_ILLEGAL. The tare, unit
 * price and display text it is sent are logged. jpos.xml properties: weightUnit (Integer, a
 * SCAL_WU_* code, default 2 = kilogram), maximumWeight (Integer, default 15000).
 */
public class ScaleStandIn extends ProxyService implements ScaleConst {

    private static final Logger LOG = LogManager.getLogger(ScaleStandIn.class);
    private static volatile int platter_;

    private final int weightUnit_;
    private final int maximumWeight_;
    private volatile int tare_;
    private volatile long unitPrice_;
    private volatile long salesPrice_;

    private ScaleStandIn(DtvJposEntry argEntry) {
        weightUnit_ = argEntry.get("weightUnit", SCAL_WU_KILOGRAM, false);
        maximumWeight_ = argEntry.get("maximumWeight", 15000, false);
    }

    public static JposServiceInstance getInstance(DtvJposEntry argEntry) {
        return make(ScaleService114.class, new ScaleStandIn(argEntry));
    }

    /** Puts a gross weight on the platter; 0 empties it. */
    public static void place(int argWeight) {
        platter_ = argWeight;
    }

    @Override
    protected Object handle(String argMethod, Object[] argArgs) throws Exception {
        switch (argMethod) {
            case "getCapDisplay":
            case "getCapDisplayText":
            case "getCapPriceCalculating":
            case "getCapTareWeight":
                return true;
            case "getMaxDisplayTextChars":
                return 20;
            case "getWeightUnit":
                return weightUnit_;
            case "getMaximumWeight":
                return maximumWeight_;
            case "getTareWeight":
                return tare_;
            case "getUnitPrice":
                return unitPrice_;
            case "getSalesPrice":
                return salesPrice_;
            case "setTareWeight":
                if ((Integer)argArgs[0] > maximumWeight_) {
                    throw new JposException(JPOS_E_ILLEGAL, "tare over the capacity");
                }
                tare_ = (Integer)argArgs[0];
                LOG.info("tare {}", tare_);
                return null;
            case "setUnitPrice":
                unitPrice_ = (Long)argArgs[0];
                LOG.info("unit price {}", unitPrice_);
                return null;
            case "displayText":
                LOG.info("display '{}'", argArgs[0]);
                return null;
            case "readWeight":
                ((int[])argArgs[0])[0] = readWeight((Integer)argArgs[1]);
                return null;
            default:
                return UNHANDLED;
        }
    }

    private int readWeight(int argTimeout) throws JposException {
        long end = System.currentTimeMillis() + argTimeout;
        try {
            while (platter_ == 0) {
                if (argTimeout != JPOS_FOREVER && System.currentTimeMillis() >= end) {
                    throw new JposException(JPOS_E_TIMEOUT, "no weight on the platter");
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new JposException(JPOS_E_FAILURE, "interrupted", ex);
        }
        int gross = platter_;
        if (gross > maximumWeight_) {
            throw new JposException(JPOS_E_EXTENDED, JPOS_ESCAL_OVERWEIGHT, "over the capacity");
        }
        int net = gross - tare_;
        if (net < 0) {
            throw new JposException(JPOS_E_EXTENDED, JPOS_ESCAL_UNDER_ZERO, "below the tare");
        }
        salesPrice_ = (unitPrice_ * net + 500) / 1000;
        return net;
    }
}
