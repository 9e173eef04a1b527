/*
 * Holds up to twelve optional gesture actions and converts them to and from JSON objects keyed by
 * four-letter codes. There are six gestures (primary, hold, up, right, down, left), each with an
 * Ok and a No variant. A set starts empty from a constructor and is filled by the factory methods,
 * the setters or loadFromJson. toJson writes it back and skips empty slots, so a reload restores
 * the same nulls. The label getters and countActions read the same fields and treat null as an
 * unassigned slot, which yields an empty label and adds nothing to the count.
 */
package app.keyboard;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.KeyboardDatabase;
import app.core.FileUtils;

public class GestureSet
{
    /**
     * Each slot may be null, meaning no action is assigned for that gesture and variant.
     */
    private GestureAction downNo;
    private GestureAction downOk;
    private GestureAction holdNo;
    private GestureAction holdOk;
    private GestureAction leftNo;
    private GestureAction leftOk;
    private GestureAction primaryNo;
    private GestureAction primaryOk;
    private GestureAction rightNo;
    private GestureAction rightOk;
    private GestureAction upNo;
    private GestureAction upOk;

    public GestureSet()
    {
        downNo = null;
        downOk = null;
        holdNo = null;
        holdOk = null;
        leftNo = null;
        leftOk = null;
        primaryNo = null;
        primaryOk = null;
        rightNo = null;
        rightOk = null;
        upNo = null;
        upOk = null;
    }

    /**
     * If the string is not valid JSON, the error goes to KeyboardDatabase.handleError and the set
     * stays fully empty rather than throwing.
     */
    public GestureSet(String json)
    {
        downNo = null;
        downOk = null;
        holdNo = null;
        holdOk = null;
        leftNo = null;
        leftOk = null;
        primaryNo = null;
        primaryOk = null;
        rightNo = null;
        rightOk = null;
        upNo = null;
        upOk = null;
        try
        {
            loadFromJson(new JSONObject(json));
        }
        catch(JSONException e)
        {
            KeyboardDatabase.handleError(e);
        }
    }

    /**
     * Clears every slot before loading, because loadFromJson fills only the keys that are present.
     */
    public GestureSet(JSONObject json)
    {
        downNo = null;
        downOk = null;
        holdNo = null;
        holdOk = null;
        leftNo = null;
        leftOk = null;
        primaryNo = null;
        primaryOk = null;
        rightNo = null;
        rightOk = null;
        upNo = null;
        upOk = null;
        loadFromJson(json);
    }

    /**
     * Gives the Ok and No variants the same type for each of primary (5), hold (3) and down (4),
     * leaving the other six slots null, so countActions returns 6.
     */
    public static GestureSet createDefault()
    {
        GestureSet set = new GestureSet();
        set.setPrimaryOk(new GestureAction(5));
        set.setHoldOk(new GestureAction(3));
        set.setPrimaryNo(new GestureAction(5));
        set.setHoldNo(new GestureAction(3));
        set.setDownOk(new GestureAction(4));
        set.setDownNo(new GestureAction(4));
        return set;
    }

    /**
     * Assigns only primaryNo with type 2, so countActions returns 1.
     */
    public static GestureSet createSimple()
    {
        GestureSet set = new GestureSet();
        set.setPrimaryNo(new GestureAction(2));
        return set;
    }

