package app.core;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.res.ResourceIds2;

public class ItemRecord {
    private AppId target;
    private Date date;
    private int kind;
    private String title;
    private List items;
    private JSONObject json;
    private JSONObject jsonAlt;
    private int itemCount;

    public ItemRecord(AppId target, Date date, int kind,
                      String title,
                      JSONObject json, JSONObject jsonAlt,
                      List items) {
        this.target = target;
        this.date = date;
        this.kind = kind;
        this.title = title;
        this.items = items;
        this.itemCount = items.size();
        this.json = json;
        this.jsonAlt = jsonAlt;
    }

    private String serializeItems() {
        final StringBuilder sb = new StringBuilder();

        if (items != null) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                final JsonDiff i = (JsonDiff)iterator.next();
                sb.append(sb.length() > 0 ? "|" : "");
                sb.append(String.format(
                    "%s+%s+%s+%s",
                     i.getId(), i.getPath(),
                     i.getOldValue().replace("+", "\\+").replace("|", "\\|"),
                     i.getNewValue().replace("+", "\\+").replace("|", "\\|")));
            }
        }

        return sb.toString();
    }

    private String buildDescription() {
        final StringBuilder desc = new StringBuilder();
        final StringBuilder dbg = new StringBuilder();
        int count = 0;
        int unknown = 0;

        if (items != null) {
            final Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                JsonDiff i = (JsonDiff)iterator.next();
                // at most three changes are named, the rest only counted
                if (count < 3) {
                    switch (i.getPath()) {
                        case ".KWPe":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_kwpe));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".Name":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_name));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".Rows":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_rows));
                            desc.append(i.describe());
                            count++;
                            break;
                        case "Keys.Heig":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_key_height));
                            desc.append(i.describe());
                            count++;
                            break;
                        case "Keys.Widt":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_key_width));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".SySh":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_sysh));
                            count++;
                            break;
                        case ".BSpa":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_bspa));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".SSFS":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_ssfs));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".FoSi":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_font_size));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".HiLa":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_hila));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".HiPo":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_hipo));
                            desc.append(i.describe());
                            count++;
                            break;
                        case ".RCoP":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_rcop));
                            desc.append(i.describe());
                            count++;
                            break;
                        case "DELETED.Keys":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_keys_deleted));
                            count++;
                            break;
                        case "ADDED.Keys":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_keys_added));
                            count++;
                            break;
                        case "FuHo.SyOu":
                        case "FuRi.SyOu":
                        case "FuDo.SyOu":
                        case "FuPr.SyOu":
                        case "FuUp.SyOu":
                        case "FuLe.SyOu":
                            desc.append(desc.length() > 0 ? ", " : "");
                            desc.append(StringResources.getString2(ResourceIds2.change_key_output));
                            desc.append(i.describe());
                            count++;
                            break;
                        default:
                            unknown++;
                            if (DesignerApp.isDebugBuild()) {
                                dbg.append("|");
                                dbg.append(i);
                                dbg.append("|");
                            }
                            break;
                    }
                } else {
                    unknown++;
                }
            }
        }

        if (itemCount > count + unknown) {
            unknown = itemCount - count;
        }
        if (unknown == 1) {
            desc.append(StringResources.getStringWithInt(
                desc.length() > 0
                    ? ResourceIds2.changes_more_one
                    : ResourceIds2.changes_one, unknown));
        } else if (unknown > 1) {
            desc.append(StringResources.getStringWithInt(
                desc.length() > 0
                    ? ResourceIds2.changes_more_many
                    : ResourceIds2.changes_many, unknown));
        }

        if (desc.length() > 0) desc.insert(0, ": ");
        if (DesignerApp.isDebugBuild() && dbg.length() > 0) desc.append(" (DEBUG: ").append(dbg).append(")");

        return desc.toString();
    }

    public AppId getTarget() { return target; }
    public Date getDate() { return date; }

    public String describe() {
        String str = "";

        switch (kind) {
            case 8:
                str = StringResources.formatResource(ResourceIds2.history_entry_type8,
                    !title.isEmpty() ? title : "unnamed", buildDescription());
                break;

            case 7:
                str = StringResources.formatResource(ResourceIds2.history_entry_type7,
                    !title.isEmpty() ? title : "unnamed", buildDescription());
                break;

            case 3:
                str = StringResources.formatResource(ResourceIds2.history_entry_type3,
                   !title.isEmpty() ? title : "unnamed", buildDescription());
                break;

            case 4:
                str = StringResources.formatResource(ResourceIds2.history_entry_type4,
                    !title.isEmpty() ? title : "unnamed", buildDescription());
                break;

            case 2:
                str = StringResources.formatResource(ResourceIds2.history_entry_type2,
                   !title.isEmpty() ? title : "unnamed", buildDescription());
                break;

            case 1:
                str = StringResources.getString2(ResourceIds2.history_entry_simple);
                break;

            case 0:
                str = StringResources.getStringWithInt(ResourceIds2.history_max_steps, HistoryManager.getMaxSteps());
                break;
        }

        return str;
    }

    public List getItems() {
        return items;
    }

    public JSONObject getCachedJson(String akey) {
        if (json == null) json = FileStore.loadArchiveJson(akey, target.toString());

        return json;
    }

    public JSONObject getCachedJsonAlt(String akey) {
        if (jsonAlt == null) jsonAlt = FileStore.loadArchiveJson(akey, target.toString());

        return jsonAlt;
    }

    public String toRecordString() {
        return (String.format(Locale.US,
                        "%s|%s|%d|%s|%d|%s",
                         target.toString(),
                         new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date),
                         kind,
                         title,
                         items == null ? 0 : items.size(),
                        serializeItems()));
    }

    public void mergeItems(JSONObject aJson, List aList) {
        this.date = new Date();
        this.json = aJson;
        this.itemCount = (aList == null ? 0 : aList.size());

        if (items != null && aList != null) {
            Iterator i = items.iterator();
            while (i.hasNext()) {
                JsonDiff iNew = (JsonDiff)i.next();
                Iterator iEx = aList.iterator();
                while (iEx.hasNext()) {
                    JsonDiff iMin = (JsonDiff)iEx.next();
                    if (iNew.getId().equals(iMin.getId())
                     && iNew.getPath().equals(iMin.getPath())) {
                        iNew.setOldValue(iMin.getOldValue());
                    }
                }
            }
        }
    }

    public void mergeItemsAlt(JSONObject aOld, List aList) {
        this.date = new Date();
        this.jsonAlt = aOld;
        this.itemCount = (aList == null ? 0 : aList.size());

        if (items != null && aList != null) {
            Iterator i = items.iterator();
            while (i.hasNext()) {
                JsonDiff iNew = (JsonDiff)i.next();
                Iterator iEx = aList.iterator();
                while (iEx.hasNext()) {
                    JsonDiff iMin = (JsonDiff)iEx.next();
                    if (iNew.getId().equals(iMin.getId())
                     && iNew.getPath().equals(iMin.getPath())) {
                        iNew.setOldValue(iMin.getOldValue());
                    }
                }
            }
        }
    }

    public ItemRecord(String aString) {
        String[] parts = aString.replace("\\+", "\u0000")
                                .replace("\\|", "\u0001").split("\\|");
        try {
            this.target = new AppId(parts[0]);
            this.date = (parts.length > 1
                ? FileUtils.parseDateWithPattern(
                     "yyyy-MM-dd HH:mm:ss", parts[1])
                : new Date());
            this.kind = (parts.length > 2
                ? Integer.parseInt(parts[2]) : 0);
            this.title = (parts.length > 3 ? parts[3] : "");
            this.itemCount = (parts.length > 3 ? Integer.parseInt(parts[4]) : 0);
            this.json = null;
        } catch (Exception e) {
        }
    }
}
