/*
 * Holds one named member of a KeyboardDesign: an identifier, a name, a JMID number, lock, hidden
 * and loaded states, a sort position and ten on/off flags. Five flags are for portrait and five
 * for landscape, each covering text, number, phone, card and no-card. A member is built either
 * from plain values or from a JSONObject routed through fromJson, and toJson writes it back with
 * only the flags that are set. Before a flag is taken from JSON, a matching KeyboardDatabase clear
 * routine runs on the owner or its type. The summary and title methods turn this state into
 * display strings from StringResources.
 */
package app.keyboard;

import java.util.List;

import app.core.AppId;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {
    /**
     * Stays the empty AppId from the JSON constructor unless fromJson is called with copyId true
     * and the object holds an "ID" string.
     */
    private AppId identifier;
    private String name;
    private boolean locked;
    private boolean hidden;
    /**
     * Becomes true only when the JSON constructor receives a non-null object, or when setLoaded is
     * called, so a member built from plain values reads as not loaded.
     */
    private boolean loaded;
    /**
     * Taken from "JMID" when present, and overwritten by every toJson call with the number passed
     * in.
     */
    private int jmId;
    private final KeyboardDesign owner;
    /**
     * The ten orientation flags below all start false under the four-argument constructor. A flag
     * changes only through its setter or through fromJson.
     */
    private boolean portraitText;
    private boolean portraitNumber;
    private boolean portraitPhone;
    private boolean portraitCard;
    private boolean portraitNoCard;
    private boolean landscapeText;
    private boolean landscapeNumber;
    private boolean landscapePhone;
    private boolean landscapeCard;
    private boolean landscapeNoCard;
    /**
     * Gives this member's position among the owner's modes. The JSON constructor sets it to the
     * owner's current mode count, which places a new member after the existing ones.
     */
    private int sortIndex;
    public Member(AppId identifier, String name, KeyboardDesign owner, boolean portraitText, boolean portraitNumber, boolean portraitPhone, boolean portraitCard, boolean portraitNoCard, boolean landscapeText, boolean landscapeNumber, boolean landscapePhone, boolean landscapeCard, boolean landscapeNoCard, int sortIndex) {
        this.identifier = identifier;
        this.name = name;
        this.owner = owner;
        this.portraitText = portraitText;
        this.portraitNumber = portraitNumber;
        this.portraitPhone = portraitPhone;
        this.portraitCard = portraitCard;
        this.portraitNoCard = portraitNoCard;
        this.landscapeText = landscapeText;
        this.landscapeNumber = landscapeNumber;
        this.landscapePhone = landscapePhone;
        this.landscapeCard = landscapeCard;
        this.landscapeNoCard = landscapeNoCard;
        this.sortIndex = sortIndex;
    }
    /**
     * Builds a member with all ten orientation flags off, for example as a blank new entry before
     * the user picks any rows.
     */
    public Member(AppId identifier, String name, KeyboardDesign owner, int sortIndex) {
        this(identifier, name, owner, false, false, false, false, false, false, false, false, false, false, sortIndex);
    }
    public Member(KeyboardDesign owner, JSONObject jsonObject, boolean copyId, boolean file) {
        // The defaults are filled in first, so any key missing from the JSON keeps them. For
        // instance, an object without "Name" leaves the localized default member name.
        this(AppId.empty(), StringResources.getString2(ResourceIds2.DEFAULT_MEMBER_NAME), owner, owner.getModes().size());
        // A null object skips fromJson entirely, so the member keeps the defaults and stays not
        // loaded.
        if (jsonObject != null) {
            fromJson(jsonObject, copyId, file);
            loaded = true;
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLandscapeNoCard(boolean landscapeNoCard) {
        this.landscapeNoCard = landscapeNoCard;
    }

    public void setLandscapeNumber(boolean landscapeNumber) {
        this.landscapeNumber = landscapeNumber;
    }

    public void setLandscapePhone(boolean landscapePhone) {
        this.landscapePhone = landscapePhone;
    }

    public void setLandscapeText(boolean landscapeText) {
        this.landscapeText = landscapeText;
    }

    public void setPortraitCard(boolean portraitCard) {
        this.portraitCard = portraitCard;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPortraitNoCard(boolean portraitNoCard) {
        this.portraitNoCard = portraitNoCard;
    }

    public void setPortraitNumber(boolean portraitNumber) {
        this.portraitNumber = portraitNumber;
    }

    public void setPortraitPhone(boolean portraitPhone) {
        this.portraitPhone = portraitPhone;
    }

    public void setPortraitText(boolean portraitText) {
        this.portraitText = portraitText;
    }

    public void setJmId(int jmId) {
        this.jmId = jmId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    // Setting a mode flag first clears that flag on the owner's other members.
    public Member fromJson(JSONObject jsonObject, boolean copyId, boolean file) {
        try {
            // When copyId is false the identifier is left as it was, so a member copied from JSON
            // keeps the empty AppId the constructor gave it.
            if (FileUtils.hasJsonString(jsonObject, "ID") && copyId) {
                this.identifier = new AppId(jsonObject.getString("ID"));
            }
            if (FileUtils.hasJsonString(jsonObject, "Name")) {
                this.name = jsonObject.getString("Name");
            }
            if (FileUtils.hasJsonInt(jsonObject, "JMID")) {
                this.jmId = jsonObject.getInt("JMID");
            }
            // The text, number and phone flags in both orientations are read only when file is
            // true. The card and no-card flags further down are read whether or not file is set.
            if (FileUtils.hasJsonBoolean(jsonObject, "PoTe") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "PoTe")) {
                    // The clear call runs before the flag is assigned, so the KeyboardDatabase
                    // state is reset first and this member's flag is then set on top of it.
                    KeyboardDatabase.clearQuaternaryFlagOfLayout(this.owner.getType());
                }
                // toJson writes a flag key only when the flag is true, so finding the key as a
                // boolean turns the flag on. For example, a stored "PoTe": true comes back as
                // portraitText true.
                this.portraitText = FileUtils.hasJsonBoolean(jsonObject, "PoTe");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "PoNu") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "PoNu")) {
                    KeyboardDatabase.clearSecondaryFlagOfLayout(this.owner.getType());
                }
                this.portraitNumber = FileUtils.hasJsonBoolean(jsonObject, "PoNu");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "PoPh") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "PoPh")) {
                    KeyboardDatabase.clearTertiaryFlagOfLayout(this.owner.getType());
                }
                this.portraitPhone = FileUtils.hasJsonBoolean(jsonObject, "PoPh");
            }
            // Unlike the flags above, this one and the three other card flags call a clear routine
            // that receives the owner itself rather than its type.
            if (FileUtils.hasJsonBoolean(jsonObject, "PoCa")) {
                if (FileUtils.hasJsonBoolean(jsonObject, "PoCa")) {
                    KeyboardDatabase.clearPinnedKeys(this.owner);
                }
                this.portraitCard = FileUtils.hasJsonBoolean(jsonObject, "PoCa");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "PoNC")) {
                if (FileUtils.hasJsonBoolean(jsonObject, "PoNC")) {
                    KeyboardDatabase.clearHeldKeys(this.owner);
                }
                this.portraitNoCard = FileUtils.hasJsonBoolean(jsonObject, "PoNC");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "LaTe") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "LaTe")) {
                    KeyboardDatabase.clearFlagOfLayout(this.owner.getType());
                }
                this.landscapeText = FileUtils.hasJsonBoolean(jsonObject, "LaTe");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "LaNu") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "LaNu")) {
                    KeyboardDatabase.resetModesForRow(this.owner.getType());
                }
                this.landscapeNumber = FileUtils.hasJsonBoolean(jsonObject, "LaNu");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "LaPh") && file) {
                if (FileUtils.hasJsonBoolean(jsonObject, "LaPh")) {
                    KeyboardDatabase.deselectKeysOfLayout(this.owner.getType());
                }
                this.landscapePhone = FileUtils.hasJsonBoolean(jsonObject, "LaPh");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "LaCa")) {
                if (FileUtils.hasJsonBoolean(jsonObject, "LaCa")) {
                    KeyboardDatabase.clearLatchedKeys(this.owner);
                }
                this.landscapeCard = FileUtils.hasJsonBoolean(jsonObject, "LaCa");
            }
            if (FileUtils.hasJsonBoolean(jsonObject, "LaNC")) {
                if (FileUtils.hasJsonBoolean(jsonObject, "LaNC")) {
                    KeyboardDatabase.clearStickyKeys(this.owner);
                }
                this.landscapeNoCard = FileUtils.hasJsonBoolean(jsonObject, "LaNC");
            }
        } catch (JSONException jsonException) {
            // A JSONException stops the remaining reads, but assignments that already ran stay in
            // place. The method still returns this partly filled member.
            KeyboardDatabase.handleError(jsonException);
        }
        return this;
    }

    /**
     * Has a side effect: the jmId passed in replaces the stored one before it is written out.
     */
    public JSONObject toJson(int jmId, int type) {
        this.jmId = jmId;
        JSONObject jsonObject = new JSONObject();
        try {
            // Only type 0 writes the "ID" key, so any other type produces an object that fromJson
            // cannot take an identifier from.
            if (type == 0) {jsonObject.put("ID", this.identifier.toString());}
            jsonObject.put("Name", this.name);
            jsonObject.put("JMID", this.jmId);
            // False flags are omitted rather than written as false, which keeps the object small
            // and matches fromJson, where the presence of a key is what turns a flag on.
            if (this.portraitText) {jsonObject.put("PoTe", this.portraitText);}
            if (this.portraitNumber) {jsonObject.put("PoNu", this.portraitNumber);}
            if (this.portraitPhone) {jsonObject.put("PoPh", this.portraitPhone);}
            if (this.portraitCard) {jsonObject.put("PoCa", this.portraitCard);}
            if (this.portraitNoCard) {jsonObject.put("PoNC", this.portraitNoCard);}
            if (this.landscapeText) {jsonObject.put("LaTe", this.landscapeText);}
            if (this.landscapeNumber) {jsonObject.put("LaNu", this.landscapeNumber);}
            if (this.landscapePhone) {jsonObject.put("LaPh", this.landscapePhone);}
            if (this.landscapeCard) {jsonObject.put("LaCa", this.landscapeCard);}
            if (this.landscapeNoCard) {jsonObject.put("LaNC", this.landscapeNoCard);}
        } catch (JSONException jsonException) {
            KeyboardDatabase.handleError(jsonException);
        }
        return jsonObject;
    }

    public AppId getIdentifier() {
        return this.identifier;
    }

    /**
     * Joins the labels of the set landscape flags in a fixed order: text, number, phone, card,
     * no-card. For example, text and card set gives the text label, then ", ", then the card
     * label.
     */
    public String getLandscapeSummary() {
        StringBuilder summaryBuilder = new StringBuilder();
        if (this.landscapeText) {
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_TEXT));
        }
        if (this.landscapeNumber) {
            // A separator is added only once something has been appended, so a list that starts
            // with number has no leading comma.
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NUMBER));
        }
        if (this.landscapePhone) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_PHONE));
        }
        if (this.landscapeCard) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_CARD));
        }
        if (this.landscapeNoCard) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NO_CARD));
        }
        // With no landscape flag set, the result is the localized "none" label instead of an empty
        // string.
        if (summaryBuilder.length() == 0) {
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NONE));
        }
        return summaryBuilder.toString();
    }

    /**
     * Builds the same comma-joined list as getLandscapeSummary, drawn from the five portrait
     * flags, and falls back to the "none" label when none is set.
     */
    public String getPortraitSummary() {
        StringBuilder summaryBuilder = new StringBuilder();
        if (this.portraitText) {
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_TEXT));
        }
        if (this.portraitNumber) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NUMBER));
        }
        if (this.portraitPhone) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_PHONE));
        }
        if (this.portraitCard) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_CARD));
        }
        if (this.portraitNoCard) {
            summaryBuilder.append(summaryBuilder.length() > 0 ? ", " : "");
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NO_CARD));
        }
        if (summaryBuilder.length() == 0) {
            summaryBuilder.append(StringResources.getString2(ResourceIds2.LABEL_NONE));
        }
        return summaryBuilder.toString();
    }

    public String getTitle() {
        // For example, an owner named "Main" and a member named "Alt" give "Main - Alt".
        return String.format("%s - %s", this.owner.getName(), this.name);
    }

    public int getJmId() {
        return this.jmId;
    }

    public KeyboardDesign getOwner() {
        return this.owner;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Builds the list on each call by asking KeyboardDatabase for the key designs that belong to
     * this member, so the result reflects the database at that moment.
     */
    public List getLinkedItems() {
        return KeyboardDatabase.collectKeyDesigns(this);
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public boolean isLandscapeCard() {
        return this.landscapeCard;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isLandscapeNoCard() {
        return this.landscapeNoCard;
    }

    public boolean isLandscapeNumber() {
        return this.landscapeNumber;
    }

    public boolean isLandscapePhone() {
        return this.landscapePhone;
    }

    public boolean isLandscapeText() {
        return this.landscapeText;
    }

    public boolean isPortraitCard() {
        return this.portraitCard;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isPortraitNoCard() {
        return this.portraitNoCard;
    }

    public boolean isPortraitNumber() {
        return this.portraitNumber;
    }

    public boolean isPortraitPhone() {
        return this.portraitPhone;
    }

    public boolean isPortraitText() {
        return this.portraitText;
    }

    /**
     * Only the portrait text, number and phone flags count here. A member with only the card flags
     * set returns false.
     */
    public boolean hasPortraitContact() {
        return this.portraitText || this.portraitNumber || this.portraitPhone;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setIdentifier(AppId identifier) {
        this.identifier = identifier;
    }

    public void setLandscapeCard(boolean landscapeCard) {
        this.landscapeCard = landscapeCard;
    }

    // The options dialog names the same flags by their row: landscape rows in mode 1, portrait
    // rows in mode 0 (KeyboardDatabase clears each flag design-wide with the matching clear call).

    /**
     * The fourth row of the options dialog (hidden there) has no flag of its own in either
     * orientation, so it reads unchecked.
     */
    public boolean isMarked() {
        return false;
    }

    /**
     * Like isMarked, this always returns false, because no field backs it.
     */
    public boolean isMarkedSecondary() {
        return false;
    }
}
