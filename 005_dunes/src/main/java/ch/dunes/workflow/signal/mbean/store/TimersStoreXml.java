/*
 * Keeps the pending timers in memory and mirrors them to an XML file on disk. Each add or remove
 * replaces one entry by token id and then rewrites the whole file through XmlTimersWriter.
 * restoreTimers discards memory and reloads the file through XmlTimersReader, giving the parsed
 * timers the scheduler this store was built with. Write and read errors are logged at debug and
 * otherwise ignored.
 */
package ch.dunes.workflow.signal.mbean.store;

import ch.dunes.io.FileContentHelper;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;
import ch.dunes.workflow.signal.timer.SchedulableTimer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This store actually saves timers on a file as xml.
 *
 */
public class TimersStoreXml implements ITimersStore {

    /**
     * A relative path, so the file it resolves to depends on the process's working directory.
     */
    private static final String STORE_FILE = "../server/vmo/data/timers.xml";
    private final Logger log = LoggerFactory.getLogger(getClass().getName());
    /**
     * One timer per token id. Hashtable synchronizes each call and throws NullPointerException on
     * a null key or value, so a timer without a token id cannot be stored.
     */
    private final Map<String, SchedulableTimer> timersMap = new Hashtable<String, SchedulableTimer>();
    private final IWorkflowSignalScheduler signalScheduler;

    public TimersStoreXml(IWorkflowSignalScheduler signalScheduler) {
        this.signalScheduler = signalScheduler;
    }

    @Override
    public void addTimerToArchive(SchedulableTimer timer) {
        // A second timer for the same token replaces the first.
        timersMap.put(timer.getWfTokenId(), timer);
        // The file is fully rewritten on every change, so its content always matches the whole map
        // at that moment.
        archiveTimers();
    }

    @Override
    public void removeTimerFromArchive(String wfTokenId) {
        timersMap.remove(wfTokenId);
        archiveTimers();
    }

    @Override
    public List<SchedulableTimer> getAllArchivedTimers() {
        // Returns a copy, so callers and the writer iterate without touching the live map.
        return new ArrayList<SchedulableTimer>(timersMap.values());
    }

    @Override
    public void restoreTimers() {
        unarchiveTimers();
    }

    private void archiveTimers() {
        try {
            String xmlContent = XmlTimersWriter.toXml(getAllArchivedTimers());
            FileContentHelper.writeContentToFile(STORE_FILE, xmlContent);
        } catch (Exception ex) {
            // A failed write leaves the memory map updated while the file is stale. Nothing
            // reports the failure to the caller.
            log.debug("Unable to archive timers", ex);
        }
    }

    private void unarchiveTimers() {
        // The map is cleared first, so a missing or unreadable file leaves the store empty rather
        // than keeping earlier entries.
        timersMap.clear();

        try {
            String xmlContent = FileContentHelper.getContentOfFile(STORE_FILE);
            if (xmlContent != null) {
                XmlTimersReader reader = new XmlTimersReader(signalScheduler);
                List<SchedulableTimer> timers = reader.fromXml(xmlContent);
                if (timers != null && timers.size() > 0) {
                    for (SchedulableTimer timer : timers) {
                        // Duplicate token ids in the file collapse to the last one read.
                        timersMap.put(timer.getWfTokenId(), timer);
                    }
                }
            }
        } catch (Exception ex) {
            log.debug("Unable to unarchive timers", ex);
        }
    }
}
