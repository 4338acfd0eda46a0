/*
 * Right-to-left HTML line transformer that reports field separators on and double-wide printing
 * off. transformLines swaps "%ESC%" for the escape character, then splits the text on newlines.
 * transform drops the "%!!%" separators and strips one aligned-field marker span from each piece.
 */
package dtv.hardware.posprinting;

/**
 * IHtmlTransformer implementation for RTL languages.
 */
public class HtmlArabicLineTransformer implements IHtmlLineTransformer {

    @Override
    public boolean includeFieldSeparator() {
        return true;
    }

    @Override
    public boolean isDoubleWideCapable() {
        return false;
    }

    @Override
    public boolean isRtl() {
        return true;
    }

    @Override
    public String transform(String argLine, int argLineWidth) {
        String[] lines = argLine.split("%!!%");
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            output.append(clearAlignedFieldMarker(lines[i]));
        }
        return output.toString();
    }

    @Override
    public String transformLines(String argLine, int argLineWidth) {
        String input = argLine.replace("%ESC%", "\u001b");
        String[] lines = input.split("\n");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            builder.append(transform(lines[i], argLineWidth));
            // A newline goes between lines, and after the last only if the input ended with one.
            // Example: "a\nb\n" splits to ["a","b"] and comes back as "a\nb\n".
            if ((i != lines.length - 1) || argLine.endsWith("\n")) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    private String clearAlignedFieldMarker(String argLine) {
        // Cuts from the first "%||*" through the first "*||%", so "A%||*x*||%B" becomes "AB"; a
        // missing marker leaves the line unchanged.
        int idxStart = argLine.indexOf("%||*");
        if (idxStart < 0) {
            return argLine;
        }
        int idxEnd = argLine.indexOf("*||%");
        if (idxEnd < 0) {
            return argLine;
        }
        String temp1 = argLine.substring(0, idxStart);
        String temp2 = argLine.substring(idxEnd + "*||%".length());
        return temp1 + temp2;
    }
}
