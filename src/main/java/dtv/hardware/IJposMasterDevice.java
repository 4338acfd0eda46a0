package dtv.hardware;

/**
 * A <code>IJposMasterDevice</code> tries to do all of its jpos work in one worker thread: the
 * master thread. In some cases, this is to workaround bugs in third party devices (Cordant/JPOS,
 * Star/JPOS, etc.), but that is not necessary or desirable in all cases. For example, where
 * a device is simple (e.g., the DataControlDevice), a finely threaded approach is preferable.
 * <p>
 * Every one of these attached to the <code>HardwareMgr</code> must have a unique master device name. The device
 * will be started in its own dedicated thread in the order of startupPriority within a master device. The device will
 * report any errors as 'global' if any attached device is configured as non-optional; otherwise the errors will be
 * reported only to the dialog rather than appearing on a cash register instance.
 *
 * If a JposDevice has IJposMasterDevice set as the parent device in the hardware config, then
 * all jpos calls made by that JposDevice will share the same thread and block (i.e. interfere) 
 * with one another.
 *
 * @see AbstractDtvJposDevice
 */
public interface IJposMasterDevice extends IDtvJposDevice, IStartableDevice {

  // marker interface
}
