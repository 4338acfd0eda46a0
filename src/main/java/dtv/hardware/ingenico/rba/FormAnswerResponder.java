/*
 * Parses a display-form message from the request bytes at construction and, when run, routes to
 * the device a form answer built from the device's current question and that message's answer.
 */
package dtv.hardware.ingenico.rba;

import dtv.hardware.ingenico.rba.message.DisplayFormMessage;

public class FormAnswerResponder implements Runnable {
    private final byte[] requestBytes_;
    private final IngenicoRbaDevice device_;
    private final DisplayFormMessage message_;

    /** Ctor */
    public FormAnswerResponder(IngenicoRbaDevice argDevice, byte[] argRequestBytes) {
        device_ = argDevice;
        requestBytes_ = argRequestBytes;
        message_ = new DisplayFormMessage(requestBytes_);
    }

    @Override
    public void run() {
        device_.routeAnswer(RbaAnswer.makeFormAnswer(device_.getHardwareType(),
                device_.question_, message_.getAnswer()));
    }
}