    /**
     * Only slots whose key is present are overwritten; slots absent from the JSON keep their
     * current value instead of being cleared. The "Posi" key written by toJson is not read here. A
     * JSONException partway through leaves the slots read before it in place.
     */
    public void loadFromJson(JSONObject json)
    {
        try
        {
            // Each key is checked with hasJsonObject first, so a missing key skips that slot
            // instead of throwing.
            if (FileUtils.hasJsonObject(json, "PROK"))
            {
                primaryOk = new GestureAction(json.getJSONObject("PROK"));
            }
            if (FileUtils.hasJsonObject(json, "PRNO"))
            {
                primaryNo = new GestureAction(json.getJSONObject("PRNO"));
            }
            if (FileUtils.hasJsonObject(json, "HOOK"))
            {
                holdOk = new GestureAction(json.getJSONObject("HOOK"));
            }
            if (FileUtils.hasJsonObject(json, "HONO"))
            {
                holdNo = new GestureAction(json.getJSONObject("HONO"));
            }
            if (FileUtils.hasJsonObject(json, "UPOK"))
            {
                upOk = new GestureAction(json.getJSONObject("UPOK"));
            }
            if (FileUtils.hasJsonObject(json, "UPNO"))
            {
                upNo = new GestureAction(json.getJSONObject("UPNO"));
            }
            if (FileUtils.hasJsonObject(json, "RIOK"))
            {
                rightOk = new GestureAction(json.getJSONObject("RIOK"));
            }
            if (FileUtils.hasJsonObject(json, "RINO"))
            {
                rightNo = new GestureAction(json.getJSONObject("RINO"));
            }
            if (FileUtils.hasJsonObject(json, "DOOK"))
            {
                downOk = new GestureAction(json.getJSONObject("DOOK"));
            }
            if (FileUtils.hasJsonObject(json, "DONO"))
            {
                downNo = new GestureAction(json.getJSONObject("DONO"));
            }
            if (FileUtils.hasJsonObject(json, "LEOK"))
            {
                leftOk = new GestureAction(json.getJSONObject("LEOK"));
            }
            if (FileUtils.hasJsonObject(json, "LENO"))
            {
                leftNo = new GestureAction(json.getJSONObject("LENO"));
            }
        }
        catch(JSONException e)
        {
            KeyboardDatabase.handleError(e);
        }
    }

    /**
     * Passing null clears the slot, which removes it from toJson output and from countActions.
     */
    public void setLeftNo(GestureAction gestureAction)
    {
        leftNo = gestureAction;
    }

    public void setLeftOk(GestureAction gestureAction)
    {
        leftOk = gestureAction;
    }

    public void setPrimaryNo(GestureAction gestureAction)
    {
        primaryNo = gestureAction;
    }

    public void setPrimaryOk(GestureAction gestureAction)
    {
        primaryOk = gestureAction;
    }

    public void setRightNo(GestureAction gestureAction)
    {
        rightNo = gestureAction;
    }

    public void setRightOk(GestureAction gestureAction)
    {
        rightOk = gestureAction;
    }

    public void setUpNo(GestureAction gestureAction)
    {
        upNo = gestureAction;
    }

    public void setUpOk(GestureAction gestureAction)
    {
        upOk = gestureAction;
    }

    /**
     * The keys match those read by loadFromJson, so toJson followed by loadFromJson on a fresh set
     * restores every slot.
     */
    public JSONObject toJson(int index)
    {
        JSONObject jb = new JSONObject();
        try
        {
            // A negative index omits "Posi", e.g. toJson(-1) holds only the gesture keys, while
            // toJson(3) also holds "Posi": 3.
            if (index >= 0)
            {
                jb.put("Posi", index);
            }
            // Null slots are skipped, so an empty set serializes to an empty object apart from
            // "Posi".
            if (primaryOk != null)
            {
                jb.put("PROK", primaryOk.toJson());
            }
            if (primaryNo != null)
            {
                jb.put("PRNO", primaryNo.toJson());
            }
            if (holdOk != null)
            {
                jb.put("HOOK", holdOk.toJson());
            }
            if (holdNo != null)
            {
                jb.put("HONO", holdNo.toJson());
            }
            if (upOk != null)
            {
                jb.put("UPOK", upOk.toJson());
            }
            if (upNo != null)
            {
                jb.put("UPNO", upNo.toJson());
            }
            if (rightOk != null)
            {
                jb.put("RIOK", rightOk.toJson());
            }
            if (rightNo != null)
            {
                jb.put("RINO", rightNo.toJson());
            }
            if (downOk != null)
            {
                jb.put("DOOK", downOk.toJson());
            }
            if (downNo != null)
            {
                jb.put("DONO", downNo.toJson());
            }
            if (leftOk != null)
            {
                jb.put("LEOK", leftOk.toJson());
            }
            if (leftNo != null)
            {
                jb.put("LENO", leftNo.toJson());
            }
        }
        catch(JSONException e)
        {
            KeyboardDatabase.handleError(e);
        }
        return jb;
    }

    /**
     * isOk selects the Ok or No slot. An unassigned slot gives an empty string, and an assigned
     * one gives its action's label, which can also be empty for an unknown type.
     */
    public String getDownLabel(boolean isOk)
    {
        if (isOk)
        {
            if (downOk == null)
            {
                return "";
            }
            else
            {
                return downOk.getLabel();
            }
        }
        else
        if (downNo == null)
        {
            return "";
        }
        else
        {
            return downNo.getLabel();
        }
    }

