package app.keyboard;

import app.core.AppId;
import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;
import app.script.CodeBlock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one stored script theme read from JSON, with a missing name replaced by a localised
 * default and missing code by "". getRecord turns it into a CodeBlock once and then reuses that
 * block.
 */
public class ThemeEntry {
    private AppId identifier;
    private String name;
    private String code;
    private boolean selected = false;
    private CodeBlock cachedRecord = null;
    private JSONObject json;

    public ThemeEntry(JSONObject json) {
        // On JSONException the fields not yet read stay null.
        try {
            this.json = json;
            if (FileUtils.hasJsonString(json, "ID"))
                this.identifier = new AppId(json.getString("ID"));
            if (FileUtils.hasJsonString(json, "Name"))
                name = json.getString("Name");
            else name = StringResources.getString2(ResourceIds2.defaultName);
            if (FileUtils.hasJsonString(json, "Code"))
                code = json.getString("Code");
            else code = "";

            this.json = json;
        }
        catch (JSONException ignored) { }
    }

    /**
     * Built on first call and cached, so every caller shares one CodeBlock, and changes made to it
     * persist between calls.
     */
    public CodeBlock getRecord() {
        if (cachedRecord == null) {
            cachedRecord = new CodeBlock(code);
            cachedRecord.setName(name);
            cachedRecord.setBlockId(identifier);
        }
        return cachedRecord;
    }

    public JSONObject getJson() {
        return json;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
