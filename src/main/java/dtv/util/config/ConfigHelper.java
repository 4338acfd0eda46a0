package dtv.util.config;

import dtv.util.config.locator.GlobalConfigFileBasedLocator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML configuration into config objects. The files are those the
 * {@link GlobalConfigFileBasedLocator} finds for {@link #getConfigFileName()}: the one on the classpath,
 * then the overrides; the root element of every file feeds the same root config.
 * <p>
 * Each element becomes a config object handed to its parent's
 * {@link AbstractParentConfig#setConfigObject(String, IConfigObject)} under its tag:
 * <ul>
 * <li>an element without child elements and attributes is a value: its text as a String, or, with
 * a dtype attribute of String, Integer, Boolean or Class, as that type;</li>
 * <li>any other element is built by {@link #getConfigObject(String, String, IConfigObject, String)}
 * from its dtype (the tag if none is given); its attributes come first as String values, then its
 * child elements.</li>
 * </ul>
 * An element that cannot be built is logged and left out with its children.
 *
 * @param <T> the type of the root config
 */
public abstract class ConfigHelper<T extends IConfigObject> {

    private static final Logger logger_ = LogManager.getLogger(ConfigHelper.class);
    private static final String DTYPE_ATTRIBUTE = "dtype";

    /**
     * Built from the first file's root element; the roots of later files reuse it, so overrides
     * add to the same object.
     */
    private T rootConfig_;

    /**
     * Reads the configuration.
     */
    public void initialize() {
        initializeImpl();
    }

    /**
     * Reads the configuration files; subclasses extend it to work on the root config afterwards.
     *
     * @throws ConfigException if there is no file or one cannot be parsed
     */
    protected void initializeImpl() {
        // Reset so another initialize builds a fresh root rather than adding to the old one.
        rootConfig_ = null;
        List<IConfigSource> sources = new GlobalConfigFileBasedLocator().getConfigSources(getConfigFileName());
        if (sources.isEmpty()) {
            throw new ConfigException("no configuration file named " + getConfigFileName());
        }
        try {
            // One factory, a new parser per file. The factory is not namespace-aware, so tags are
            // the names as written.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            for (IConfigSource source : sources) {
                logger_.info("loading " + source.getFullLocation());
                try (InputStream in = source.openStream()) {
                    // A location that new URL cannot read throws MalformedURLException, an
                    // IOException, and ends the read like a parse failure.
                    factory.newSAXParser().parse(in, new Handler(new URL(source.getFullLocation())));
                }
            }
        }
        catch (IOException | SAXException | ParserConfigurationException ex) {
            // One bad file stops the whole read; files already read stay applied to the root.
            throw new ConfigException("unable to read " + getConfigFileName(), ex);
        }
        if (rootConfig_ == null) {
            // Also thrown when the root element of every file failed to build or was left out.
            throw new ConfigException("no root config in " + sources);
        }
    }

    /**
     * @return the root config, null before {@link #initialize()}
     */
    protected T getRootConfig() {
        return rootConfig_;
    }

    /**
     * @return the base name of the configuration files, e.g. "HardwareConfig"
     */
    protected abstract String getConfigFileName();

    /**
     * Builds the config object for an element; subclasses may hand back an object the parent already
     * holds. This one passes on to {@link #getConfigObject(String, String, String)}.
     *
     * @param argTagName the tag
     * @param argDtype the dtype attribute, or the tag if there is none
     * @param argParent the parent config, null for the root
     * @param argSourceDescription where the element is
     * @return the config object, or null to leave the element out
     */
    protected IConfigObject getConfigObject(String argTagName, String argDtype, IConfigObject argParent,
            String argSourceDescription) {
        return getConfigObject(argTagName, argDtype, argSourceDescription);
    }

    /**
     * Builds the config object for a dtype; subclasses map their own dtypes and pass the rest on. This
     * one knows List, ClassMap, Map, Param and fully qualified names of config classes.
     *
     * @param argTagName the tag
     * @param argDtype the dtype attribute, or the tag if there is none
     * @param argSourceDescription where the element is
     * @return the config object
     * @throws ConfigException for an unknown dtype
     */
    protected IConfigObject getConfigObject(String argTagName, String argDtype, String argSourceDescription) {
        // Built-in dtypes match in any case.
        if ("List".equalsIgnoreCase(argDtype)) {
            return new ListConfig();
        }
        if ("ClassMap".equalsIgnoreCase(argDtype)) {
            return new ClassMapConfig();
        }
        if ("Map".equalsIgnoreCase(argDtype)) {
            return new MapConfig();
        }
        if ("Param".equalsIgnoreCase(argDtype)) {
            return new ParameterConfig();
        }
        // A dot after the first character marks a class name; it needs a reachable no-argument
        // constructor. A class that is no IConfigObject fails the cast, which buildParent logs.
        if ((argDtype != null) && (argDtype.indexOf('.') > 0)) {
            try {
                return (IConfigObject) new ClassConfig<>(argDtype).getValue().getDeclaredConstructor().newInstance();
            }
            catch (ReflectiveOperationException ex) {
                throw new ConfigException("unable to create [" + argDtype + "] @@ " + argSourceDescription, ex);
            }
        }
        // With no dtype the tag is tried, so an unknown plain tag ends here and its element is
        // left out.
        throw new ConfigException("unknown dtype [" + argDtype + "] of <" + argTagName + "> @@ " + argSourceDescription);
    }

    /**
     * @return the value config for a dtype, or null if the dtype names no value type
     */
    private static IConfigObject makeValue(String argDtype, String argText) {
        // No dtype means text, so a bare element is always a String.
        if ((argDtype == null) || "String".equalsIgnoreCase(argDtype)) {
            return new StringConfig(argText);
        }
        if ("Integer".equalsIgnoreCase(argDtype)) {
            return new IntegerConfig(argText);
        }
        if ("Boolean".equalsIgnoreCase(argDtype)) {
            return new BooleanConfig(argText);
        }
        if ("Class".equalsIgnoreCase(argDtype)) {
            return new ClassConfig<>(argText);
        }
        // Null: the dtype names a config, so the caller builds the element as a parent instead.
        return null;
    }

    /** One open element. */
    private static final class Node {
        final Node parent_;
        final String tag_;
        final String dtype_;
        final List<String[]> attributes_ = new ArrayList<>();
        final StringBuilder text_ = new StringBuilder();
        final int line_;
        IConfigObject config_;
        /**
         * Set once the element's config is decided, as a value or a parent, so it is built only
         * once.
         */
        boolean built_;

        Node(Node argParent, String argTag, Attributes argAttributes, int argLine) {
            parent_ = argParent;
            tag_ = argTag;
            // The dtype is kept apart so it is never handed to the config as a String value.
            dtype_ = argAttributes.getValue(DTYPE_ATTRIBUTE);
            line_ = argLine;
            for (int i = 0; i < argAttributes.getLength(); i++) {
                if (!DTYPE_ATTRIBUTE.equals(argAttributes.getQName(i))) {
                    attributes_.add(new String[] {argAttributes.getQName(i), argAttributes.getValue(i)});
                }
            }
        }
    }

    /** Builds the config objects of one file. */
    private final class Handler extends DefaultHandler {
        private final URL url_;
        private final Deque<Node> open_ = new ArrayDeque<>();
        private Locator locator_;

        Handler(URL argUrl) {
            url_ = argUrl;
        }

        @Override
        public void setDocumentLocator(Locator argLocator) {
            locator_ = argLocator;
        }

        @Override
        public void startElement(String argUri, String argLocalName, String argQName, Attributes argAttributes) {
            // A child proves its parent is no value, so the parent is built first; this also hands
            // it its attributes before any child.
            Node parent = open_.peek();
            if (parent != null) {
                buildParent(parent);
            }
            // The line the parser reports at the start tag; 0 without a locator.
            open_.push(new Node(parent, argQName, argAttributes, (locator_ == null) ? 0 : locator_.getLineNumber()));
        }

        @Override
        public void characters(char[] argCh, int argStart, int argLength) {
            // SAX may deliver the text in several pieces. Text of an element built as a parent is
            // gathered but not used.
            open_.peek().text_.append(argCh, argStart, argLength);
        }

        @Override
        public void endElement(String argUri, String argLocalName, String argQName) {
            Node node = open_.pop();
            if (!node.built_) {
                IConfigObject value = null;
                // The root is never a value. An element with attributes becomes a value only when
                // its dtype names a value type.
                if ((node.parent_ != null) && ((node.dtype_ != null) || node.attributes_.isEmpty())) {
                    try {
                        value = makeValue(node.dtype_, node.text_.toString().trim());
                    }
                    catch (RuntimeException ex) {
                        // A bad value is only logged and dropped; it is not handed to the parent.
                        logger_.error("bad value of <" + node.tag_ + "> @@ " + describe(node) + ": " + ex);
                        return;
                    }
                }
                if (value == null) {
                    // An element with attributes but no children is built here, at its end tag.
                    buildParent(node);
                }
                else {
                    node.built_ = true;
                    value.setSourceInfo(url_, node.line_);
                    node.config_ = value;
                }
            }
            // Handed at the end tag, once its own attributes and children are in; skipped if it or
            // its parent was left out.
            if ((node.parent_ != null) && (node.config_ != null) && (node.parent_.config_ != null)) {
                hand(node.parent_, node.tag_, node.config_);
            }
        }

        /** Builds the config of an element that holds other values, then hands it its attributes. */
        private void buildParent(Node argNode) {
            if (argNode.built_) {
                return;
            }
            argNode.built_ = true;
            // Leaves config_ null, so every descendant is skipped the same way.
            if ((argNode.parent_ != null) && (argNode.parent_.config_ == null)) {
                return; // inside an element that was left out
            }
            String dtype = (argNode.dtype_ == null) ? argNode.tag_ : argNode.dtype_;
            try {
                // Roots of later files reuse the first root and ignore their own dtype; their
                // attributes and children go into it.
                if ((argNode.parent_ == null) && (rootConfig_ != null)) {
                    argNode.config_ = rootConfig_;
                }
                else {
                    argNode.config_ = getConfigObject(argNode.tag_, dtype,
                            (argNode.parent_ == null) ? null : argNode.parent_.config_, describe(argNode));
                    // Null from a subclass leaves the element and its children out.
                    if (argNode.config_ != null) {
                        argNode.config_.setSourceInfo(url_, argNode.line_);
                    }
                }
            }
            catch (RuntimeException ex) {
                // Only logged: the element and its children are left out and reading goes on.
                logger_.error("unable to build <" + argNode.tag_ + " dtype=" + dtype + "> @@ " + describe(argNode), ex);
                argNode.config_ = null;
            }
            if (argNode.parent_ == null) {
                // If the first root failed, this stays null and the next file's root is built
                // anew. The cast is unchecked.
                rootConfig_ = cast(argNode.config_);
            }
            // Attributes always arrive as Strings, in the order the parser reports them.
            for (String[] attribute : argNode.attributes_) {
                StringConfig value = new StringConfig(attribute[1]);
                value.setSourceInfo(url_, argNode.line_);
                hand(argNode, attribute[0], value);
            }
        }

        private void hand(Node argParent, String argKey, IConfigObject argValue) {
            // A value, or any config that is no AbstractParentConfig, cannot take entries; they
            // are dropped with a warning.
            if (!(argParent.config_ instanceof AbstractParentConfig)) {
                logger_.warn("<" + argParent.tag_ + "> holds no values; ignoring [" + argKey + "] @@ " + describe(argParent));
                return;
            }
            try {
                ((AbstractParentConfig) argParent.config_).setConfigObject(argKey, argValue);
            }
            catch (RuntimeException ex) {
                // A failing setter loses only this key.
                logger_.error("unable to set [" + argKey + "]=[" + argValue + "] @@ " + argValue.getSourceDescription(), ex);
            }
        }

        private String describe(Node argNode) {
            return url_ + ":" + argNode.line_;
        }
    }

    @SuppressWarnings("unchecked")
    private T cast(IConfigObject argRoot) {
        // Unchecked: a root of the wrong type only fails where T is used.
        return (T) argRoot;
    }
}
