/*
 * Captures an exception as a message, a time, the app version and a flattened stack trace, and
 * round-trips that record through JSON. The exception constructor writes each frame as one line of
 * class|method|file|line, and toException splits that text back into frames. toJson and the string
 * constructor use the same four keys. getFileName and isReportable derive a name and a filter from
 * the stored fields.
 */
package app.core;

import android.text.format.DateFormat;

import de.renrivia.keyboarddesigner.KDHolder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.res.ResourceIds2;

public class ErrorReport {

    public String message;
    private String stackTrace;
    private long time;
    private String version;

    ErrorReport(Exception e) {
        // Falls back to toString when the exception has no message, so this path never leaves
        // message null.
        message = e.getMessage() == null ? e.toString() : e.getMessage();
        time = System.currentTimeMillis();
        version = FileUtils.getAppVersion();

        StringBuilder SB = new StringBuilder();
        for (StackTraceElement el : e.getStackTrace()) {
            SB.append(String.format("%s|%s|%s|%d\n", el.getClassName(), el.getMethodName(), el.getFileName(), el.getLineNumber()));
        }

        stackTrace = SB.toString();
    }

    /**
     * A missing key or malformed JSON stops parsing at that field. That field and the later ones
     * stay null or 0, and no error is reported.
     */
    ErrorReport(String json) {
        try {
            JSONObject parsed = new JSONObject(json);
            message = parsed.getString("Message");
            stackTrace = parsed.getString("StackTrace");
            time = parsed.getLong("DateTime");
            version = parsed.getString("Version");
        }
        catch (JSONException ignore) {}
    }

    public String formatDate() {
        return DateFormat.getDateFormat(KDHolder.getAppContext()).format(new Date(time));
    }

    public String getFileName() {
        // Appends an underscore to the message while KeyboardDatabase reports an active session.
        // It then fills the errorReportFormat resource with the message, the formatted date, the
        // version and the trace.
        return StringResources.formatResource(ResourceIds2.errorReportFormat, message + (KeyboardDatabase.hasActiveSession() ? "_" : ""), formatDate(), version, stackTrace);
    }

    public Exception toException() {
        Exception ex = new RuntimeException(message);

        // Expects the form written by the exception constructor. An empty trace yields no
        // frames.
        String[] lines = stackTrace.isEmpty() ? new String[0] : stackTrace.split("\n");

        StackTraceElement[] elements = new StackTraceElement[lines.length];
        for (int i = 0; i < lines.length; i++) {
            String[] elData = lines[i].split("\\|");
            // Rebuilds each frame by splitting on the pipe. A line with fewer than four fields, or
            // with a non-numeric line number, throws here.
            elements[i] = new StackTraceElement(elData[0], elData[1], elData[2], Integer.parseInt(elData[3]));
        }

        ex.setStackTrace(elements);
        return ex;
    }

    /**
     * Returns false for any message containing one of these three fragments.
     */
    public boolean isReportable() {
        return !message.contains("DecorView")
                && !message.contains("Unable to add window")
                && !message.contains("Binary XML file");
    }

    /**
     * Writes the same four keys the string constructor reads, so a report survives a save and
     * reload.
     */
    String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("Message", message);
            json.put("StackTrace", stackTrace);
            json.put("DateTime", time);
            json.put("Version", version);
        }
        catch (JSONException ignore) {}

        return json.toString();
    }

}
