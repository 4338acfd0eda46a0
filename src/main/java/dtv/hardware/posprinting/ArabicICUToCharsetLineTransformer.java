package dtv.hardware.posprinting;

import com.ibm.icu.charset.CharsetEncoderICU;
import com.ibm.icu.charset.CharsetICU;
import com.ibm.icu.charset.CharsetProviderICU;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import dtv.util.ArabicCharUtils;
import dtv.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An extension of the ArabicLineTransformer which uses custom encoders to convert to an approapriate
 * code page.
 * 
 * 
 */
public class ArabicICUToCharsetLineTransformer
    extends ArabicLineTransformer {

    private static final Logger LOG = LogManager.getLogger(ArabicICUToCharsetLineTransformer.class);

    private String converterOutputCharset_ = "";
    private String converterCharset_ = "";
    private String converterClassPath_ = "";
    private boolean converterUseFallback_ = false;
    private boolean manageSignPlacement_ = false;
    private String charsetList_ = "";
    private boolean initialized_;
    private ArabicShaping arabicShaping_;
    protected List<CharsetEncoder> encoders_ = new ArrayList<>();
    protected CharsetEncoderICU customEncoder_;

    /**
     * Default constructor which creates a new ArabicShaping object.
     */
    public ArabicICUToCharsetLineTransformer() {
        arabicShaping_ = new ArabicShaping(ArabicShaping.TEXT_DIRECTION_VISUAL_LTR | ArabicShaping.LETTERS_SHAPE);
    }

    /**
     * The list of code page chanracter encodings to be tried. The code page where a character is
     * found first will be used to transform the current character. If no code page is found, the
     * ConverterCharset (if any) is tried and the fallback is applied.
     * 
     * @return the list of code page chanracter encodings to be tried.
     */
    public String getCharsetList() {
        return charsetList_;
    }

    /**
     * The character set used for conversion of characters which are not handled by the previous
     * transformation stages.
     * 
     * @return the character set used for conversion of characters which are not handled by the
     *         previous transformation stages.
     */
    public String getConverterCharset() {
        return converterCharset_;
    }

    /**
     * The class path where converter class is located.
     * 
     * @return the class path where converter class is located.
     */
    public String getConverterClassPath() {
        return converterClassPath_;
    }

    /**
     * The final output character set to be used for converted characters.
     * 
     * @return the final output character set to be used for converted characters.
     */
    public String getConverterOutputCharset() {
        return converterOutputCharset_;
    }

    /**
     * If true, fallback transformations are allowed in the converter.
     * 
     * @return flag indicating if fallback transformations are allowed in the converter.
     */
    public boolean getConverterUseFallback() {
        return converterUseFallback_;
    }

    /**
     * If true, the operations to determine the location of signs(+/-) is turned on.
     * 
     * @return flag indicating if the sign placement mechanism is turned on.
     */
    public boolean getManageSignPlacement() {
        return manageSignPlacement_;
    }

    /**
     * The list of code page character encodings to be tried. The code page where a character is
     * found first will be used to transform the current character. If no code page is found, the
     * ConverterCharset (if any) is tried and the fallback is applied.
     * 
     * @param argCharsetList the list of code page chanracter encodings to be tried.
     */
    public void setCharsetList(String argCharsetList) {
        charsetList_ = argCharsetList;
    }

    /**
     * The character set used for conversion of characters which are not handled by the previous
     * transformation stages.
     * 
     * @param argConverterCharset the character set used for conversion of characters which are not
     *        handled by the previous transformation stages.
     */
    public void setConverterCharset(String argConverterCharset) {
        converterCharset_ = argConverterCharset;
    }

    /**
     * The class path where converter class is located.
     * 
     * @param argConverterClassPath the class path where converter class is located.
     */
    public void setConverterClassPath(String argConverterClassPath) {
        converterClassPath_ = argConverterClassPath;
    }

    /**
     * The final output character set to be used for converted characters.
     * 
     * @param argOutputCharset the final output character set to be used for converted characters.
     */
    public void setConverterOutputCharset(String argOutputCharset) {
        converterOutputCharset_ = argOutputCharset;
    }

    /**
     * If true, fallback transformations are allowed in the converter.
     * 
     * @param argConverterUseFallback flag indicating if fallback transformations are allowed in the
     *        converter.
     */
    public void setConverterUseFallback(boolean argConverterUseFallback) {
        converterUseFallback_ = argConverterUseFallback;
    }

    /**
     * If true, the operations to determine the location of signs(+/-) is turned on.
     * 
     * @param argManageSignPlacement flag indicating if the sign placement mechanism is turned on.
     */
    public void setManageSignPlacement(boolean argManageSignPlacement) {
        manageSignPlacement_ = argManageSignPlacement;
    }

    /**
     * Attempts to convert the character to a value which can be expressed for the custom font
     * successfully using the list of code pages specified. If it can be handled by the list, it will
     * be added immediately. If it cannot be handled by a code page in the list, the argument
     * converterCharset variable is used. The fallback option is also applied.
     * 
     * @param argText incoming line of text to be tested and substituted
     * @return the line of text with substituted characters.
     */
    protected String convertText(String argText) {
        String retval = argText;
        if (!initialized_) {
            initializeConvert();
            initialized_ = true;
        }
        StringBuilder sb = new StringBuilder(retval.length());
        for (int kk = 0; kk < retval.length(); kk++) {
            char cr = retval.charAt(kk);
            if (!processCharForConvert(argText, cr, sb)) {
                boolean hasCommonEnconding = false;
                for (CharsetEncoder encoder : encoders_) {
                    if (encoder.canEncode(cr)) {
                        sb.append(cr);
                        hasCommonEnconding = true;
                        break;
                    }
                }
                if (!hasCommonEnconding) {
                    if (customEncoder_ != null && customEncoder_.canEncode(cr)) {
                        CharBuffer cb = CharBuffer.allocate(1);
                        cb.put(cr);
                        cb.position(0);
                        try {
                            ByteBuffer bf = customEncoder_.encode(cb);
                            try {
                                //Check for custom mapping to null character
                                if (bf.get(0) == 0) {
                                    logDebugText("Mapped to null char:  ", String.valueOf(cr));
                                } else {
                                    String convertedCharacter = new String(bf.array(),
                                            bf.arrayOffset() + bf.position(), bf.remaining(),
                                            getConverterOutputCharset());
                                    sb.append(convertedCharacter);
                                    if (LOG.isDebugEnabled()) {
                                        logDebugText("Custom encoder input:  ", String.valueOf(cr));
                                        logDebugText("Custom encoder output: ", convertedCharacter);
                                    }
                                }
                            } catch (UnsupportedEncodingException ex) {
                                LOG.error("CAUGHT EXCEPTION", ex);
                                sb.append(cr);
                            }
                        } catch (CharacterCodingException ex) {
                            LOG.error("CAUGHT EXCEPTION", ex);
                            sb.append(cr);
                        }
                    } else {
                        sb.append(cr);
                        if (LOG.isDebugEnabled()) {
                            logDebugText("No encoding for:  ", String.valueOf(cr));
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Initializes the CharsetEncoderICU based on input parameters. It's only called once per model
     * instance.
     * 
     */
    protected void initializeConvert() {
        LOG.debug("Charset List =  " + charsetList_);
        if (!StringUtils.isEmpty(charsetList_)) {
            String[] split = StringUtils.split(charsetList_, ',');
            for (String charset : split) {
                try {

                    CharsetEncoder encoder = Charset.forName(charset).newEncoder();
                    encoders_.add(encoder);
                } catch (Throwable t) {
                    LOG.error("CAUGHT EXCEPTION", t);
                }
            }
        }
        if (!StringUtils.isEmpty(getConverterCharset())
            && !StringUtils.isEmpty(getConverterClassPath())) {
            CharsetProviderICU p = new CharsetProviderICU();
            Charset c = p.charsetForName(getConverterCharset(), getConverterClassPath());
            if (c instanceof CharsetICU) {
                CharsetICU ci = (CharsetICU) c;
                customEncoder_ = (CharsetEncoderICU) ci.newEncoder();
                if (getConverterUseFallback()) {
                    customEncoder_.setFallbackUsed(true);
                }
            }
        }
    }

    /**
     * Displays the Unicode of the characters in the String to facilitate debugging and mapping of
     * character maps.
     * 
     * @param argMessage description of output
     * @param argText incoming line of text used to display unicode values
     */
    protected void logDebugText(String argMessage, String argText) {
        //Print hex value of unicode characters to determine where unicode mappings
        //were not performed correctly.
        if (LOG.isDebugEnabled()) {
            LOG.debug(argMessage + ":---------" + argText);
            StringBuilder sb = new StringBuilder();
            for (int kk = 0; kk < argText.length(); kk++) {
                sb.append("\\u"
                    + Integer.toHexString(argText.charAt(kk) | 0x10000).substring(1) + " ");
            }
            LOG.debug(sb.toString());
        }
    }

    /**
     * Handles bracket reversal for text lines that contain Arabic characters.
     * 
     * @param argText incoming line of text used to determine if the argument is arabic or not
     * @param argChar current character being processed
     * @param argStringBuilder StringBuilder that is used to build the transformed output line of
     *        text.
     */
    protected boolean processCharForConvert(String argText, char argChar, StringBuilder argStringBuilder) {
        if (BRACKET_CHARACTERS.containsKey(String.valueOf(argChar))) {
            LOG.debug("Bracket detected");
            if (argText.trim().length() == 1 || ArabicCharUtils.isArabic(argText)) {
                LOG.debug("Bracket reversed");
                argStringBuilder.append(BRACKET_CHARACTERS.get(String.valueOf(argChar)));
                return true;
            }
        }
        return false;
    }

    /**
     * Controls the flow of the transformations for the unicode for one line.
     * 
     * @param argText incoming line of text to be transformed
     * @return the converted line of text
     */

    @Override
    protected String processTextField(String argText) {
        String specialStart = null;
        String processingText = argText;
        int idx = argText.indexOf("\u001b|");
        if (idx > -1) {
            specialStart = getSequentialStartingSpecialSequence(argText, idx, 8);
            specialStart = argText.substring(0, idx + specialStart.length());
            if (!StringUtils.isEmpty(specialStart)) {
                processingText = processingText.substring(specialStart.length());
            }
        }
        logDebugText("INITIAL:---------", argText);
        if (ArabicCharUtils.isArabic(argText)) {
            logDebugText("PROCESSING:---------", processingText);

            processingText = reverseText(processingText);
            logDebugText("REVERSED:---------", processingText);
            processingText = shapeText(processingText);
            logDebugText("SHAPED:---------", processingText);
        }
        processingText = convertText(processingText);
        if (!StringUtils.isEmpty(specialStart)) {
            processingText = specialStart + processingText;
        }
        logDebugText("FINAL:---------", processingText);
        return processingText;
    }

    /**
     * Returns the text unchanged.
     * 
     * @param argText current line being processed to reverse brackets for
     * @return the line of text as given
     */
    @Override
    protected String reverseBrackets(String argText) {
        // Brackets are reversed in final step.
        return argText;
    }

    /**
     * Reverses the text in argText.
     * 
     * @param argText incoming line of text to be transformed/reversed
     * @return the reversed line of text.
     */
    protected String reverseText(String argText) {
        String evaluationString = argText;
        char signChar = '\u0000';
        char endChar = '\u0000';
        // When sign placement is managed, a leading dash or trailing punctuation on an
        // arabic number is held aside, the rest is reordered, and the held characters
        // are put back at the front and end of the result.
        if (getManageSignPlacement()) {
            signChar = argText.charAt(0);
            endChar = argText.charAt(argText.length() - 1);
            int type = Character.getType(signChar);
            int endtype = Character.getType(endChar);
            if (type == Character.DASH_PUNCTUATION
                && ArabicCharUtils.isArabicNumber(evaluationString)) {
                evaluationString = evaluationString.substring(1);
            } else {
                signChar = '\u0000';
            }
            if (endtype == Character.OTHER_PUNCTUATION
                && ArabicCharUtils.isArabicNumber(evaluationString)) {
                evaluationString = evaluationString.substring(0,
                    evaluationString.length() - 1);
            } else {
                endChar = '\u0000';
            }
        }
        final Bidi bidi = new Bidi();
        bidi.setReorderingMode(5);
        bidi.setPara(evaluationString, Bidi.LEVEL_DEFAULT_RTL, null);
        String bidiString = bidi.writeReordered(0);
        return (signChar == '\u0000' ? "" : String.valueOf(signChar))
            + bidiString
            + (endChar == '\u0000' ? "" : String.valueOf(endChar));
    }

    /**
     * Shapes text in the argText. This ensures that Arabic characters are maintained but shaped so
     * they will be combined with other characters correctly.
     * 
     * @param argText incoming line of text to be transformed
     * @return the shaped line of text.
     */
    protected String shapeText(String argText) {
        String retval = argText;
        try {
            retval = arabicShaping_.shape(retval);
        } catch (ArabicShapingException ex) {
            LOG.error("CAUGHT EXCEPTION", ex);
            retval = argText;
        }
        return retval;
    }
}
