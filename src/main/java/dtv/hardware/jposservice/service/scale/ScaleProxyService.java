/*
 * Acts as a JPOS scale service by turning each call into a named request message for the hardware
 * connector held by AbstractProxyService. Simple getters and setters go through the inherited
 * typed send helpers, with arguments written as decimal or true/false text in Data, Data2 and
 * onward. The three weighing calls that take arrays build their message by hand. Each non-null
 * array is serialized into a fixed numbered data slot and the timeout goes in the slot after the
 * last array. After the reply is checked, the returned arrays are deserialized and copied into the
 * caller's arrays, since JPOS delivers output parameters through the arrays passed in.
 */
package dtv.hardware.jposservice.service.scale;

import dtv.hardware.jposservice.connection.IMessageListener;
import dtv.hardware.jposservice.connector.IHardwareConnector;
import dtv.hardware.jposservice.protocol.Message;
import dtv.hardware.jposservice.protocol.MessageBuilder;
import dtv.hardware.jposservice.service.AbstractProxyService;
import dtv.hardware.service.DtvJposEntry;

import jpos.JposException;
import jpos.services.ScaleService114;

/**
 * Implements the JPOS scale methods.
 *
 */
public class ScaleProxyService extends AbstractProxyService implements ScaleService114, IMessageListener {

    private static final String HARDWARE_NAME = "Xstore Hardware Service Scale Proxy";
    private static final String HARDWARE_DESCRIPTION = "Xstore Hardware Service Scale Proxy";

    protected final String hardwareName_ = HARDWARE_NAME;
    protected final String hardwareDescription_ = HARDWARE_DESCRIPTION;

    /**
     * Implements an instance of a service.
     * 
     * @param argEntry contains the configured services
     */
    public ScaleProxyService(DtvJposEntry argEntry, IHardwareConnector argConnector) {
        super(argEntry, argConnector);
    }

    @Override
    public void clearInput() throws JposException {
        sendVoidRequest("ClearInput");
    }

    @Override
    public void displayText(String argData) throws JposException {
        sendVoidRequest("DisplayText", "Data", argData);
    }

