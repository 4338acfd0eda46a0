package dtv.hardware.ingenico.rba;

public enum RbaState {
    /**
     * Screen or activity states of the device.
     */
    OFFLINE, SLIDE_CARD, SELECT_PAYMENT, ENTER_PIN, AMOUNT, PROCESSING, AUTH_RESULT, ERROR, LOADING_LR, LOADING,

    // The Advertisement screen is active.
    ADS,

    // The signature capture screen is active
    SIG_CAP,

    SIG_AVAIL, CARD_CAPTURE, CARD_AVAIL, SELECT_LANGUAGE, UNKNOWN
}
