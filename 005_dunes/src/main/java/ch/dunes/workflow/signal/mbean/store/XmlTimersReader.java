/*
 * Parses the timer XML with a SAX-style reader and builds one SchedulableTimer per timer element,
 * each bound to the given scheduler. A timer is created at the start tag from its wfTokenId and
 * nextRun attributes and kept when its end tag arrives.
 */
package ch.dunes.workflow.signal.mbean.store;

import ch.dunes.util.xml.BasicXmlReader;
import ch.dunes.workflow.signal.mbean.IWorkflowSignalScheduler;
import ch.dunes.workflow.signal.timer.SchedulableTimer;

import java.util.List;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlTimersReader extends BasicXmlReader {

    /**
     * The list lives as long as the reader and is never cleared. fromXml returns this same
     * instance, and a second parse on one reader appends to it.
     */
    private final List<SchedulableTimer> timers = new Vector<SchedulableTimer>();
    private SchedulableTimer currTimer;
    private final IWorkflowSignalScheduler signalScheduler;

    public XmlTimersReader(IWorkflowSignalScheduler signalScheduler) {
        this.signalScheduler = signalScheduler;
    }

    /**
     * Parsing runs synchronously, so the list is complete when it is returned.
     */
    public List<SchedulableTimer> fromXml(String xmlString) {
        parseWithContent(xmlString);
        return timers;
    }

    @Override
    protected void processStartElement(String elm, Attributes att) throws SAXException {
        if (elm.equals("timer")) {
            String wfTokenId = att.getValue("wfTokenId");
            // A missing or non-numeric nextRun makes Long.parseLong throw NumberFormatException,
            // which aborts the parse.
            long nextRun = Long.parseLong(att.getValue("nextRun"));
            currTimer = new SchedulableTimer(wfTokenId, nextRun, signalScheduler);
        }
    }

    @Override
    protected void processEndElement(String elm) throws SAXException {
        if (elm.equals("timer")) {
            // Adding at the end tag works for the self-closing elements the writer emits, since
            // SAX reports both a start and an end event for them.
            timers.add(currTimer);
        }
    }

    /**
     * No setup or teardown is needed around a document.
     */
    @Override
    protected void preProcessDocument() throws SAXException {
    }

    @Override
    protected void postProcessDocument() throws SAXException {
    }
}