    /**
     * Follows the same Ok/No selection and null rule as getDownLabel, applied to the hold slots.
     */
    public String getHoldLabel(boolean isOk)
    {
        if (isOk)
        {
            if (holdOk == null)
            {
                return "";
            }
            else
            {
                return holdOk.getLabel();
            }
        }
        else
        if (holdNo == null)
        {
            return "";
        }
        else
        {
            return holdNo.getLabel();
        }
    }

    public String getLeftLabel(boolean isOk)
    {
        if (isOk)
        {
            if (leftOk == null)
            {
                return "";
            }
            else
            {
                return leftOk.getLabel();
            }
        }
        else
        if (leftNo == null)
        {
            return "";
        }
        else
        {
            return leftNo.getLabel();
        }
    }

    /**
     * Same selection as the other label getters. For a createSimple set, getPrimaryLabel(false)
     * gives the type 2 label, while getPrimaryLabel(true) gives an empty string.
     */
    public String getPrimaryLabel(boolean isOk)
    {
        if (isOk)
        {
            if (primaryOk == null)
            {
                return "";
            } else
            {
                return primaryOk.getLabel();
            }
        } else
        if (primaryNo == null)
        {
            return "";
        } else
        {
            return primaryNo.getLabel();
        }
    }

    public String getRightLabel(boolean isOk)
    {
        if (isOk)
        {
            if (rightOk == null)
            {
                return "";
            } else
            {
                return rightOk.getLabel();
            }
        } else
        if (rightNo == null)
        {
            return "";
        } else
        {
            return rightNo.getLabel();
        }
    }

    public String getUpLabel(boolean isOk)
    {
        if (isOk)
        {
            if (upOk == null)
            {
                return "";
            } else
            {
                return upOk.getLabel();
            }
        } else
        if (upNo == null)
        {
            return "";
        } else
        {
            return upNo.getLabel();
        }
    }

    /**
     * Returns the stored GestureAction itself, so calling setType on the result changes this set
     * and what toJson writes next.
     */
    public GestureAction getDownNo()
    {
        return downNo;
    }

    public GestureAction getDownOk()
    {
        return downOk;
    }

    public GestureAction getHoldNo()
    {
        return holdNo;
    }

    public GestureAction getHoldOk()
    {
        return holdOk;
    }

    public GestureAction getLeftNo()
    {
        return leftNo;
    }

    public GestureAction getLeftOk()
    {
        return leftOk;
    }

    public GestureAction getPrimaryNo()
    {
        return primaryNo;
    }

    public GestureAction getPrimaryOk()
    {
        return primaryOk;
    }

    public GestureAction getRightNo()
    {
        return rightNo;
    }

    public GestureAction getRightOk()
    {
        return rightOk;
    }

    public GestureAction getUpNo()
    {
        return upNo;
    }

    public GestureAction getUpOk()
    {
        return upOk;
    }

    /**
     * Counts the non-null slots, giving a value from 0 for an empty set to 12 when every slot is
     * assigned. An action whose type is 0 still counts.
     */
    public int countActions()
    {
        int retval = 0;

        if (primaryOk != null)
        {
            retval++;
        }

        if (primaryNo != null)
        {
            retval++;
        }

        if (holdOk != null)
        {
            retval++;
        }

        if (holdNo != null)
        {
            retval++;
        }

        if (upOk != null)
        {
            retval++;
        }

        if (upNo != null)
        {
            retval++;
        }

        if (rightOk != null)
        {
            retval++;
        }

        if (rightNo != null)
        {
            retval++;
        }

        if (downOk != null)
        {
            retval++;
        }

        if (downNo != null)
        {
            retval++;
        }

        if (leftOk != null)
        {
            retval++;
        }

        if (leftNo != null)
        {
            retval++;
        }

        return retval;
    }

    /**
     * As with the other setters, null empties the slot.
     */
    public void setDownNo(GestureAction gestureAction)
    {
        downNo = gestureAction;
    }

    public void setDownOk(GestureAction gestureAction)
    {
        downOk = gestureAction;
    }

    public void setHoldNo(GestureAction gestureAction)
    {
        holdNo = gestureAction;
    }

    public void setHoldOk(GestureAction gestureAction)
    {
        holdOk = gestureAction;
    }
}
