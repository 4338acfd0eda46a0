package jpos;

import jpos.services.BiometricsService110;

/**
 * STAND-IN for the unserved JavaPOS Biometrics device control.
 * It opens its service by logical name and forwards the members the hardware layer calls.
 */
public class Biometrics extends AbstractJposControl {

    public Biometrics() {
        super("Biometrics", BiometricsService110.class);
    }

    public void beginEnrollCapture(byte[] argReferenceBIR, byte[] argPayload) throws JposException {
        service(BiometricsService110.class).beginEnrollCapture(argReferenceBIR, argPayload);
    }

    public void clearInput() throws JposException {
        service(BiometricsService110.class).clearInput();
    }

    public void endCapture() throws JposException {
        service(BiometricsService110.class).endCapture();
    }

    public byte[] getBIR() throws JposException {
        return service(BiometricsService110.class).getBIR();
    }

    public byte[] getRawSensorData() throws JposException {
        return service(BiometricsService110.class).getRawSensorData();
    }

    public int getSensorHeight() throws JposException {
        return service(BiometricsService110.class).getSensorHeight();
    }

    public int getSensorWidth() throws JposException {
        return service(BiometricsService110.class).getSensorWidth();
    }

    public void identify(int argMaxFARRequested, int argMaxFRRRequested, boolean argFARPrecedence,
            byte[][] argReferenceBIRPopulation, int[][] argCandidateRanking, int argTimeout)
            throws JposException {
        service(BiometricsService110.class).identify(argMaxFARRequested, argMaxFRRRequested,
            argFARPrecedence, argReferenceBIRPopulation, argCandidateRanking, argTimeout);
    }

    public void setAlgorithm(int argAlgorithm) throws JposException {
        service(BiometricsService110.class).setAlgorithm(argAlgorithm);
    }

    public void setDataEventEnabled(boolean argDataEventEnabled) throws JposException {
        service(BiometricsService110.class).setDataEventEnabled(argDataEventEnabled);
    }
}
