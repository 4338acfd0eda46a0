package dtv.hardware.service.linedisplay;

import dtv.event.EventDescriptor;
import dtv.event.EventEnum;
import dtv.event.Eventor;
import dtv.event.eventor.DefaultEventor;

/**
 * LineDisplayModel for EFTLink, it builds a line display to then publish a
 * single event payload with a String[]. The payload the event posts will be a
 * fixed size of the line display.
 */
public class EftLinkLineDisplayModel extends LineDisplayModel {
    /**
     * Payload is one String per row, each exactly getColumnCount() characters long, so listeners
     * always receive a full-size screen snapshot.
     */
    private final Eventor _eventor =
            new DefaultEventor(new EventDescriptor("EFTLINK_LINEDISPLAY_EVENT"));
    private final EventEnum EFTLINK_DISPLAY_TEXT =
            new EventEnum("EftLinkLineDisplayText");

    public EftLinkLineDisplayModel(
            int argRows,
            int argColumns,
            boolean argWrapPastEnd) {
        super(argRows, argColumns, argWrapPastEnd);
    }

    @Override
    public void displayText(String argText) {
        // Characters go through the base model's cursor logic so wrapping and double-wide handling
        // match LineDisplayModel; the base displayText is not called here.
        for (int i = 0; i < argText.length(); i++) {
            char c = argText.charAt(i);

            if (c == '\n') {
                advanceRow();
            } else {
                setNextChar(c);
            }
        }

        String[] displayTexts = new String[getRowCount()];

        for (int row = 0; row < getRowCount(); row++) {
            StringBuffer buf = new StringBuffer();

            for (int col = 0; col < getColumnCount(); col++) {
                buf.append(charAt(row, col));
            }

            displayTexts[row] = buf.toString();
        }

        // Posted once per call, after all characters are placed, so listeners see the finished
        // screen rather than partial updates.
        _eventor.post(EFTLINK_DISPLAY_TEXT, displayTexts);
    }
}
