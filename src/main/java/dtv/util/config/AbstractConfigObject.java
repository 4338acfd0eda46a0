/*
 * Records where a config object was read from. setSourceInfo stores a URL and line number, and the
 * getters hand them back; getSourceDescription joins them as "url:line" for messages, or gives
 * null while no URL is set.
 */
package dtv.util.config;

import java.net.URL;

/**
 * Keeps the source location shared by all config objects.
 */
public abstract class AbstractConfigObject implements IConfigObject {

    private static final long serialVersionUID = 1L;

    private URL sourceUrl_;
    private int sourceLineNumber_;

    @Override
    public URL getSourceUrl() {
        return sourceUrl_;
    }

    @Override
    public int getSourceLineNumber() {
        return sourceLineNumber_;
    }

    @Override
    public String getSourceDescription() {
        return (sourceUrl_ == null) ? null : sourceUrl_ + ":" + sourceLineNumber_;
    }

    @Override
    public void setSourceInfo(URL argUrl, int argLineNumber) {
        sourceUrl_ = argUrl;
        sourceLineNumber_ = argLineNumber;
    }
}