    @Override
    public void doPriceCalculating(int[] argWeightValue,
                                   int[] argTare,
                                   long[] argUnitPrice,
                                   long[] argUnitPriceX,
                                   int[] argWeightUnitX,
                                   int[] argWeightNumeratorX,
                                   int[] argWeightDenominatorX,
                                   long[] argPrice,
                                   int argTimeout) throws JposException {
        // Serialized objects
        Message request = MessageBuilder.createMessage(getSubject(), "DoPriceCalculating");

        // Slots follow parameter order, Data1 through Data8, and each argument owns its slot
        // whether or not it is null. A null array simply leaves its slot unset, so every other
        // value, including the timeout in Data9, keeps its position.
        if (argWeightValue != null) {
            request.setData1(serialize(argWeightValue));
        }
        if (argTare != null) {
            request.setData2(serialize(argTare));
        }
        if (argUnitPrice != null) {
            request.setData3(serialize(argUnitPrice));
        }
        if (argUnitPriceX != null) {
            request.setData4(serialize(argUnitPriceX));
        }
        // Data1 to Data4 have dedicated setters; from Data5 on, slots are written by key through
        // set and read back by the same keys with getString.
        if (argWeightUnitX != null) {
            request.set("Data5", serialize(argWeightUnitX));
        }
        if (argWeightNumeratorX != null) {
            request.set("Data6", serialize(argWeightNumeratorX));
        }
        if (argWeightDenominatorX != null) {
            request.set("Data7", serialize(argWeightDenominatorX));
        }
        if (argPrice != null) {
            request.set("Data8", serialize(argPrice));
        }

        // timeout
        request.set("Data9", Integer.toString(argTimeout));

        // send
        Message response = sendRequest(request);

        // handleResponse runs before any unpacking, so none of the caller's arrays is written
        // until that check has been applied to the reply.
        handleResponse(response, true, false);

        // unpack response to modify the arrays
        if (argWeightValue != null && response.getData1() != null) {
            // The cast requires the remote side to send back the same array type it received; an
            // int[] slot that arrives as anything else throws ClassCastException here.
            int[] weightVale = (int[]) deserialize(response.getData1());
            System.arraycopy(weightVale, 0, argWeightValue, 0, Math.min(weightVale.length, argWeightValue.length));
        }
        if (argTare != null && response.getData2() != null) {
            int[] tare = (int[]) deserialize(response.getData2());
            System.arraycopy(tare, 0, argTare, 0, Math.min(tare.length, argTare.length));
        }
        if (argUnitPrice != null && response.getData3() != null) {
            // Price slots hold long[], unlike the int[] weight slots, so each cast must match its
            // parameter's type.
            long[] unitPrice = (long[]) deserialize(response.getData3());
            System.arraycopy(unitPrice, 0, argUnitPrice, 0, Math.min(unitPrice.length, argUnitPrice.length));
        }
        if (argUnitPriceX != null && response.getData4() != null) {
            long[] unitPriceX = (long[]) deserialize(response.getData4());
            System.arraycopy(unitPriceX, 0, argUnitPriceX, 0, Math.min(unitPriceX.length, argUnitPriceX.length));
        }
        // Each of the later slots is copied independently, so a missing Data5 in the reply does
        // not stop Data6 to Data8 from being applied.
        if (argWeightUnitX != null && response.getString("Data5") != null) {
            int[] weightUnitX = (int[]) deserialize(response.getString("Data5"));
            System.arraycopy(weightUnitX, 0, argWeightUnitX, 0, Math.min(weightUnitX.length, argWeightUnitX.length));
        }
        if (argWeightNumeratorX != null && response.getString("Data6") != null) {
            int[] weightNumeratorX = (int[]) deserialize(response.getString("Data6"));
            System.arraycopy(weightNumeratorX, 0, argWeightNumeratorX, 0, Math.min(weightNumeratorX.length, argWeightNumeratorX.length));
        }
        if (argWeightDenominatorX != null && response.getString("Data7") != null) {
            int[] weightDenominatorX = (int[]) deserialize(response.getString("Data7"));
            System.arraycopy(weightDenominatorX, 0, argWeightDenominatorX, 0, Math.min(weightDenominatorX.length, argWeightDenominatorX.length));
        }
        if (argPrice != null && response.getString("Data8") != null) {
            long[] price = (long[]) deserialize(response.getString("Data8"));
            System.arraycopy(price, 0, argPrice, 0, Math.min(price.length, argPrice.length));
        }
    }

    @Override
    public void freezeValue(int argItem, boolean argFreeze) throws JposException {
        // The two arguments go in Data and Data2, the same numbering the other multi-argument
        // setters use.
        sendVoidRequest("FreezeValue", "Data", Integer.toString(argItem), "Data2", Boolean.toString(argFreeze));
    }

    @Override
    public boolean getAsyncMode() throws JposException {
        // Each getter sends only its command name, written as Get followed by the JPOS property
        // name; the helper used matches the JPOS return type.
        return sendBooleanRequest("GetAsyncMode");
    }

    @Override
    public boolean getAutoDisable() throws JposException {
        return sendBooleanRequest("GetAutoDisable");
    }

    @Override
    public boolean getCapDisplay() throws JposException {
        return sendBooleanRequest("GetCapDisplay");
    }

    @Override
    public boolean getCapDisplayText() throws JposException {
        return sendBooleanRequest("GetCapDisplayText");
    }

    @Override
    public boolean getCapFreezeValue() throws JposException {
        return sendBooleanRequest("GetCapFreezeValue");
    }

    @Override
    public boolean getCapPriceCalculating() throws JposException {
        return sendBooleanRequest("GetCapPriceCalculating");
    }

    @Override
    public boolean getCapReadLiveWeightWithTare() throws JposException {
        return sendBooleanRequest("GetCapReadLiveWeightWithTare");
    }

