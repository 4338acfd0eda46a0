/*
 * Contract for a device of numbered lights that can be switched on in a color or switched off, one
 * at a time or all together. Colors are given as JposLightColor values whose constants are passed
 * to the JavaPOS control.
 */
package dtv.hardware.lights;

import dtv.hardware.IJposMasterDevice;

public interface IDtvLights
    extends IJposMasterDevice {

    /**
     * Name of the event descriptor used by the lights device for its eventor.
     */
    public static final String LIGHT_EVENTS = "dtv.hardware.input.Light";

    public void turnOff(int argJPOSLightNum);

    public void turnOffAll();

    public void turnOn(int argJPOSLightNum,
                       JposLightColor argJposLightColor);

    public void turnOnAll(JposLightColor argJposLightColor);

    /**
     * JavaPOS light color constants.
     */
    public static enum JposLightColor {

        LGT_COLOR_PRIMARY(
            1),
        LGT_COLOR_CUSTOM1(
            65536),
        LGT_COLOR_CUSTOM2(
            131072),
        LGT_COLOR_CUSTOM3(
            262144),
        LGT_COLOR_CUSTOM4(
            524288),
        LGT_COLOR_CUSTOM5(
            1048576);

        /**
         * The int handed unchanged to the control's switchOn as the color argument.
         */
        public final int jposColorConstant;

        private JposLightColor(int argJposLightsColorConstant) {
            jposColorConstant = argJposLightsColorConstant;
        }

    }

}
