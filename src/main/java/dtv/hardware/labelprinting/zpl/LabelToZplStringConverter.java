/*
 * Builds one ZPL format string per label. convert(ILabel) opens a format and appends setup
 * commands: media type, default font, home at 0,0 and print width from the label. It then appends
 * speed and darkness settings, then each field's commands in list order through convert(IField),
 * and closes the format. convert(IField) sends barcode and image fields to their own builders and
 * renders every other type as a text block with an optional underline. Image fields need a "label"
 * value and text fields may carry a "line" value. Every field's output ends with a field
 * separator.
 */
package dtv.hardware.labelprinting.zpl;

import dtv.barcode.BarcodeType;
import dtv.hardware.labelprinting.ILabelToStringConverter;
import dtv.hardware.labelprinting.config.CommonConstants;
import dtv.hardware.labelprinting.config.elements.IField;
import dtv.hardware.labelprinting.config.elements.ILabel;
import dtv.hardware.labelprinting.config.elements.Line;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Converts labels and their fields into ZPL (Zebra Programming Language)
 * command strings.
 *
 *
 */
public class LabelToZplStringConverter implements ILabelToStringConverter {

    @Override
    public String convert(
            IField argField) {
        switch(argField.getType()) {
            case BARCODE:
                return convertBarcodeField(argField);
            case IMAGE:
                return convertImageField(argField);

            default:
                // Text path: orientation, origin, block, font and data are appended in this order
                // before the separator.
                StringBuffer field = new StringBuffer();
                field.append(ZPLFactory.FieldOrientation(argField.getOrientation()));
                field.append(ZPLFactory.FieldOrigin(argField.getX(), argField.getY()));
                // The block's line count is the field height divided by the font height, e.g.
                // height 60 with font height 20 gives 3 lines; the alignment value, not its id, is
                // passed here.
                field.append(ZPLFactory.FieldBlock(argField.getWidth(), argField.getHeight()
                        / argField.getFont().getHeight(), null, argField.getAlignment().alignment,
                        null));
                field.append(ZPLFactory.Font(
                        ZPLFactory.FontType.forName(argField.getFont().getId()),
                        argField.getFont().getHeight(), argField.getFont().getWidth()));
                field.append(ZPLFactory.FieldData(argField.getValue()));
                field.append(ZPLFactory.FieldSeparator());

                // An underline is added only when a Line is attached under "line" and the field
                // has a non-empty value; it is a graphic box at the line's own origin, sized by
                // the line's length and 0.
                if (argField.getValue("line") != null && argField.getValue() != null && argField.getValue().length() != 0) {
                    Line line = (Line) argField.getValue("line");
                    field.append(ZPLFactory.FieldOrigin(line.getX(), line.getY()));
                    field.append(ZPLFactory.GraphicBox(line.getLength(), 0));
                    field.append(ZPLFactory.FieldSeparator());
                }

                return field.toString();
        }
    }

    @Override
    public String convert(
            ILabel argLabel) {
        StringBuffer label = new StringBuffer();
        // Start and end format commands bracket all setup and field commands, so the init and
        // darkness commands come before any field in the output.
        label.append(ZPLFactory.StartFormat());

        label.append(getInitCommands(argLabel));
        label.append(getDarknessSettings(argLabel));

        for (IField field : argLabel.getFields()) {
            label.append(convert(field));
        }

        label.append(ZPLFactory.EndFormat());

        return label.toString();
    }

    private String convertBarcodeField(
            IField argField) {
        StringBuffer field = new StringBuffer();
        // The map stays empty, so the barcode command gets no extra parameters.
        Map<String, String> params = new HashMap<String, String>();
        field.append(ZPLFactory.FieldOrientation(argField.getOrientation()));

        // Module width, ratio and height are set as barcode defaults before the barcode command
        // that uses them.
        field.append(ZPLFactory.BarcodeFieldDefault(argField.getBarcodeWidth(),
                argField.getBarcodeRatio(),
                argField.getBarcodeHeight()));
        // Unlike the text path, positioning here uses a typeset command with the alignment's id.
        field.append(ZPLFactory.FieldTypeset(argField.getX(),
                argField.getY(),
                argField.getAlignment().id));

        // The symbology text is mapped to a BarcodeType by name.
        BarcodeType type = BarcodeType.forName(argField.getSymbology());

        field.append(ZPLFactory.Barcode(type, params));
        field.append(ZPLFactory.FieldData(argField.getValue()));
        field.append(ZPLFactory.FieldSeparator());

        return field.toString();
    }

