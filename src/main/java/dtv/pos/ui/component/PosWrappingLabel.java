package dtv.pos.ui.component;

/**
 * A label whose text wraps onto as many lines as its width needs; line breaks in the text are
 * kept.
 */
public class PosWrappingLabel extends PosLabel {
    private static final long serialVersionUID = 1L;

    @Override
    public void setText(String argText) {
        if (argText == null || argText.startsWith("<html>")) {
            super.setText(argText);
            return;
        }
        // "&" is replaced first so the entities added after it are not escaped again; "a<b\nc"
        // becomes "a&lt;b<br>c".
        String html = argText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        super.setText("<html>" + html + "</html>");
    }
}
