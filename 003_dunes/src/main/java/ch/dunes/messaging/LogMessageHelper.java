/*
 * Builds JMS log messages, either one text entry or a serialized batch. Single entries are stamped
 * with a time from a process-wide counter that never repeats and never goes back.
 */
package ch.dunes.messaging;

import ch.dunes.log.ScriptingExecutionLog;

import java.util.Vector;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

public class LogMessageHelper implements MessagingConstants {

    /**
     * Holds the last time handed out by getTime. It is shared by all threads and guarded by that
     * method's class lock.
     */
    private static long oldTime = -1;

    public static Message createLogMessage(Session ts, String id, int severity, String text) throws JMSException {
        TextMessage result = ts.createTextMessage();
        // Define Headers
        result.setIntProperty("type", 10);
        result.setStringProperty("ownerId", id);

        // Define userproperties
        result.setIntProperty("logSeverity", severity);
        long time = getTime();
        result.setLongProperty("logTime", time);
        result.setText(text);
        result.setJMSPriority(1);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    public static Message createLogsMessage(Session ts, Vector<ScriptingExecutionLog> logs) throws JMSException {
        ObjectMessage result = ts.createObjectMessage();
        // Define Headers
        result.setIntProperty("type", 11);
        // The whole Vector is serialized into the body, so every element must be serializable for
        // setObject to succeed.
        result.setObject(logs);
        result.setJMSPriority(1);
        result.setJMSDeliveryMode(DeliveryMode.NON_PERSISTENT);
        return result;
    }

    /**
     * Returns the wall clock in milliseconds, raised to one past the last value when the clock has
     * not moved on. Two calls at 5000 yield 5000 and 5001, and a clock stepped back to 4990 still
     * yields 5002 next.
     */
    private static synchronized long getTime() {
        //
        // This is not a Lamport clock but at least it ensure that no log appear on the same date
        //
        long time = System.currentTimeMillis();
        if (time <= oldTime) {
            time = oldTime + 1;
        }
        oldTime = time;
        return oldTime;
    }
}
