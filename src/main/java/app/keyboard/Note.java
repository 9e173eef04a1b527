package app.keyboard;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import app.core.DesignerApp;

/**
 * One entry of the keyboard's text or clipboard history: the text, when it was taken and the
 * package of the app it came from. Stored as an element of the "Elements" array of the history
 * setting.
 */
public class Note {
    private final CharSequence content;
    private final Date date;
    private final String packageName;

    public Note(CharSequence content, String packageName) {
        this.content = content != null ? content : "";
        this.date = new Date();
        this.packageName = packageName != null ? packageName : "";
    }

    public Note(JSONObject json) throws JSONException {
        this.content = json.getString("Text");
        this.date = new Date(json.optLong("Date", 0L));
        this.packageName = json.optString("Package", "");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Text", content.toString());
        json.put("Date", date.getTime());
        json.put("Package", packageName);
        return json;
    }

    public CharSequence getContent() {
        return content;
    }

    public Date getDate() {
        return date;
    }

    // The label of the source app, or its package name when the app is not installed any more.
    public String getAppName() {
        String label = DesignerApp.getAppLabel(packageName);
        return label != null && !label.isEmpty() ? label : packageName;
    }
}
