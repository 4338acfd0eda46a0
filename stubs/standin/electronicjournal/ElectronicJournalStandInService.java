package standin.electronicjournal;

import dtv.hardware.service.DtvJposEntry;
import dtv.hardware.service.electronicjournal.AbstractElectronicJournalService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import jpos.JposException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * STAND-IN for the electronic journal of a fiscal printer (the project's JavaPOS journal services
 * only answer capabilities). The journal medium is the text file of the jpos.xml property
 * journalFile (default log/fiscalPrinter.out, where the Swing fiscal printer writes what it
 * prints). A marker is a line number of that file, counted from 0; the from marker is inclusive,
 * the to marker exclusive, and an empty marker means the start or the end of the journal.
 * printContent "prints" the lines by logging them and appending them to the file of the property
 * printFile (default log/electronicJournal.out); queryContent writes them to the given file.
 */
public class ElectronicJournalStandInService extends AbstractElectronicJournalService {

    private static final Logger LOG = LogManager.getLogger(ElectronicJournalStandInService.class);

    public ElectronicJournalStandInService(DtvJposEntry argEntry) {
        super(argEntry);
    }

    @Override
    public boolean getCapPrintContent() {
        return true;
    }

    @Override
    public void printContent(String argFromMarker, String argToMarker) throws JposException {
        List<String> lines = content(argFromMarker, argToMarker);
        lines.forEach(line -> LOG.info("journal: {}", line));
        write(Paths.get(getProp("printFile", "log/electronicJournal.out", false)), lines,
            StandardOpenOption.APPEND);
    }

    @Override
    public void queryContent(String argFileName, String argFromMarker, String argToMarker)
            throws JposException {
        write(Paths.get(argFileName), content(argFromMarker, argToMarker),
            StandardOpenOption.TRUNCATE_EXISTING);
    }

    /** The journal lines between two markers. */
    private List<String> content(String argFromMarker, String argToMarker) throws JposException {
        try {
            List<String> journal = Files.readAllLines(
                Paths.get(getProp("journalFile", "log/fiscalPrinter.out", false)),
                StandardCharsets.UTF_8);
            int from = isEmpty(argFromMarker) ? 0 : Integer.parseInt(argFromMarker.trim());
            int to = isEmpty(argToMarker) ? journal.size() : Integer.parseInt(argToMarker.trim());
            if (from < 0 || from > to || to > journal.size()) {
                throw new JposException(JPOS_E_ILLEGAL,
                    "Markers " + argFromMarker + ".." + argToMarker + " are outside the journal");
            }
            return journal.subList(from, to);
        } catch (NumberFormatException ex) {
            throw new JposException(JPOS_E_ILLEGAL, "Not a journal marker", ex);
        } catch (IOException ex) {
            throw makeFailedException(ex);
        }
    }

    private static boolean isEmpty(String argMarker) {
        return argMarker == null || argMarker.trim().isEmpty();
    }

    private void write(Path argFile, List<String> argLines, StandardOpenOption argMode)
            throws JposException {
        try {
            if (argFile.getParent() != null) {
                Files.createDirectories(argFile.getParent());
            }
            Files.write(argFile, argLines, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                StandardOpenOption.WRITE, argMode);
        } catch (IOException ex) {
            throw makeFailedException(ex);
        }
    }

    @Override
    protected String getActualHardwareDescription() {
        return "Electronic journal stand-in";
    }

    @Override
    protected String getActualHardwareName() {
        return "Electronic journal stand-in";
    }

    @Override
    protected String getActualServiceDescription() {
        return "Electronic journal stand-in on a text file";
    }

    @Override
    protected String getDeviceType() {
        return "ElectronicJournal";
    }
}
