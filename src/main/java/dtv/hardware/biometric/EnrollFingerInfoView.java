/*
 * Shows one row per enrollment scan, pairing a numbered caption with a status label, and moves a
 * prompt down the rows as the biometric device reports captured images. The constructor registers
 * the listener for biometric events and builds the labels and the layout. init resets every status
 * to not completed and shows the rows only while the device is in enrollment mode. It then puts
 * the place-finger prompt on the first row. The listener and init share scanIndex_, which points
 * at the row waiting for the next capture.
 */
package dtv.hardware.biometric;

import dtv.hardware.types.DtvHardwareEventType;
import dtv.i18n.IFormattable;
import dtv.i18n.LocaleManager;
import dtv.pos.iframework.IModeController;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.event.IXstEventListener;
import dtv.pos.ui.component.PosLabel;
import dtv.ui.layout.TableLayout;
import dtv.ui.layout.TableLayoutConstraints;

import javax.inject.Inject;
import javax.inject.Provider;

public class EnrollFingerInfoView extends AbstractFingerView {

    /** @see java.io.Serializable */
    private static final long serialVersionUID = 1L;
    
    
    private final TableLayout layout_;
    private final IFormattable placeFingerText = FF.getTranslatable("_employeeFingerprintScanPlaceFinger");
    private final IFormattable completedText = FF.getTranslatable("_employeeFingerprintScanCompleted");
    private final IFormattable notCompletedText = FF.getTranslatable("_employeeFingerprintScanNotCompleted");
    
    @Inject
    private Provider<IModeController>  _modeProvider;
    @Inject
    private LocaleManager _localeManager;
    
    PosLabel[] scans_ = new PosLabel[SCAN_COUNT];
    PosLabel[] scansText_ = new PosLabel[SCAN_COUNT];
    
    public EnrollFingerInfoView() {
        
        IModeController modeCtrlr = _modeProvider.get();
        modeCtrlr.getEventRouter().addListener(bioListener, DtvHardwareEventType.BIO_EVENT);

        // Two columns (caption and status) by SCAN_COUNT rows, with every row given the same value
        // by setRowLayout.
        layout_ = new TableLayout(2, SCAN_COUNT);
        layout_.setVerticalStretch(false);
        layout_.setColumn(new double[]{-2.0, -2.0});
        layout_.setRow(setRowLayout());

        setLayout(layout_);
        
        for (int i = 0; i < scans_.length; i++) {
            scansText_[i] = CF.createPrettyLabel();
            scans_[i] = CF.createPrettyLabel();

            // Captions are numbered from one, so row index 0 reads as scan 1.
            IFormattable formattedText = FF.getTranslatable("_employeeFingerprintScan",
                    new IFormattable[]{FF.getLiteral(i + 1)});
            scansText_[i].setText(_localeManager.getRegisteredString(formattedText));
        }

    }
    
    @Override
    protected void init() {
        
        for (int i = 0; i < scans_.length; i++) {
            
            scans_[i].setText(_localeManager.getRegisteredString(notCompletedText));
            scans_[i].setVisible(getBioDevice().isInEnrollmentMode());
            scansText_[i].setVisible(getBioDevice().isInEnrollmentMode());

            add(scansText_[i], new TableLayoutConstraints(0, i, 1, 1, 
                    0, 2));
            
            add(scans_[i], new TableLayoutConstraints(1, i, 1, 1, 
                    0, 2));
        }
        // Replaces the not-completed text just set on row 0, so the first scan starts as the
        // active prompt; resetting scanIndex_ keeps the listener in step with the rows.
        scans_[0].setText(_localeManager.getRegisteredString(placeFingerText));
        scanIndex_ = 0;
    }
    
    private double[] setRowLayout() {
        
        double[] rowLayout = new double[SCAN_COUNT];
        for (int i = 0; i < rowLayout.length; i++) {
            rowLayout[i] = -1.0;
        }
        return rowLayout;
    }
    
    private final IXstEventListener bioListener = new IXstEventListener() {

        @Override
        public void handleXstEvent(IXstEvent argEvent) {
            if (argEvent instanceof IDtvBiometricEvent) {
                IDtvBiometricEvent event = (IDtvBiometricEvent) argEvent;
                BioEventState state = event.getState();

                if (BioEventState.IMAGE_CAPTURED.equals(state)) {

                    // Marks the current row done and moves scanIndex_ on; with SCAN_COUNT 3, the
                    // first capture marks row 0 completed and prompts row 1, and the third leaves
                    // scanIndex_ at 3, so no row is prompted.
                    scans_[scanIndex_++].setText(_localeManager.getRegisteredString(completedText));

                    if (scanIndex_ < SCAN_COUNT) {
                        scans_[scanIndex_].setText(_localeManager.getRegisteredString(placeFingerText));
                    }
                }
               
            } else {
                logger_.warn("unexpected event [" + argEvent + "]");
            }
        }
    };
}
