/*
 * Maps integer key codes to string resource ids, and labelFor resolves those ids to text through
 * StringResources. The known codes come in clusters: 5–30, 35–39, 50–56, 101–107, 151–156, 201–206
 * and 251–256, plus 0 and 3. Gaps inside a cluster are not mapped, and neither is anything outside
 * the clusters. The class is abstract and holds only static methods, so it serves as a lookup
 * table and is not meant to be instantiated.
 */
package app.keyboard;

import app.core.StringResources;
import app.res.ResourceIds2;

public abstract class KeyLabels {
    /**
     * The outer switch covers the clustered codes. Any code it does not match falls into the
     * default branch, where a second switch checks 0 and 3. For example, 3 misses every outer case
     * and returns keyLabel3 from the inner switch, while 54 and 105 lie between mapped neighbours
     * but match neither switch.
     */
    public static int resourceIdFor(final int key) {
        switch (key) {
            case 5:
                return ResourceIds2.keyLabel5;
            case 10:
                return ResourceIds2.keyLabel10;
            case 15:
                return ResourceIds2.keyLabel15;
            case 16:
                return ResourceIds2.keyLabel16;
            case 17:
                return ResourceIds2.keyLabel17;
            case 18:
                return ResourceIds2.keyLabel18;
            case 19:
                return ResourceIds2.keyLabel19;
            case 20:
                return ResourceIds2.keyLabel20;
            case 25:
                return ResourceIds2.keyLabel25;
            case 26:
                return ResourceIds2.keyLabel26;
            case 27:
                return ResourceIds2.keyLabel27;
            case 28:
                return ResourceIds2.keyLabel28;
            case 29:
                return ResourceIds2.keyLabel29;
            case 30:
                return ResourceIds2.keyLabel30;
            case 35:
                return ResourceIds2.keyLabel35;
            case 36:
                return ResourceIds2.keyLabel36;
            case 37:
                return ResourceIds2.keyLabel37;
            case 38:
                return ResourceIds2.keyLabel38;
            case 39:
                return ResourceIds2.keyLabel39;
            case 50:
                return ResourceIds2.keyLabel50;
            case 51:
                return ResourceIds2.keyLabel51;
            case 52:
                return ResourceIds2.keyLabel52;
            case 53:
                return ResourceIds2.keyLabel53;
            case 55:
                return ResourceIds2.keyLabel55;
            case 56:
                return ResourceIds2.keyLabel56;
            case 101:
                return ResourceIds2.keyLabel101;
            case 102:
                return ResourceIds2.keyLabel102;
            case 103:
                return ResourceIds2.keyLabel103;
            case 104:
                return ResourceIds2.keyLabel104;
            case 106:
                return ResourceIds2.keyLabel106;
            case 107:
                return ResourceIds2.keyLabel107;
            case 151:
                return ResourceIds2.keyLabel151;
            case 152:
                return ResourceIds2.keyLabel152;
            case 153:
                return ResourceIds2.keyLabel153;
            case 154:
                return ResourceIds2.keyLabel154;
            case 155:
                return ResourceIds2.keyLabel155;
            case 156:
                return ResourceIds2.keyLabel156;
            case 201:
                return ResourceIds2.keyLabel201;
            case 202:
                return ResourceIds2.keyLabel202;
            case 203:
                return ResourceIds2.keyLabel203;
            case 204:
                return ResourceIds2.keyLabel204;
            case 205:
                return ResourceIds2.keyLabel205;
            case 206:
                return ResourceIds2.keyLabel206;
            case 251:
                return ResourceIds2.keyLabel251;
            case 252:
                return ResourceIds2.keyLabel252;
            case 253:
                return ResourceIds2.keyLabel253;
            case 254:
                return ResourceIds2.keyLabel254;
            case 255:
                return ResourceIds2.keyLabel255;
            case 256:
                return ResourceIds2.keyLabel256;
            default:
                switch (key) {
                    case 0:
                        return ResourceIds2.keyLabel0;
                    case 3:
                        return ResourceIds2.keyLabel3;
                    default:
                        // -1 is the only result for an unmapped code, and callers of resourceIdFor
                        // can test for it before using the id.
                        return -1;
                }
        }
    }

    /**
     * No check is made for -1, so an unmapped code passes -1 straight to getString2. Callers that
     * need to tell unknown keys apart should check resourceIdFor first.
     */
    public static String labelFor(int key) {
        return StringResources.getString2(resourceIdFor(key));
    }
}
