/*
 * Wraps one integer gesture type code, reads and writes it as a single "Type" JSON key, and maps
 * codes 1 to 7 to localized labels.
 */
package app.keyboard;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;

public class GestureAction
{

    public GestureAction(int type)
    {
        this.type = type;
    }

    /**
     * A missing "Type" key leaves the type at 0. A JSONException goes to
     * KeyboardDatabase.handleError and also leaves 0.
     */
    public GestureAction(JSONObject json)
    {
        type = 0;
        try
        {
            if (FileUtils.hasJsonInt(json, "Type"))
            {
                type = json.getInt("Type");
            }
        }
        catch(JSONException e)
        {
            KeyboardDatabase.handleError(e);
        }
    }

    /**
     * Writes only the "Type" key, so the JSONObject constructor can read it back.
     */
    public JSONObject toJson()
    {
        JSONObject jb = new JSONObject();
        try
        {
            jb.put("Type", type);
        }
        catch(JSONException e)
        {
            KeyboardDatabase.handleError(e);
        }
        return jb;
    }

    /**
     * The case order does not matter. Any code outside 1 to 7, including the default 0, falls
     * through to an empty label.
     */
    public String getLabel()
    {
        switch (type)
        {
            case 1:
                return StringResources.getString2(ResourceIds2.gestureType1Label);

            case 2:
                return StringResources.getString2(ResourceIds2.gestureType2Label);

            case 7:
                return StringResources.getString2(ResourceIds2.gestureType7Label);

            case 3:
                return StringResources.getString2(ResourceIds2.gestureType3Label);

            case 4:
                return StringResources.getString2(ResourceIds2.gestureType4Label);

            case 5:
                return StringResources.getString2(ResourceIds2.gestureType5Label);

            case 6:
                return StringResources.getString2(ResourceIds2.gestureType6Label);
        }
        return "";
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    private int type;
}
