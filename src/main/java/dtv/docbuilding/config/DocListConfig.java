package dtv.docbuilding.config;

import dtv.docbuilding.DocBuilder;
import dtv.docbuilding.DocSectionMap;
import dtv.docbuilding.IDocBuilder;
import dtv.docbuilding.trace.DotTracer;
import dtv.util.CompositeObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The document types of a definition file, by name.
 */
public class DocListConfig extends AbstractDocBuilderConfig {

    private static final long serialVersionUID = 1L;
    private static final Logger logger_ = LogManager.getLogger(DocListConfig.class);

    /**
     * Insertion order keeps config order for dumps and printer types. Not serialized; initialize
     * rebuilds it.
     */
    private final transient Map<String, DocBuilder<CompositeObject>> builders_ = new LinkedHashMap<>();

    /**
     * Writes the structure of all documents as a Graphviz file "documents.dot" in argDir.
     *
     * @return the file
     */
    public File dumpConfigDot(File argDir) {
        // All documents go into one graph, as subtrees of a single digraph.
        return dump(new File(argDir, "documents.dot"), builders_.values());
    }

    /**
     * Writes the structure of one document type as a Graphviz file "&lt;type&gt;.dot" in argDir.
     *
     * @return the file
     */
    public File dumpConfigDot(File argDir, String argDocType) {
        // The lookup is upper-cased, but the file name keeps the caller's case. An unknown type
        // still writes an empty graph.
        DocBuilder<CompositeObject> b = builders_.get(argDocType.toUpperCase());
        return dump(new File(argDir, argDocType + ".dot"),
            (b == null) ? Collections.emptyList() : Collections.singletonList(b));
    }

    /**
     * @return the builder of that (upper case) document type, or null
     */
    public IDocBuilder<CompositeObject> getBuilder(String argDocType) {
        // Keys are upper case (see DocConfig.getName), so "receipt" finds nothing here.
        return builders_.get(argDocType);
    }

    /**
     * @return the printer types (and backup types) the documents go to
     */
    public String[] getPrinterTypes() {
        // The set drops duplicates and keeps first-seen order. For example, two documents on
        // RECEIPT, one with backup X, give {RECEIPT, X}.
        Set<String> types = new LinkedHashSet<>();
        for (DocBuilder<CompositeObject> b : builders_.values()) {
            types.add(b.getPrinterTargetInfo().getPrinterType());
            if (b.getPrinterTargetInfo().getBackupPrinterType() != null) {
                types.add(b.getPrinterTargetInfo().getBackupPrinterType());
            }
        }
        return types.toArray(new String[0]);
    }

    /**
     * Makes the builders; a document whose sections are missing is logged and left out.
     */
    public void initialize(DocSectionMap argSections) {
        // Cleared so that calling initialize again drops documents no longer configured. Of two
        // documents with the same name, the later wins.
        builders_.clear();
        for (DocConfig c : getParts(DocConfig.class)) {
            try {
                builders_.put(c.getName(), c.makeBuilder(argSections));
            } catch (RuntimeException ex) {
                logger_.error("document [" + c.getName() + "] left out", ex);
            }
        }
    }

    private static File dump(File argFile, Collection<DocBuilder<CompositeObject>> argBuilders) {
        DotTracer tracer = new DotTracer();
        for (DocBuilder<CompositeObject> b : argBuilders) {
            b.trace(tracer);
        }
        try {
            // Made absolute so that a bare file name still has a parent directory; without that,
            // getParentFile would return null.
            argFile.getAbsoluteFile().getParentFile().mkdirs();
            // Written as UTF-8, replacing any existing file.
            Files.write(argFile.toPath(), tracer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return argFile;
    }
}
