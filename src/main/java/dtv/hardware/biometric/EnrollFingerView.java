/*
 * Shows the fingerprint enrollment screen: a progress message row, an instruction row, and a row
 * of SCAN_COUNT image tiles that fill in as the biometric device reports progress. The constructor
 * registers the biometric event listener and builds the labels and the three-row layout. setModel
 * reads the selected finger and the enrolled counts from the form's edit model, then calls init,
 * which rebuilds the progress text, resets the tiles and clears the success state. The listener
 * and init share scanIndex_, the tile for the current scan, plus isEnrollmentSuccessful_ and
 * successFingerText, which the listener sets and the next init reads.
 */
package dtv.hardware.biometric;

import dtv.hardware.types.DtvHardwareEventType;
import dtv.i18n.IFormattable;
import dtv.i18n.LocaleManager;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventListener;
import dtv.pos.iframework.ui.model.IFormModel;
import dtv.pos.ui.component.PosLabel;
import dtv.ui.layout.TableLayout;
import dtv.ui.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

public class EnrollFingerView extends AbstractFingerView {

    /** @see java.io.Serializable */
    private static final long serialVersionUID = 1L;

    /**
     * Because this is null, setting it as the icon clears a tile's picture when init resets the
     * tiles.
     */
    final ImageIcon blankIcon_ = null;
    final ImageIcon waitingIcon_ = UIRM.getImageIcon("_imageEnrollFingerWaiting");
    final ImageIcon inProgressIcon_ = UIRM.getImageIcon("_imageEnrollFingerInProcess");
    final ImageIcon successIcon_ = UIRM.getImageIcon("_imageEnrollFingerSuccess");
    
    
    @Inject
    private Provider<IModeController>  _modeProvider;
    @Inject
    private LocaleManager _localeManager;    
    
    private final TableLayout layout_;
    private final PosLabel instructionLabel_ = CF.createWrappingLabel();
    private final PosLabel progressStepsLabel_ = CF.createWrappingLabel();
    

    private final IFormattable progressStepPreText = FF.getTranslatable("_employeeFingerprintScanPreInstructions");
    private final IFormattable progressStepMaxText = FF.getTranslatable("_employeeFingerprintScanMaxInstructions");
    
    /**
     * Built once with SCAN_COUNT as its argument, so the instruction text always carries the
     * number of scan tiles.
     */
    private final IFormattable formattedText = FF.getTranslatable("_fingerEnrollPlaceFinger",
            new IFormattable[]{FF.getLiteral(SCAN_COUNT)});

    
    private final PosLabel[] scans_ = new PosLabel[SCAN_COUNT];
    private boolean isEnrollmentSuccessful_ = false;
    private boolean isMaximumFingersEnrolled_ = false;

   
    
    /**
     * setModel replaces this with the model's selectedFingerText; the default only applies before
     * any model is set.
     */
    private String fingerText = "Finger"; 
    private String successFingerText = "";
        
        
    public EnrollFingerView() {

      
        IModeController modeCtrlr = _modeProvider.get();
        modeCtrlr.getEventRouter().addListener(bioListener, DtvHardwareEventType.BIO_EVENT);
        
        // SCAN_COUNT columns by three rows: progress text in row 0, instructions in row 1, and one
        // scan tile per column in row 2.
        layout_  = new TableLayout(SCAN_COUNT, 3);
        layout_.setVerticalStretch(true);
        layout_.setColumn(setColumnLayout());
        layout_.setRow(new double[] {-1.0, -1.0, -1.0});

        setLayout(layout_);
       
        instructionLabel_.setFont(UIRM.getFont("_fontInstructionLarge"));
        progressStepsLabel_.setFont(UIRM.getFont("_fontInstructionLarge"));
        progressStepsLabel_.setForeground(Color.RED);

        instructionLabel_.setText(_localeManager.getRegisteredString(formattedText));
        instructionLabel_.setPreferredSize(UIRM.getDimension("_sizePrefEnrollFinger"));
        
        Border imageBorder = BorderFactory.createRaisedBevelBorder();

        for (int i = 0; i < scans_.length; i++) {
            scans_[i] = new PosLabel();
            scans_[i].setPreferredSize(new Dimension(100,100));
            scans_[i].setBorder(imageBorder);
        }
        
    }

