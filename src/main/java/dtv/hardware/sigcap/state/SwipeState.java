/*
 * Four constants whose ordinals follow declaration order, NO_ITEMS first, THANKS last.
 */
package dtv.hardware.sigcap.state;

public enum SwipeState {
    NO_ITEMS,
    NEEDED,
    PROCESSING,
    THANKS
}
