/*
 * Collects startup messages about hardware devices as formattables and renders them all,
 * concatenated, on request. Each appended message is also logged and passed to an optional
 * consumer as an ERROR dialog message. Device-based messages are built from a message key whose
 * arguments are the device type's description and, for JavaPOS failures, the error type.
 */
package dtv.hardware;

import dtv.hardware.startup.StartupMessageType;
import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.i18n.OutputContextType;
import dtv.i18n.formattable.AbstractFormattable;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is an object to support messages about hardware device resolution.
 *
 */
public class HardwareStartupMessages extends AbstractFormattable implements
        IHardwareStartupMessages {

    private static final Logger LOG = LogManager
            .getLogger(HardwareStartupMessages.class);

    /**
     * The constant FF is used to access the formattable factory for newly created instances.
     */
    private static final FormattableFactory FF = FormattableFactory
            .getInstance();

    /**
     * This live list is what getMessages returns; each entry is an appended message wrapped in the
     * "_listElement" translatable.
     */
    private final List<IFormattable> _messages = new LinkedList<IFormattable>();

    private final BiConsumer<String, StartupMessageType> _messageConsumer;

    public HardwareStartupMessages() {
        this(null);

    }

    public HardwareStartupMessages(BiConsumer<String, StartupMessageType> argMessageConsumer) {
        // A null consumer becomes a no-op, so addDialogMessage can always call it without a check.
        _messageConsumer = (argMessageConsumer == null ? ((m, t) -> {
            // Do nothing
        }) : argMessageConsumer);
    }

    @Override
    public void addDialogMessage(String argMessage, StartupMessageType argType) {
        LOG.info(argMessage);

        // Logged at info level whatever argType is; only the consumer receives the type.
        _messageConsumer.accept(argMessage, argType);
    }

    @Override
    public void appendMessage(IDtvDevice sourceObject, String msgKey) {
        IFormattable deviceType = FF
                .getSimpleFormattable(sourceObject.getType()
                        .getDescriptionKey());

        IFormattable msg = FF.getTranslatable(msgKey, deviceType);

        internalAppendMessage(msg);
    }

    @Override
    public void appendMessage(IDtvJposDevice sourceObject, String msgKey,
            JposException ex) {

        IFormattable deviceType = FF
                .getSimpleFormattable(sourceObject.getType()
                        .getDescriptionKey());

        // The device's error type for this exception becomes a literal argument, placed after the
        // device type.
        IFormattable errorName = FF.getLiteral(sourceObject
                .getJposErrorType(ex));

        IFormattable msg = FF.getTranslatable(msgKey, deviceType, errorName);

        internalAppendMessage(msg);
    }

    @Override
    public void appendMessage(IFormattable argMessage) {
        internalAppendMessage(argMessage);
    }

    public List<IFormattable> getMessages() {
        return _messages;
    }

    public Object getUnformattedData() {
        throw new UnsupportedOperationException(
                "getUnformattedData not implemented");
    }

    public boolean hasMessages() {
        if (_messages.size() > 0) {
            return true;
        }

        return false;
    }

    public boolean isFormattingOptimizable() {
        return false;
    }

    /**
     * Appends each stored message rendered for argContext, in insertion order; argLocale and
     * target are unused, and with no messages the result is an empty string.
     */
    public String toString(OutputContextType argContext, Locale argLocale, Object target) {

        StringBuffer sb = new StringBuffer();

        for (IFormattable f : _messages) {
            sb.append(f.toString(argContext));
        }

        return sb.toString();
    }

    private void internalAppendMessage(IFormattable argMessage) {
        if (argMessage != null) {
            // Null messages are dropped. The stored copy is wrapped for list display, while the
            // dialog gets the unwrapped message rendered for VIEW and always typed ERROR.
            _messages.add(FF.getTranslatable("_listElement", argMessage));

            addDialogMessage(argMessage.toString(OutputContextType.VIEW),
                    StartupMessageType.ERROR);
        }
    }

}