    @Override
    public void setModel(IFormModel model) {
       
          fingerText = (String) model.getEditModel().getValue("selectedFingerText");
          
          Integer maxCount = (Integer) model.getEditModel().getValue("maximumEnrolledFingerCount");
          Integer curCount = (Integer) model.getEditModel().getValue("currentEnrolledFingerCount");
           
          // True when the enrolled count has reached the maximum, for example 10 of 10; this makes
          // the progress text the maximum message whatever the other state is.
          isMaximumFingersEnrolled_ = (maxCount.equals(curCount));
          // init runs on every model change and re-adds the same labels; Swing moves a component
          // already in this container rather than adding it twice.
          init();
    }
    
    @Override
    protected void init() {
 
        // Must run before the flags below are reset, so a success recorded by the listener still
        // shows in the message built here.
        setProgressStepText(getProgressMessageText());
        
        instructionLabel_.setVisible(getBioDevice().isInEnrollmentMode());
        add(instructionLabel_, new TableLayoutConstraints(0, 1, 
                SCAN_COUNT, 1, 1, 0));

        for (int i = 0; i < scans_.length; i++) {

            scans_[i].setIcon(blankIcon_);
            scans_[i].setVisible(getBioDevice().isInEnrollmentMode());

            add(scans_[i], new TableLayoutConstraints(i, 2, 1, 1, 1, 0));

        }
        
        scanIndex_ = 0;
        isEnrollmentSuccessful_ = false;
        successFingerText = "";
    }
    
    private IFormattable getProgressMessageText() {

        
        IFormattable messageText = progressStepPreText;
        IFormattable progressStepText = 
                FF.getTranslatable("_employeeFingerprintScanInstructions", new IFormattable[]{FF.getLiteral(fingerText)});
        
        IFormattable progressStepSuccessText = 
                FF.getTranslatable("_employeeFingerprintScanInstructionsSuccess", new IFormattable[]{FF.getLiteral(successFingerText)});

        
        // Later checks override earlier ones, so the priority is maximum reached, then success,
        // then enrollment mode, then the pre-instruction text; for example, a device in enrollment
        // mode after a successful enrollment shows the success text naming successFingerText.
        if (getBioDevice().isInEnrollmentMode()) {
            messageText = progressStepText;
        }
        
        if (isEnrollmentSuccessful_) {
            messageText = progressStepSuccessText;
        }
        
        if (isMaximumFingersEnrolled_) {
            
            messageText = progressStepMaxText;
        }
        
        return messageText;

    }
    
    private double[] setColumnLayout() {
        
        double[] columnLayout = new double[SCAN_COUNT];
        for (int i = 0; i < columnLayout.length; i++) {
            columnLayout[i] = -1.0;
        }
        return columnLayout;
    }
    
    private void setProgressStepText(IFormattable argTextFormattable) {
       
        progressStepsLabel_.setText(_localeManager.getRegisteredString(argTextFormattable));
        progressStepsLabel_.setPreferredSize(UIRM.getDimension("_sizePrefEnrollFinger"));
        add(progressStepsLabel_, new TableLayoutConstraints(0, 0,
                SCAN_COUNT, 1, 1, 0));
    }

    private final IXstEventListener bioListener = new IXstEventListener() {

        @Override
        public void handleXstEvent(IXstEvent argEvent) {
            if (argEvent instanceof IDtvBiometricEvent) {
                IDtvBiometricEvent event = (IDtvBiometricEvent) argEvent;
                BioEventState state = event.getState();

                // WAITING and IN_PROGRESS only change the current tile's icon; scanIndex_ advances
                // only on IMAGE_CAPTURED.
                if (BioEventState.WAITING.equals(state)) {
                    scans_[scanIndex_].setIcon(waitingIcon_);
                }else if (BioEventState.IN_PROGRESS.equals(state)) {
                    scans_[scanIndex_].setIcon(inProgressIcon_);
                } else if (BioEventState.ENROLLMENT_SUCCESS.equals(state)) {
                    // Copies the finger name now, so the success text keeps it even after setModel
                    // replaces fingerText; the label itself only changes on the next init.
                    isEnrollmentSuccessful_ = true;
                    successFingerText = fingerText;
                } else if (BioEventState.IMAGE_CAPTURED.equals(state)) {

                    Icon icon;
                    // Scales the captured image to the tile's current width and height; when there
                    // is no image, the fixed success icon marks the scan as done.
                    if (event.getImage() != null) {
                        icon = new ImageIcon(event.getImage().getScaledInstance(scans_[scanIndex_].getWidth(),
                                scans_[scanIndex_].getHeight(), Image.SCALE_DEFAULT));
                    } else {
                        icon = successIcon_;
                    }

                    scans_[scanIndex_++].setIcon(icon);
                }
               
            } else {
                logger_.warn("unexpected event [" + argEvent + "]");
            }
        }
    };
}
