/*
 * A question device with no hardware behind it: it reports itself present, answers true to
 * _NO__HARDWARE, and declines every question, since canHandle and isHandlingQuestion both return
 * false and askQuestion throws. Its eventor and config are set only in beforeStartup, so
 * getEventor and getConfig return null until startup has run. The config is looked up in the
 * hardware manager's hardware root by this device's own hardware type.
 */
package dtv.hardware.question;

import dtv.event.EventDescriptor;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;
import dtv.hardware.AbstractDtvDevice;
import dtv.hardware.IHardwareConfig;
import dtv.hardware.config.DeviceConfig;
import dtv.hardware.types.HardwareType;
import dtv.util.IValueContainer;
import dtv.util.TypeSafeMapKey;

import java.util.Map;

/**
 * Question device without hardware that cannot handle any question.
 * 
 */
public class DtvQuestionDevice extends AbstractDtvDevice implements
        IDtvQuestionDevice {

    /**
     * Built in beforeStartup under the QUESTION_EVENTS group with this device as the event source.
     */
    private Eventor events_;
    private DeviceConfig deviceConfig_;


    /**
     * Constructor
     * @param argUse the hardware type this device is used as
     */
    public DtvQuestionDevice(HardwareType<?> argUse) {
        super(argUse, "question device");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean _NO__HARDWARE() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void askQuestion(QuestionEnum argQuestion, Map<TypeSafeMapKey<?>, ?> argParameters) {
        // canHandle is false for every question, so any call here fails at once; a null question
        // still builds the message, showing [null].
        throw new IllegalArgumentException("unable to handle any question including [" + argQuestion + "]");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancelQuestion() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandle(QuestionEnum argQuestion) {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.hardware.IDtvDevice#getConfig()
     */
    @Override
    public IValueContainer getConfig() {
        return deviceConfig_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Eventor getEventor() {
        return events_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHandlingQuestion() {
        return false;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.hardware.IDtvDevice#isPresent()
     */
    @Override
    public boolean isPresent() {
        // Reported present even with no hardware, so presence checks pass.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void beforeStartup() {
        super.beforeStartup();
        // Runs after super.beforeStartup, so setup done by the parent is in place before the
        // eventor and config are created.
        events_ = new DefaultEventor(new EventDescriptor(IDtvQuestionDevice.QUESTION_EVENTS, this));
        IHardwareConfig hardwareConfig = getHardwareMgr().getHardwareConfig();
        deviceConfig_ = hardwareConfig.getHardwareRoot().getDeviceConfig(getHardwareType());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getHardwareFamilyType() {
        return "QUESTION";
    }

}
