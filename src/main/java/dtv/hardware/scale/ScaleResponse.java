/*
 * Carries one reply or state from a scale, built only through static factories, one per Type. Each
 * factory fills just the fields its type needs and leaves the rest null. Callers branch on type(),
 * isOk() or isError() before reading the matching getters. The response is Serializable, and most
 * fields are final once constructed.
 */
package dtv.hardware.scale;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * General ScaleResponse class for states and responses
 */
public class ScaleResponse implements Serializable {
    /**
     * Fixed identifier for Java serialization. Changing it makes earlier serialized responses fail
     * to deserialize.
     */
    private static final long serialVersionUID = 5744875274187139175L;

    /**
     * Selects which of the other fields carry data. The getters never check it, so reading a field
     * the type does not fill returns null.
     */
    protected final Type type_;
    protected final BigDecimal weight_;
    protected final BigDecimal unitPrice_;
    protected final BigDecimal extendedPrice_;
    protected String unitOfMeasureCode_;
    protected final ScaleError scaleError_;
    protected final BigDecimal tare_;
    protected String tareUnitOfMeasureCode_;
    protected String tareType_;
    protected String information_;
    protected String printLine_;

    /**
     * Only the error is set, and isError() reports true for this type.
     */
    public static ScaleResponse forError(final ScaleError error) {
        return new ScaleResponse(
            Type.ERROR,
            error,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
    }

    public static ScaleResponse forInitSuccess(final String info) {
        return new ScaleResponse(
            Type.INITSUCCESS,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            info,
            null);
    }

    /**
     * Carries no data, and isOk() is true only for this type.
     */
    public static ScaleResponse forOk() {
        return new ScaleResponse(Type.OK, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Reuses the scaleError_ field to report scale state while polling. Unlike forError, isError()
     * stays false for this type.
     */
    public static ScaleResponse forPolling(final ScaleError argError) {
        return new ScaleResponse(
            Type.POLLINFO,
            argError,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
    }

    public static ScaleResponse forPrintLine(final String printLine) {
        return new ScaleResponse(
            Type.PRINTLINE,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            printLine);
    }

    /**
     * Only tare and its unit are set, so weight and both prices stay null.
     */
    public static ScaleResponse forTare(
        final BigDecimal tare,
        final String tareUnitOfMeasureCode) {
        return new ScaleResponse(
            Type.TAREINFO,
            null,
            null,
            null,
            null,
            null,
            tare,
            tareUnitOfMeasureCode,
            null,
            null,
            null);
    }

    public static ScaleResponse forTareType(final String tareType) {
        return new ScaleResponse(
            Type.TARETYPE,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            tareType,
            null,
            null);
    }

    /**
     * Carries no data, yet isError() returns true, so code that handles errors alike also catches
     * a cancel.
     */
    public static ScaleResponse forUserCancel() {
        return new ScaleResponse(
            Type.USER_CANCEL,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null);
    }

    /**
     * The only factory that sets weight, prices and the weight unit of measure. The error and
     * information stay null.
     */
    public static ScaleResponse forWeight(
        final BigDecimal weight,
        final BigDecimal unitPrice,
        final BigDecimal extendedPrice,
        final String unitOfMeasureCode,
        final BigDecimal tare,
        final String tareUnitOfMeasureCode,
        final String tareType,
        final String printLine) {
        return new ScaleResponse(
            Type.WEIGHTINFO,
            null,
            weight,
            unitPrice,
            extendedPrice,
            unitOfMeasureCode,
            tare,
            tareUnitOfMeasureCode,
            tareType,
            null,
            printLine);
    }

    /**
     * Arguments follow this parameter order, which puts the error second rather than following
     * field order. Swapping two same-typed BigDecimal or String arguments still compiles.
     */
    protected ScaleResponse(
        final Type typeVal,
        final ScaleError error,
        final BigDecimal weightVal,
        final BigDecimal unitPriceVal,
        final BigDecimal extendedPriceVal,
        final String unitOfMeasureCodeVal,
        final BigDecimal tareVal,
        final String tareUnitOfMeasureCodeVal,
        final String tareTypeCodeVal,
        final String infoVal,
        final String printLineVal) {
        this.type_ = typeVal;
        this.weight_ = weightVal;
        this.unitPrice_ = unitPriceVal;
        this.extendedPrice_ = extendedPriceVal;
        this.unitOfMeasureCode_ = unitOfMeasureCodeVal;
        this.scaleError_ = error;
        this.tare_ = tareVal;
        this.tareUnitOfMeasureCode_ = tareUnitOfMeasureCodeVal;
        this.tareType_ = tareTypeCodeVal;
        this.information_ = infoVal;
        this.printLine_ = printLineVal;
    }

    public BigDecimal getExtendedPrice() {
        return this.extendedPrice_;
    }

    public String getInformation() {
        return this.information_;
    }

    public String getPrintLine() {
        return this.printLine_;
    }

    public ScaleError getScaleError() {
        return this.scaleError_;
    }

    public BigDecimal getTare() {
        return this.tare_;
    }

    public String getTareType() {
        return this.tareType_;
    }

    public String getTareUnitOfMeasureCode() {
        return this.tareUnitOfMeasureCode_;
    }

    public String getUnitOfMeasureCode() {
        return this.unitOfMeasureCode_;
    }

    public BigDecimal getUnitPrice() {
        return this.unitPrice_;
    }

    public BigDecimal getWeight() {
        return this.weight_;
    }

    public boolean isError() {
        // USER_CANCEL counts as an error. For WEIGHTINFO, TAREINFO, TARETYPE, POLLINFO,
        // INITSUCCESS and PRINTLINE, both isError() and isOk() are false.
        return this.type_ == Type.ERROR || this.type_ == Type.USER_CANCEL;
    }

    public boolean isOk() {
        return this.type_ == Type.OK;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        // The prefix reads WeightResponse for every type. Example: WEIGHTINFO with weight 1.250,
        // unit LB, extended price 3.74 and unit price 2.99 gives "WeightResponse {WEIGHTINFO}
        // [weight: 1.250 LB; price: 3.74(2.99)]".
        builder.append("WeightResponse {").append(this.type_).append("}");
        // TARETYPE and PRINTLINE have no case of their own, so they reach the default branch and
        // are printed as an unknown type.
        switch (this.type_) {
            case WEIGHTINFO:
                builder.append(" [weight: " + this.weight_ + " " + this.unitOfMeasureCode_
                    + "; price: " + this.extendedPrice_ + "(" + this.unitPrice_ + ")]");
                break;
            case TAREINFO:
                builder
                    .append(" [tare: " + this.tare_ + " " + this.tareUnitOfMeasureCode_ + "]");
                break;
            case POLLINFO:
                builder.append(" [" + this.scaleError_ + "]");
                break;
            case ERROR:
                builder.append(" [" + this.scaleError_ + "]");
                break;
            case INITSUCCESS:
                builder.append(" [" + this.information_ + "]");
                break;
            // Types with no payload append nothing after the prefix.
            case USER_CANCEL:
            case OK:
                break;
            default:
                builder.append(" [UNKNOWN TYPE: " + this.type_ + "]");
        }
        return builder.toString();
    }

    public Type type() {
        return this.type_;
    }

    /**
     * INITSUCCESS carries the information string given to forInitSuccess.
     */
    public enum Type {
        INITSUCCESS,
        /**
         * Should include weight data in response
         */
        WEIGHTINFO,
        /**
         * Should include tare data in response
         */
        TAREINFO,
        /**
         * Should include tare type code data in response
         */
        TARETYPE,
        /**
         * The scale is in a polling mode that should continue
         */
        POLLINFO,
        /**
         * The response was an error
         */
        ERROR,
        /**
         * The command being referenced was acknowledged and should be assumed successful
         */
        OK,
        /**
         * The user canceled the operation locally by pressing cancel or clear.
         */
        USER_CANCEL,

        /**
         * Print line received from scale
         */
        PRINTLINE
    }

}
