/*
 * Keeps a cash drawer's open or closed flag in memory, plays an optional sound on opening, and
 * sends a CashDrawerStatusEvent to every registered listener. open() checks a Swing ButtonModel
 * given through setLockedModel; while that model is selected, the flag stays as it was and no
 * OPENED event goes out. setLockedModel has to be called before open(), which reads the model with
 * no null check. The flag is read and written under the object's lock. Listeners run on the
 * calling thread.
 */
package dtv.hardware.service.cashdrawer;

import dtv.hardware.audio.AudioMgr;
import dtv.hardware.audio.ISound;
import dtv.hardware.audio.Sound;
import dtv.hardware.types.CashdrawerStatusUpdateType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class CashDrawerModel {
    
    private static final Logger logger_ = 
            LogManager.getLogger(CashDrawerModel.class);
    private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

    private final ISound openSound_;
    private final List<CashDrawerListener> listeners_ = 
            new ArrayList<CashDrawerListener>();
    private boolean opened_ = false;
    private ButtonModel lockedModel_ = null;

    CashDrawerModel(String argOpenSound){
        // A null sound name leaves openSound_ null, and opening is then silent.
        openSound_ = (argOpenSound != null) ? Sound.create(argOpenSound) :
                null;
    }

    void addActionListener(CashDrawerListener aListener){
        listeners_.add(aListener);
    }

    void close(){
        // Sends CLOSED even when the drawer was already closed, so listeners can get repeated
        // events.
        setOpened(false);
        CashDrawerStatusEvent event = new CashDrawerStatusEvent
                (this, CashdrawerStatusUpdateType.CLOSED);
        notifyListeners(event);
    }

    synchronized boolean isOpened(){
        return opened_;
    }

    void open(){
        // The sound depends only on the previous state and is checked before the lock. A locked,
        // closed drawer still sounds, and a second open() on an open drawer is silent but sends
        // OPENED again.
        if (!isOpened()){
            playOpenSound();
        }
        if (!lockedModel_.isSelected()){
            setOpened(true);
            CashDrawerStatusEvent event = new  CashDrawerStatusEvent
                    (this, CashdrawerStatusUpdateType.OPENED);
            notifyListeners(event);
        }
    }

    /**
     * @param lockedModel the lockedModel to set
     */
    void setLockedModel(ButtonModel lockedModel){
        lockedModel_ = lockedModel;
    }

    private void notifyListeners(CashDrawerStatusEvent event){
        for(CashDrawerListener l : listeners_){
            l.drawerStateChanged(event);
        }
    }

    private void playOpenSound(){
        if (openSound_ != null){
            AudioMgr.play(openSound_);
        }
    }

    private synchronized void setOpened(boolean newValue){
        if (isDebugEnabled_){
            logger_.debug("setting opened=" + newValue);
        }
        opened_ = newValue;
    }
    
}
