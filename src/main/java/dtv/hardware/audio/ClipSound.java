/*
 * Plays a preloaded Clip from its first frame and blocks the caller until the clip stops. A line
 * listener added in the constructor notifies a shared lock on each STOP event, which wakes the
 * waiting play call; with a null clip, play and close do nothing.
 */
package dtv.hardware.audio;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plays sound with a {@link Clip}.  Each instance of this class corresponds to a clip 
 * that in the sound system that can used to emit sound.
 * 
 *
 */
public class ClipSound implements ISound, AutoCloseable {
    private static final Logger logger_ = LogManager.getLogger(ClipSound.class);
    private final Object _lock = new Object();
    private final Clip _clip;

    ClipSound(Clip argClip) {
        if (argClip != null) {
            argClip.addLineListener((argEvent) -> {
                if (argEvent.getType() == LineEvent.Type.STOP) {
                    synchronized (_lock) {
                        _lock.notify();
                    }
                }
            });
        }
        _clip = argClip;
    }

    @Override
    public void close() throws Exception {
        if (_clip != null) {
            _clip.close();
        }
    }

    @Override
    public synchronized void play() {
        if (_clip != null) {
            try {
                // The lock is held from start until wait releases it, so the listener's notify
                // cannot run before the wait begins.
                synchronized (_lock) {
                    // Rewinding lets a cached instance replay from the beginning.
                    _clip.setFramePosition(0);
                    _clip.start();
                    try {
                        _lock.wait();
                    } catch (InterruptedException ex) {
                        logger_.error("CAUGHT EXCEPTION", ex);
                    }
                }
            } catch (Throwable t) {
                logger_.error("problem playing audio clip", t);
            }
        }
    }

}
