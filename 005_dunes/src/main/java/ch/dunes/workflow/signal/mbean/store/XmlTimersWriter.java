/*
 * Serializes timers into the XML form that XmlTimersReader parses: a timers root with one
 * self-closing timer element per entry. For example, token "a" with nextRun 5 becomes the line
 * timer wfTokenId='a' nextRun='5' inside the root.
 */
package ch.dunes.workflow.signal.mbean.store;

import ch.dunes.workflow.signal.timer.SchedulableTimer;

import java.util.List;

public class XmlTimersWriter {

	public static String toXml(List<SchedulableTimer> timers) {
		StringBuilder builder = new StringBuilder();

		builder.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
		builder.append("<timers>\n");
		// A null or empty list still yields a valid document with an empty root element.
		if (timers != null && timers.size() > 0) {
			for (SchedulableTimer timer : timers) {
				builder.append("\t<timer wfTokenId='");
				builder.append(timer.getWfTokenId());
				builder.append("' nextRun='");
				builder.append(timer.getNextRun());
				builder.append("'/>\n");
			}
		}
		builder.append("</timers>\n");

		return builder.toString();
	}
}