    @Override
    public boolean getCapSetPriceCalculationMode() throws JposException {
        return sendBooleanRequest("GetCapSetPriceCalculationMode");
    }

    @Override
    public boolean getCapSetUnitPriceWithWeightUnit() throws JposException {
        return sendBooleanRequest("GetCapSetUnitPriceWithWeightUnit");
    }

    @Override
    public boolean getCapSpecialTare() throws JposException {
        return sendBooleanRequest("GetCapSpecialTare");
    }

    @Override
    public boolean getCapStatusUpdate() throws JposException {
        return sendBooleanRequest("GetCapStatusUpdate");
    }

    @Override
    public boolean getCapTarePriority() throws JposException {
        return sendBooleanRequest("GetCapTarePriority");
    }

    @Override
    public boolean getCapTareWeight() throws JposException {
        return sendBooleanRequest("GetCapTareWeight");
    }

    @Override
    public boolean getCapZeroScale() throws JposException {
        return sendBooleanRequest("GetCapZeroScale");
    }

    @Override
    public int getDataCount() throws JposException {
        return sendIntegerRequest("GetDataCount");
    }

    @Override
    public boolean getDataEventEnabled() throws JposException {
        return sendBooleanRequest("GetDataEventEnabled");
    }

    @Override
    public int getMaxDisplayTextChars() throws JposException {
        return sendIntegerRequest("GetMaxDisplayTextChars");
    }

    @Override
    public int getMaximumWeight() throws JposException {
        return sendIntegerRequest("GetMaximumWeight");
    }

    @Override
    public int getMinimumWeight() throws JposException {
        return sendIntegerRequest("GetMinimumWeight");
    }

    /**
     * Prices go through sendLongRequest because the JPOS price properties are long, while weights
     * are int.
     */
    @Override
    public long getSalesPrice() throws JposException {
        return sendLongRequest("GetSalesPrice");
    }

    @Override
    public int getScaleLiveWeight() throws JposException {
        return sendIntegerRequest("GetScaleLiveWeight");
    }

    @Override
    public int getStatusNotify() throws JposException {
        return sendIntegerRequest("GetStatusNotify");
    }

    @Override
    public int getTareWeight() throws JposException {
        return sendIntegerRequest("GetTareWeight");
    }

    @Override
    public long getUnitPrice() throws JposException {
        return sendLongRequest("GetUnitPrice");
    }

    @Override
    public int getWeightUnit() throws JposException {
        return sendIntegerRequest("GetWeightUnit");
    }

    @Override
    public boolean getZeroValid() throws JposException {
        return sendBooleanRequest("GetZeroValid");
    }

    @Override
    public void readLiveWeightWithTare(int[] argWeightData, int[] argTare, int argTimeout) throws JposException {
        // serialized parameters
        Message request = MessageBuilder.createMessage(getSubject(), "ReadLiveWeightWithTare");
        // Weight and tare take Data1 and Data2, and the timeout always goes in Data3, so a null
        // array leaves a gap rather than shifting the timeout.
        if (argWeightData != null) {
            request.setData1(serialize(argWeightData));
        }
        if (argTare != null) {
            request.setData2(serialize(argTare));
        }

        // timeout
        request.setData3(Integer.toString(argTimeout));

        // send
        Message response = sendRequest(request);

        // Checked before unpacking, as in doPriceCalculating.
        handleResponse(response, true, false);

        // Weight and tare are copied independently; a reply without Data1 still updates the tare,
        // and the copy length is the shorter of the two arrays.
        if (argWeightData != null && response.getData1() != null) {
            int[] weightData = (int[]) deserialize(response.getData1());
            System.arraycopy(weightData, 0, argWeightData, 0, Math.min(weightData.length, argWeightData.length));
        }
        if (argTare != null && response.getData2() != null) {
            int[] tare = (int[]) deserialize(response.getData2());
            System.arraycopy(tare, 0, argTare, 0, Math.min(tare.length, argTare.length));
        }
    }

