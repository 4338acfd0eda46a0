package dtv.hardware.posprinting;

import dtv.util.ArabicCharUtils;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implementation of ILineTransformer that supports Arabic characters in a line. The transform is
 * applied only if the line contains some Arabic character or a right-to-left location marker.
 *
 * All the processing is performed from the end of the line to the start.
 */
public class ArabicLineTransformer implements ILineTransformer {

    /**
     * Array with special character sequences.
     */
    private static final String[] SPECIAL_SEQS =
        { "\u001B|cA", "\u001B|rA", "\u001B|bC", "\u001B|iC", "\u001B|N", "\u001B|rvC", "\u001B|uC",
                "\u001B|4C", "\u001B|3C", "\u001B|2C", "\u001B|1C" };

    /**
     * Get the special character sequences recognized for reversing lines and handling beginning
     * string escape sequences.
     *
     * @return the array of known escape sequences. This method, rather than static binding in the
     *         code, is provided for subclasses.
     */
    protected static String[] getSpecialChars() {
        return SPECIAL_SEQS;
    }

    private boolean compactWhiteSpaceOrColonFields_ = true;

    /**
     * Map with characters that must be reversed in Arabic.
     */
    protected static final Map<String, String> BRACKET_CHARACTERS;
    static {
        Map<String, String> map = new HashMap<String, String>();
        map.put("(", ")");
        map.put(")", "(");
        map.put("<", ">");
        map.put(">", "<");
        map.put("[", "]");
        map.put("]", "[");
        map.put("{", "}");
        map.put("}", "{");

        BRACKET_CHARACTERS = Collections.unmodifiableMap(map);
    }

    /**
     * Gets whether to put spaces, white space fields and colon fields together.
     *
     * @return true if fields should always be compacted.
     */
    public boolean getCompactWhiteSpaceOrColonFields() {
        return compactWhiteSpaceOrColonFields_;
    }

    /**
     * Designates whether a field separator is included at the lower level.
     *
     * @return true if a field separator should be included.
     */
    @Override
    public boolean includeFieldSeparator() {
        return true;
    }

