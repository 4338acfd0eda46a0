/*
 * Keeps JavaPOS configuration entries in a HashMap keyed by logical name and notifies registered
 * listeners when entries are added, modified or removed. Every entry stored through load,
 * addJposEntry or modifyJposEntry first passes through lookUpOverrides, which asks
 * HardwareConfigMgr for a replacement entry and keeps the given one if that lookup throws. load
 * refills the map from the JposRegPopulator given to the constructor, and save and saveToFile
 * write the current entries back through that same populator. Listener callbacks run synchronously
 * on the calling thread, over a copy of the listener list.
 */
package dtv.hardware.service;

import dtv.hardware.config.HardwareConfigMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.JposEntryRegistryEvent;
import jpos.config.JposEntryRegistryListener;
import jpos.config.JposRegPopulator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JavaPOS simple entry registry implementation. It stores JavaPOS configuration info in a map keyed by logical name.
 * It also keeps track of the listeners registered to it.
 * 
 */
public class DtvEntryRegistry
    implements JposEntryRegistry {
    private static final Logger logger_ = LogManager.getLogger(DtvEntryRegistry.class);
    /**
     * Read once when the class is initialized, so a log level changed later does not switch these
     * debug messages on or off.
     */
    private static final boolean isDebugEnabled_ = logger_.isDebugEnabled();

    /**
     * jpos entries by logical name
     */
    private final Map<String, JposEntry> jposEntries_ = new HashMap<>();

    /**
     * list of listeners of this registry
     */
    private final List<JposEntryRegistryListener> listeners_ =
        new ArrayList<JposEntryRegistryListener>();

    /**
     * jpos entry populator
     */
    private JposRegPopulator regPopulator_ = null;

    /**
     * true if this registry has been loaded
     */
    private boolean loaded_ = false;

    /**
     * Constructor.
     * 
     * @param populator
     *            jpos entry populator
     */
    public DtvEntryRegistry(JposRegPopulator populator) {
        regPopulator_ = populator;
    }

    @Override
    public void addJposEntry(JposEntry argEntry) {
        // The map key comes from getLogicalName() here, whereas load keys entries by their
        // logicalName property.
        addJposEntry(argEntry.getLogicalName(), argEntry);
    }

    @Override
    public void addJposEntry(String argLogicalName, JposEntry argEntry) {
        // put replaces any entry already under this name, yet listeners still receive an added
        // event, not a modified one.
        jposEntries_.put(argLogicalName, lookUpOverrides(argLogicalName, argEntry));

        if (isDebugEnabled_) {
            logger_.debug("Added argEntry.argLogicalName = " + argLogicalName);
        }
        fireJposEntryRegistryEventAdded(new JposEntryRegistryEvent(this, argEntry));
    }

    @Override
    public void addJposEntryRegistryListener(JposEntryRegistryListener l) {
        // No duplicate check: a listener added twice is notified twice per event and must be
        // removed twice.
        listeners_.add(l);
    }

    @Override
    public Enumeration<JposEntry> getEntries() {
        // Copies the values first, so the returned enumeration is a snapshot unaffected by later
        // additions or removals.
        List<JposEntry> list = new ArrayList<>(jposEntries_.values());
        return Collections.enumeration(list);
    }

    @Override
    public JposEntry getJposEntry(String argLogicalName) {
        return jposEntries_.get(argLogicalName);
    }

    /**
     * Gets the jpos entry populator.
     * 
     * @return the jpos entry populator
     */
    public JposRegPopulator getRegPopulator() {
        return regPopulator_;
    }

    /**
     * Gets the size of this registry.
     * 
     * @return number of entries in this registry
     */
    public int getSize() {
        return jposEntries_.size();
    }

    /**
     * Checks if this registry contains an entry with the specified logical name.
     * 
     * @param argLogicalName
     *            logical name
     * @return <code>true</code> if this registry contains an entry with the specified logical name
     */
    public boolean hasJposEntry(String argLogicalName) {
        return jposEntries_.containsKey(argLogicalName);
    }

    /**
     * Checks if this registry has been loaded.
     * 
     * @return <code>true</code> if this registry has been loaded
     */
    public boolean isLoaded() {
        return loaded_;
    }

    @Override
    public void load() {
        // The populator reloads before the map is cleared, so if load() throws, the registry keeps
        // its previous entries.
        getRegPopulator().load();
        jposEntries_.clear();

        Enumeration<?> entries = getRegPopulator().getEntries();
        while (entries.hasMoreElements()) {
            // Each entry is handled in its own try, so an entry that fails the cast or lookup is
            // logged and skipped while the rest still load.
            try {
                JposEntry jposEntry = (JposEntry) entries.nextElement();
                String logicalName = (String) jposEntry.getPropertyValue("logicalName");
                jposEntry = lookUpOverrides(logicalName, jposEntry);
                jposEntries_.put(logicalName, jposEntry);
            } catch (Exception ex) {
                logger_.error("CAUGHT EXCEPTION", ex);
            }
        }

        // Set even when some entries were skipped; it records only that a load pass completed. No
        // listener events are fired for loaded entries.
        loaded_ = true;
    }

    @Override
    public void modifyJposEntry(String argLogicalName, JposEntry newEntry) {
        // No existence check: modifying an unknown name adds it, and a modified event is fired
        // either way.
        jposEntries_.put(argLogicalName, lookUpOverrides(argLogicalName, newEntry));

        if (isDebugEnabled_) {
            logger_.debug("Modified entry.logicalName = " + argLogicalName);
        }
        fireJposEntryRegistryEventModified(new JposEntryRegistryEvent(this, newEntry));
    }

    @Override
    public void removeJposEntry(JposEntry entry) {
        // Matches by the stored entries' logicalName property rather than by map key, so an entry
        // stored under a different key is still found.
        Enumeration<?> entries =
            Collections.enumeration(jposEntries_.entrySet());

        Object logicalNameToRemove = entry.getPropertyValue("logicalName");

        while (entries.hasMoreElements()) {
            Map.Entry<?, ?> mapEntry = (Map.Entry<?, ?>) entries.nextElement();
            JposEntry jposEntry = (JposEntry) mapEntry.getValue();

            // Entries without a logicalName property are skipped instead of failing the
            // comparison.
            if (jposEntry.hasPropertyWithName("logicalName")
                && jposEntry.getPropertyValue("logicalName").equals(logicalNameToRemove)) {
                JposEntry removedEntry = jposEntries_.remove(mapEntry.getKey());

                if (isDebugEnabled_) {
                    logger_.debug("Removed entry.logicalName = " + entry.getLogicalName());
                }
                fireJposEntryRegistryEventRemoved(new JposEntryRegistryEvent(this, removedEntry));

                // Returns right after the removal, so the enumeration over the changed map is
                // never advanced again; only the first match is removed.
                return;
            }
        }

        if (isDebugEnabled_) {
            logger_.debug("Could not find entry to remove entry.logicalName = " + entry.getLogicalName());
        }
    }

    @Override
    public void removeJposEntry(String argLogicalName) {
        JposEntry entry = jposEntries_.get(argLogicalName);

        // Fires a removed event only if something was actually removed; an unknown name is
        // silently ignored.
        if (entry != null) {
            jposEntries_.remove(argLogicalName);
            fireJposEntryRegistryEventRemoved(new JposEntryRegistryEvent(this, entry));
        }
    }

    @Override
    public void removeJposEntryRegistryListener(JposEntryRegistryListener l) {
        listeners_.remove(l);
    }

    @Override
    public void save()
        throws Exception {
        getRegPopulator().save(getEntries());
    }

    @Override
    public void saveToFile(File argFile)
        throws Exception {
        // The populator receives the file's canonical path; resolving it may throw IOException
        // before anything is saved.
        getRegPopulator().save(getEntries(), argFile.getCanonicalPath());
    }

    @Override
    public String toString() {
        // Builds a pseudo-XML summary of size, populator id, listener count and each entry's
        // logical name, numbered from 0 in enumeration order.
        StringBuffer sb = new StringBuffer();

        sb.append("<SimpleEntryRegistry>\n");
        sb.append("<size=\"" + getSize() + "\"\n/>");
        sb.append(
                "<populatorUniqueId=\"" + getRegPopulator().getUniqueId() + "\"\n/>");
        sb.append("numberOfListeners=\"" + listeners_.size() + "\"\n/>");
        sb.append("<entries>\n");

        Enumeration<?> entries = getEntries();
        int count = 0;
        while (entries.hasMoreElements()) {
            sb.append(
                    "<entry"
                        + count
                        + ".LogicalName=\""
                        + ((JposEntry) entries.nextElement()).getLogicalName()
                        + "\"\n/>");
            count++;
        }
        sb.append("</entries>\n");
        sb.append("</SimpleEntryRegistry>\n");

        return sb.toString();
    }

    /**
     * Fires JposEntryRegistryEvent-added event.
     * 
     * @param e
     *            event
     */
    protected void fireJposEntryRegistryEventAdded(JposEntryRegistryEvent e) {
        if (isDebugEnabled_) {
            logger_.debug("fireJposEntryRegistryEventAdded: e.getJposEntry().logicalName = " + e.getJposEntry().getLogicalName());
        }
        // Clone listeners so they may modify the registration list while being notified
        List<JposEntryRegistryListener> listenersClone =
            new ArrayList<JposEntryRegistryListener>(listeners_);

        // Iterates the copy by index; a listener that adds or removes listeners during the
        // callback affects only later events.
        for (int i = 0; i < listenersClone.size(); i++) {
            listenersClone.get(i).jposEntryAdded(e);
        }
    }

    /**
     * Fires JposEntryRegistryEvent-modified event.
     * 
     * @param e
     *            event
     */
    protected void fireJposEntryRegistryEventModified(JposEntryRegistryEvent e) {
        if (isDebugEnabled_) {
            logger_.debug("fireJposEntryRegistryEventModified: e.getJposEntry().logicalName = " + e.getJposEntry().getLogicalName());
        }
        // Clone listeners so they may modify the registration list while being notified
        List<JposEntryRegistryListener> listenersClone =
            new ArrayList<JposEntryRegistryListener>(listeners_);

        for (int i = 0; i < listenersClone.size(); i++) {
            listenersClone.get(i).jposEntryModified(e);
        }
    }

    /**
     * Fires JposEntryRegistryEvent-removed event.
     * 
     * @param e
     *            event
     */
    protected void fireJposEntryRegistryEventRemoved(JposEntryRegistryEvent e) {
        if (isDebugEnabled_) {
            logger_.debug("fireJposEntryRegistryEventRemoved: e.getJposEntry().logicalName = " + e.getJposEntry().getLogicalName());
        }
        // Clone listeners so they may modify the registration list while being notified
        List<JposEntryRegistryListener> listenersClone =
            new ArrayList<JposEntryRegistryListener>(listeners_);

        for (int i = 0; i < listenersClone.size(); i++) {
            listenersClone.get(i).jposEntryRemoved(e);
        }
    }

    private JposEntry lookUpOverrides(String argLogicalName,
            JposEntry argEntry) {
        try {
            // Falls back to the unmodified entry on any exception, so a broken override
            // configuration never prevents an entry from being stored.
            return HardwareConfigMgr.getInstance().lookUpOverrides(argLogicalName, argEntry);
        } catch (Exception ex) {
            logger_.error("CAUGHT EXCEPTION", ex);
            // Return default
            return argEntry;
        }
    }

}