    @Override
    public void readWeight(int[] argWeightData, int argTimeout) throws JposException {
        // serialized parameters
        Message request = MessageBuilder.createMessage(getSubject(), "ReadWeight");
        // The timeout is fixed in Data2 whether or not a weight array is given.
        if (argWeightData != null) {
            request.setData1(serialize(argWeightData));
        }

        // timeout
        request.setData2(Integer.toString(argTimeout));

        // send
        Message response = sendRequest(request);

        handleResponse(response, true, false);

        // Only positions present in both arrays are written. A caller int[1] with a returned
        // int[1] receives one value, and a reply without Data1 leaves the array as it was passed.
        if (argWeightData != null && response.getData1() != null) {
            int[] weightData = (int[]) deserialize(response.getData1());
            System.arraycopy(weightData, 0, argWeightData, 0, Math.min(weightData.length, argWeightData.length));
        }
    }

    @Override
    public void setAsyncMode(boolean argAsyncMode) throws JposException {
        sendVoidRequest("SetAsyncMode", "Data", Boolean.toString(argAsyncMode));
    }

    @Override
    public void setAutoDisable(boolean argAutoDisable) throws JposException {
        sendVoidRequest("SetAutoDisable", "Data", Boolean.toString(argAutoDisable));
    }

    @Override
    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        sendVoidRequest("SetDataEventEnabled", "Data", Boolean.toString(argDataEventEnabled));
    }

    @Override
    public void setPriceCalculationMode(int argMode) throws JposException {
        sendVoidRequest("SetPriceCalculationMode", "Data", Integer.toString(argMode));
    }

    @Override
    public void setSpecialTare(int argMode, int argData) throws JposException {
        sendVoidRequest("SetSpecialTare", "Data", Integer.toString(argMode), "Data2", Integer.toString(argData));
    }

    @Override
    public void setStatusNotify(int argStatusNotify) throws JposException {
        sendVoidRequest("SetStatusNotify", "Data", Integer.toString(argStatusNotify));
    }

    /**
     * The command name matches the method name as spelled, so the remote side must recognise
     * "SetTarePrioity" exactly.
     */
    @Override
    public void setTarePrioity(int argPriority) throws JposException {
        sendVoidRequest("SetTarePrioity", "Data", Integer.toString(argPriority));
    }

    @Override
    public void setTareWeight(int argTareWeight) throws JposException {
        sendVoidRequest("SetTareWeight", "Data", Integer.toString(argTareWeight));
    }

    @Override
    public void setUnitPrice(long argUnitPrice) throws JposException {
        // Long.toString keeps the whole long range of the unit price in the text value.
        sendVoidRequest("SetUnitPrice", "Data", Long.toString(argUnitPrice));
    }

    @Override
    public void setUnitPriceWithWeightUnit(long argUnitPrice, int argWeightUnit, int argWeightNumerator, int argWeightDenominator) throws JposException {
        // The four values fill Data through Data4 in parameter order, with the price written as a
        // long and the weight unit, numerator and denominator as ints.
        sendVoidRequest("SetUnitPriceWithWeightUnit", "Data", Long.toString(argUnitPrice), "Data2",
                Integer.toString(argWeightUnit), "Data3", Integer.toString(argWeightNumerator), "Data4",
                Integer.toString(argWeightDenominator));
    }

    @Override
    public void setZeroValid(boolean argZeroValid) throws JposException {
        sendVoidRequest("SetZeroValid", "Data", Boolean.toString(argZeroValid));
    }

    @Override
    public void zeroScale() throws JposException {
        sendVoidRequest("ZeroScale");
    }

    /**
     * The hardware name and the description are the same constant text.
     */
    @Override
    protected String getActualHardwareDescription() {
        return HARDWARE_DESCRIPTION;
    }

    @Override
    protected String getActualHardwareName() {
        return HARDWARE_NAME;
    }

    @Override
    protected String getActualServiceDescription() {
        return "Oracle Scale Proxy Service";
    }

    /**
     * Not final, so a subclass may report a different device type.
     */
    @Override
    protected String getDeviceType() {
        return "PRICING_SCALE";
    }

}