    /**
     * Sets whether to put spaces, white space fields and colon fields together.
     *
     * @param argCompactWhiteSpaceOrColonFields to put spaces, white space fields and colon fields
     *        together
     */
    public void setCompactWhiteSpaceOrColonFields(boolean argCompactWhiteSpaceOrColonFields) {
        compactWhiteSpaceOrColonFields_ = argCompactWhiteSpaceOrColonFields;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String transform(String argLine, int argLineWidth) {
        // Fields are separated by "%!!%"; a line without the separator yields a single field, and
        // String.split drops trailing empty fields.
        String[] lines = argLine.split("%!!%");
        StringBuilder output = new StringBuilder();

        // An aligned field marker has the form "%||*<width>*||%"; its presence alone forces the
        // right-to-left path even when no Arabic character is present.
        boolean hasRtlLoc = argLine.indexOf("%||*") >= 0;

        if (!hasRtlLoc && !ArabicCharUtils.isArabic(argLine)) {
            // No Arabic character, nothing to do.
            for (int i = 0; i < lines.length; i++) {
                // Outside the Arabic path only the first aligned field marker of each field is
                // stripped and the fields are joined unchanged.
                output.append(clearAlignedFieldMarker(lines[i]));
            }

            return output.toString();
        }

        // Compaction is skipped when an aligned field marker is present, because merging fields
        // would move the marker away from the field it positions.
        if (!hasRtlLoc && this.getCompactWhiteSpaceOrColonFields()) {
            lines = compactWhiteSpaceFields(lines);
        }

        List<String> lastSeqs = new ArrayList<String>();
        // Must run before the reversal loop: every field needs its leading escape sequences before
        // the order of fields is flipped, otherwise formatting would follow the wrong text.
        String[] escapedLines = propagateEscapeSequences(lines, lastSeqs);

        List<ColumnText> columnTextLines = new ArrayList<ColumnText>();

        // We process the lines from bottom to top
        for (int i = escapedLines.length - 1; i >= 0; i--) {
            output.append(switchLinePadding(escapedLines[i], columnTextLines));
        }

        String line = output.toString();
        // Column texts are inserted only after the whole reversed line exists, since their
        // location is counted in visible characters of the final line.
        for (ColumnText ctext : columnTextLines) {
            line = insertColumnTextLine(line, ctext, argLineWidth);
        }

        // We add the last sequence at the end
        if (!lastSeqs.isEmpty()) {
            // The trailing sequence removed by propagateEscapeSequences is put back once, at the
            // very end, so formatting still ends after the last printed character.
            line += lastSeqs.get(0);
        }

        return normalizeSpecialChars(line);
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public String transformLines(String argLine, int argLineWidth) {
        // The literal "%ESC%" is turned into the escape character before splitting, so escape
        // sequences are recognized in every line.
        String input = argLine.replace("%ESC%", "\u001b");

        String[] lines = input.split("\n");
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < lines.length; i++) {
            builder.append(transform(lines[i], argLineWidth));

            // After the last line, "\n" is only added if argLine ends with "\n"
            if (i != lines.length - 1 || argLine.endsWith("\n")) {
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    /**
     * Clear the aligned field marker (%||*5*||% for instance) in the line.
     *
     * @param argLine the line to process
     * @return the cleared line
     */
    protected String clearAlignedFieldMarker(String argLine) {
        int idxStart = argLine.indexOf("%||*");
        if (idxStart < 0) {
            return argLine;
        }

        // If the closing "*||%" is missing the line is returned as is, so a half marker stays
        // visible in the output.
        int idxEnd = argLine.indexOf("*||%");
        if (idxEnd < 0) {
            return argLine;
        }

        String temp1 = argLine.substring(0, idxStart);
        String temp2 = argLine.substring(idxEnd + ("*||%").length());

        return temp1 + temp2;
    }

    /**
     * Put together spaces, whitespace fields and colon fields.
     *
     * @param argFields that contains all fields
     * @return an array of the revised set of fields which may include compacted fields
     */
    protected String[] compactWhiteSpaceFields(String[] argFields) {
        List<String> result = new ArrayList<String>();
        int len = argFields.length;

        for (int i = 0; i < len; i++) {
            String currentField = argFields[i];
            String nextField = i + 1 < len ? argFields[i + 1] : "";
            String nextnextField = i + 2 < len ? argFields[i + 2] : "";

            // If we have "blablabla", " " and "petullio" then we compact it.
            if ((" ".equals(nextField) || ": ".equals(nextField)) && currentField.trim().length() > 0
                    && !ArabicCharUtils.isArabicNumber(currentField.trim())
                    && nextnextField.trim().length() > 0
                    && !ArabicCharUtils.isArabicNumber(nextnextField.trim())) {
                result.add(new StringBuilder(currentField).append(nextField).append(nextnextField)
                        .toString());

                // Since we added 2 fields, we skip them
                i += 2;
            } else {
                result.add(currentField);
            }
        }

        if (!result.isEmpty()) {
            return result.toArray(new String[result.size()]);
        }

        // Only reached for an empty input array, which is returned as is.
        return argFields;
    }

    /**
     * Get the col width for this line.
     *
     * @param argLine the line to process
     * @return the line col width or 0 if the line has not col width
     */
    protected int getLineColWidth(String argLine) {
        int lineColWidth;
        int idxStart = argLine.indexOf("%||*");
        if (idxStart < 0) {
            return 0;
        }

        int idxEnd = argLine.indexOf("*||%");
        if (idxEnd < 0) {
            return 0;
        }

        // The width between the markers may be negative; insertColumnTextLine then counts it from
        // the right line edge. Text that does not parse gives 0, which means no column.
        String temp = argLine.substring(idxStart + ("%||*").length(), idxEnd);
        try {
            lineColWidth = Integer.parseInt(temp);
        } catch (NumberFormatException ex) {
            return 0;
        }

        return lineColWidth;
    }

    /**
     * Get the special character sequences that follow each other starting at the given index.
     *
     * @param argLine the line to process
     * @param argStartIndex the starting index of the line
     * @param argMaxSequential the maximum number of sequences to collect
     * @return the escape sequences following the given index
     */
    protected String getSequentialStartingSpecialSequence(String argLine, int argStartIndex,
            int argMaxSequential) {
        StringBuilder sb = new StringBuilder();
        int startingIndex = argStartIndex;
        // At most argMaxSequential sequences are gathered, and the search stops at the first
        // position that does not start a known sequence.
        for (int c = argMaxSequential; c > 0; c--) {
            boolean found = false;
            for (String seq : getSpecialChars()) {
                if (argLine.substring(startingIndex).startsWith(seq)) {
                    sb.append(seq);
                    startingIndex += seq.length();
                    found = true;
                    break;
                }
            }
            if (!found) {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Get the special character sequence starting at the given index of the line.
     *
     * @param argLine the line to process
     * @param argStartIndex the starting index of the line
     * @return the starting special sequence or null if there is none
     */
    protected String getStartingSpecialSequence(String argLine, int argStartIndex) {
        for (String seq : getSpecialChars()) {
            if (argLine.substring(argStartIndex).startsWith(seq)) {
                return seq;
            }
        }

        return null;
    }

    /**
     * Insert a column text in a line; a non-zero location removes spaces from the rest of the line
     * instead of overwriting the following characters.
     *
     * @param argLine the line to process
     * @param argColumnText the column text to insert
     * @param argLineWidth the maximum number of character for the line
     * @return the line with the column
     */
    protected String insertColumnTextLine(String argLine, ColumnText argColumnText, int argLineWidth) {
        int idxClean = 0;
        int len = argColumnText.getText().length();
        // Example: location -5 on a 40 wide line with a 3 character text gives start 40 - 5 - 3 =
        // 32 visible characters from the left.
        int start = argColumnText.getRightToLeftLocation();
        // A zero location overwrites len characters in place; any other location removes len
        // spaces after the insert point so the line keeps its length.
        boolean removeSpaces = start != 0;
        if (start < 0) {
            start += argLineWidth;
        }
        start -= len;

        // Escape sequences are skipped and not counted, so idxClean measures only printed
        // character positions.
        for (int i = 0; i < argLine.length(); i++) {
            String seq = getStartingSpecialSequence(argLine, i);
            if (seq != null) {
                i += seq.length() - 1;
            } else {
                if (idxClean == start) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(argLine.substring(0, i));
                    builder.append(argColumnText.getSpecialStart());
                    builder.append(argColumnText.getText());
                    builder.append(argColumnText.getSpecialEnd());
                    builder.append(
                            removeSpaces
                                    // Remove len spaces from the string
                                    ? removeFirstSpaces(argLine.substring(i), len)
                                    // Skip len characters of the string
                                    : argLine.substring(i + len));
                    return builder.toString();
                }
                idxClean++;
            }
        }

        // If the line has fewer visible characters than start, the column text is dropped and the
        // line returned unchanged.
        return argLine;
    }

    /**
     * Normalize the special characters sequences in argLine by removing a sequence that repeats
     * the previous one.
     *
     * @param argLine the line to process
     * @return the line without repeated special character sequences.
     */
    protected String normalizeSpecialChars(String argLine) {
        SortedMap<Integer, String> map = new TreeMap<Integer, String>();
        // If possible, we get the sequences to process
        if (argLine.contains("\u001b|")) {
            for (int i = 0; i < argLine.length(); i++) {
                if (argLine.startsWith("\u001b|", i)) {
                    // Only the first 2 sequences
                    String seq = getSequentialStartingSpecialSequence(argLine, i, 2);
                    if (!StringUtils.isEmpty(seq)) {
                        map.put(Integer.valueOf(i), seq);
                        i += seq.length() - 1;
                    }
                }
            }
        }

        // No sequences then we have no redundant sequence
        if (map.isEmpty()) {
            return argLine;
        }

        // Checking the sequences for being the same next to each other
        String previousSeq = null;
        String currentSeq = null;
        SortedMap<Integer, String> mapToRemove = new TreeMap<Integer, String>();

        for (Integer key : map.keySet()) {
            currentSeq = map.get(key);
            // If the previous seq is the same as the current one (ignoring case), we set the current
            // to be removed
            if (!StringUtils.isEmpty(previousSeq) && !StringUtils.isEmpty(currentSeq)
                    && currentSeq.equalsIgnoreCase(previousSeq)) {
                mapToRemove.put(key, map.get(key));
            }

            previousSeq = currentSeq;
        }

        // Nothing to remove then the line is fine
        if (mapToRemove.isEmpty()) {
            return argLine;
        }

        StringBuilder result = new StringBuilder(argLine.length());
        int fromIndex = 0;

        // We remove the repeated sequences
        for (Integer removekey : mapToRemove.keySet()) {
            result.append(argLine.substring(fromIndex, removekey.intValue()));
            // The map is sorted by position, so the removed ranges are cut out from left to right
            // without overlapping.
            fromIndex = removekey.intValue() + mapToRemove.get(removekey).length();
        }

        // We add the last part
        result.append(argLine.substring(fromIndex, argLine.length()));

        return result.toString();
    }

    /**
     * Process the text of a field; subclasses may override it. By default the text is returned
     * unchanged.
     *
     * @param argText the text to process
     * @return the processed text
     */
    protected String processTextField(String argText) {
        return argText;
    }

    /**
     * Put the escape sequences in the beginning of every splitted line.
     *
     * @param argLines the lines to process
     * @param argLastSeqs receives the last sequence found, if any
     * @return the processed lines
     */
    protected String[] propagateEscapeSequences(String[] argLines, List<String> argLastSeqs) {

        List<String> result = new ArrayList<String>();
        StringBuilder builder = new StringBuilder();
        String lastSeq = null;
        String line;

        for (String l : argLines) {
            line = l;
            // Characters before len were prepended from earlier fields and were already collected,
            // so the scan starts after them to avoid collecting them twice.
            int len = builder.length();

            if (len > 0) {
                // Prepend the special sequences found so far
                line = builder.toString() + line;
            }

            // Collect the special sequences of this line
            for (int i = len; i < line.length(); i++) {
                String seq = getStartingSpecialSequence(line, i);
                if (seq != null) {
                    builder.append(seq);
                    lastSeq = seq;
                    i += seq.length() - 1;
                }
            }

            result.add(reverseBrackets(line));
        }

        if (lastSeq != null) {
            int sz = result.size();
            // The trailing sequence is cut only when there are at least two fields; a single field
            // keeps it, yet it is still reported and appended again by transform.
            if (sz - 1 > 0) {
                String lastRes = result.get(sz - 1);
                // We remove the trailing last sequence
                if (lastRes.endsWith(lastSeq)) {
                    result.remove(sz - 1);
                    result.add(lastRes.substring(0, lastRes.length() - lastSeq.length()));
                }
            }
            argLastSeqs.add(lastSeq);
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Removes the first spaces found in the string.
     *
     * @param argString the string to process
     * @param argNumSpaces number of spaces to remove
     * @return the processed string
     */
    protected String removeFirstSpaces(String argString, int argNumSpaces) {
        StringBuilder retval = new StringBuilder(argString.length());
        int spacesToRemove = argNumSpaces;
        for (int i = 0; i < argString.length(); i++) {
            char ch = argString.charAt(i);
            boolean isSpace;
            if (spacesToRemove > 0 && (isSpace = ch == ' ')) {
                --spacesToRemove;
                continue;
            }
            retval.append(ch);
        }
        return retval.toString();
    }

    /**
     * Replace a character with its reverse bracket character.
     *
     * @param argText the line to process
     * @return the line with reversed bracket characters
     */
    protected String reverseBrackets(String argText) {
        String retval = argText;

        // Only a field that is one bracket, apart from surrounding whitespace, is mirrored;
        // brackets inside longer text are left as they are.
        if (retval != null && retval.trim().length() == 1) {
            String character = retval.trim();
            String replacement = BRACKET_CHARACTERS.get(character);
            if (replacement != null) {
                return retval.replace(character.charAt(0), replacement.charAt(0));
            }
        }

        return retval;
    }

    /**
     * Move the whitespace found between or before the special characters sequences in argLine
     * behind the sequences.
     *
     * @param argLine the line to process
     * @return the line with the special characters sequences moved.
     */
    protected String sortSpecialChars(String argLine) {
        String retval = argLine;
        SortedMap<Integer, String> map = new TreeMap<Integer, String>();
        // If possible, we get the sequences to process
        int idx = argLine.indexOf("\u001b|");
        if (idx >= 0) {
            for (int i = idx; i < argLine.length(); i++) {
                if (argLine.startsWith("\u001b|", i)) {
                    // Only the first 8 sequences
                    String seq = getSequentialStartingSpecialSequence(argLine, i, 8);
                    if (!StringUtils.isEmpty(seq)) {
                        map.put(Integer.valueOf(i), seq);
                        // We just process two elements
                        if (map.size() == 2) {
                            break;
                        }

                        i += seq.length() - 1;
                    }
                }
            }

        }

        // No sequences then we have nothing to do
        if (!map.isEmpty()) {
            if (map.size() == 2) {
                // Be careful, this code makes assuming that there are only two special sequences
                String currentSeq = null;
                int start = 0;
                int startSeq = 0;
                int endStarting = 0;
                int endEnding = 0;

                for (Integer key : map.keySet()) {
                    currentSeq = map.get(key);
                    if (start == 0) {
                        // We set it to the seq found
                        startSeq = key.intValue();
                        start = key.intValue() + currentSeq.length();
                        continue;
                    }

                    endStarting = key.intValue();
                    endEnding = key.intValue() + currentSeq.length();
                }

                String spaces = argLine.substring(start, endStarting);
                // We have only spaces in between
                if (spaces.trim().length() == 0) {
                    StringBuffer buffer = new StringBuffer(argLine.length());
                    retval = buffer.append(argLine.substring(0, start))
                            .append(argLine.substring(endStarting, endEnding)).append(spaces)
                            .append(argLine.substring(endEnding, argLine.length())).toString();
                } else if (argLine.substring(0, startSeq).trim().length() == 0) {
                    StringBuffer buffer = new StringBuffer(argLine.length());
                    spaces = argLine.substring(0, startSeq);
                    retval = buffer.append(argLine.substring(startSeq, start)).append(spaces)
                            .append(argLine.substring(start, argLine.length())).toString();
                }
            } else if (map.size() == 1) {
                for (Integer key : map.keySet()) {
                    String spaces = argLine.substring(0, key.intValue());
                    if (spaces.trim().length() == 0) {
                        StringBuffer buffer = new StringBuffer(argLine.length());
                        String currentSeq = map.get(key);
                        retval = buffer.append(currentSeq).append(spaces).append(argLine
                                        .substring(key.intValue() + currentSeq.length(), argLine.length())).toString();
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Find the padding (empty spaces) in the line and change its position, the padding in the
     * beginning would be located in the end of the line and vice-versa.
     *
     * @param argLine the line to process
     * @param argColumnTextLines the set of lines that have column text in them
     * @return the line with the swapped padding
     */
    protected String switchLinePadding(String argLine, List<ColumnText> argColumnTextLines) {
        int endStartingEscapeSequenceIndex = -1;
        int startEndingEscapeSequenceIndex = -1;
        boolean starting = true;
        int colWidth = getLineColWidth(argLine);

        String line = clearAlignedFieldMarker(argLine);

        // If the line has a col width defined then we need to sort the special characters
        if (colWidth != 0) {
            line = sortSpecialChars(line);
        }

        String specialStart;
        String specialEnd;

        for (int i = 0; i < line.length(); i++) {
            String seq = getStartingSpecialSequence(line, i);
            if (seq != null) {
                if (starting) {
                    if (endStartingEscapeSequenceIndex == -1) {
                        // Sequences before any text are summed to give the end of the leading
                        // escape block.
                        endStartingEscapeSequenceIndex = seq.length();
                    } else {
                        endStartingEscapeSequenceIndex += seq.length();
                    }
                }

                if (startEndingEscapeSequenceIndex == -1) {
                    startEndingEscapeSequenceIndex = i;
                }

                i += seq.length() - 1;
            } else {
                // With a col width, leading text before the first sequence keeps us in the
                // starting escape sequences
                if (colWidth == 0 || endStartingEscapeSequenceIndex != -1) {
                    starting = false;
                }

                // Since there is a text, the ending escape sequence is irrelevant
                startEndingEscapeSequenceIndex = -1;
            }
        }

        int start = 0;
        int end = line.length();

        if (endStartingEscapeSequenceIndex != -1) {
            start = endStartingEscapeSequenceIndex;
        }

        if (startEndingEscapeSequenceIndex != -1) {
            end = startEndingEscapeSequenceIndex;
        }

        String sub = line.substring(start, end);
        int startSpaceEndIndex = 0;

        for (int i = 0; i < sub.length(); i++) {
            char ch = sub.charAt(i);
            // Both checks are used so non-breaking spaces count as padding together with ordinary
            // whitespace.
            boolean isSpace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!isSpace) {
                startSpaceEndIndex = i;
                break;
            }
        }

        int endSpaceStartIndex = sub.length() - 1;

        for (int i = sub.length() - 1; i >= 0; i--) {
            char ch = sub.charAt(i);
            boolean isSpace = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
            if (!isSpace) {
                endSpaceStartIndex = i;
                break;
            }
        }

        StringBuilder output = new StringBuilder();

        specialStart = "";
        if (endStartingEscapeSequenceIndex != -1) {
            specialStart = line.substring(0, endStartingEscapeSequenceIndex);
        }
        specialEnd = "";
        if (startEndingEscapeSequenceIndex != -1) {
            specialEnd = line.substring(startEndingEscapeSequenceIndex);
        }

        String text = processTextField(sub.substring(startSpaceEndIndex, endSpaceStartIndex + 1));

        if (colWidth != 0) {
            // Column texts are collected in bottom-to-top order and inserted later by transform;
            // the text here is replaced by the same number of spaces, for example "abc" by three
            // spaces.
            argColumnTextLines
                    .add(new ColumnText(colWidth, text, specialStart, specialEnd));
            if (text.length() > 0) {
                text = String.format("%" + String.valueOf(endSpaceStartIndex - startSpaceEndIndex + 1) + "s", " ");
            }
        }
        String leftSpaces = "";
        // The padding after the text is read from sub, whose end may come before the end of the
        // line when a trailing escape block exists.
        if (endSpaceStartIndex != line.length() - 1) {
            leftSpaces = sub.substring(endSpaceStartIndex + 1);
        }

        String rightSpaces = "";

        if (startSpaceEndIndex > 0) {
            rightSpaces = sub.substring(0, startSpaceEndIndex);
        }

        if (colWidth == 0 && endStartingEscapeSequenceIndex != -1) {
            output.append(line.substring(0, endStartingEscapeSequenceIndex));
        }
        // Trailing padding is written first and leading padding last, which mirrors the field
        // while the text between stays as it is.
        output.append(leftSpaces);
        output.append(specialStart);
        output.append(text);
        output.append(specialEnd);
        output.append(rightSpaces);

        return output.toString();
    }

    /**
     * a class of column text entry, serving to hold data so it can be processed later after more
     * inspection, have multiple column texts in one line and insert them before printing
     *
     */
    protected static class ColumnText {

        private int _rtlLocation;
        private String _text;
        private String _specialStart;
        private String _specialEnd;

        public ColumnText(int argColWidth, String argText, String argSpecialStart,
                String argSpecialEnd) {
            this._rtlLocation = argColWidth;
            this._text = argText;
            this._specialStart = argSpecialStart;
            this._specialEnd = argSpecialEnd;
        }

        public int getRightToLeftLocation() {
            return _rtlLocation;
        }

        public String getSpecialEnd() {
            return _specialEnd;
        }

        public String getSpecialStart() {
            return _specialStart;
        }

        public String getText() {
            return _text;
        }
    }

}