    private String convertImageField(
            IField argField) {
        StringBuffer field = new StringBuffer();
        // The field value is read as a file path to the image.
        String url = argField.getValue();

        // With a null path, only the field separator is emitted.
        if (url != null) {
            // Any exception while loading or positioning is dropped, and the separator is still
            // appended after whatever was built.
            try {
                ZPLFactory.ImageDetails image = ZPLFactory.loadImage(new File(url));
                float imageWidth = image.getWidth();
                // Label width comes from the field's "label" value, cast to ILabel, and is needed
                // for right and center alignment.
                int labelWidth = ((ILabel) argField.getValue("label")).getWidth();

                // Alignment is matched by enum name; any other alignment appends no origin before
                // the image data.
                switch(argField.getAlignment().name()) {
                    case "LEFT":
                        field.append(ZPLFactory.FieldOrigin(argField.getX(), argField.getY()));
                        break;
                    case "RIGHT":
                        // A positive field width replaces the loaded image width when computing
                        // the offset.
                        if (argField.getWidth() > 0) {
                            imageWidth = argField.getWidth();
                        }
                        // X acts as the right margin, e.g. label 800, X 50, image width 200 gives
                        // origin 800 - 50 - 200 = 550.
                        float offset = labelWidth - argField.getX() - imageWidth;
                        field.append(ZPLFactory.FieldOrigin(offset, argField.getY()));
                        break;
                    case "CENTER":
                        if (argField.getWidth() > 0) {
                            imageWidth = argField.getWidth();
                        }
                        // Centering treats X as a margin on both sides, e.g. label 800, X 50,
                        // width 100 gives 50 + (700 / 2) - 50 = 350.
                        labelWidth -= 2 * argField.getX();
                        offset = argField.getX() + labelWidth / 2 - imageWidth / 2;
                        field.append(ZPLFactory.FieldOrigin(offset, argField.getY()));
                        break;
                    default:
                        break;
                }
                // The image commands follow the origin, so they print at the computed position.
                field.append(image.getZpl());
            } catch (Exception e) {
                // Do nothing...
            }
        }

        field.append(ZPLFactory.FieldSeparator());

        return field.toString();
    }

    private String getDarknessSettings(
            ILabel argLabel) {
        StringBuffer start = new StringBuffer();
        // Records whether a rotated field was found, so that the default settings are applied only
        // otherwise.
        boolean set = false;

        // Reduce darkness and slow printing for rotated fields.
        for (IField field : argLabel.getFields()) {
            // If label has a field that is rotated, set 'darkness' to -20
            // and print speed to 1.
            if (!field.getOrientation().orientation.equals(CommonConstants.Orientation.NORMAL.orientation)) {
                start.append(ZPLFactory.PrintSpeed("1"));
                start.append(ZPLFactory.MediaDarkness(-20));
                set = true;
                break;
            }
        }

        // Labels with no rotated field, including labels with no fields at all, get print speed
        // "A" and darkness 20.
        if (!set) {
            start.append(ZPLFactory.PrintSpeed("A"));
            start.append(ZPLFactory.MediaDarkness(20));
        }

        return start.toString();
    }

    /**
     * Media type, default font, label home and print width are emitted in this order, with the
     * width taken from the label.
     */
    private String getInitCommands(
            ILabel argLabel) {
        StringBuffer init = new StringBuffer();
        init.append(ZPLFactory.DefaultMediaType());
        init.append(ZPLFactory.ChangeDefaultFont());
        init.append(ZPLFactory.LabelHome(0, 0));
        init.append(ZPLFactory.PrintWidth(argLabel.getWidth()));

        return init.toString();
    }

}
