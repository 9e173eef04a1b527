/*
 * Holds layout resource ids as static int fields that are not final, so none of them is a
 * compile-time constant: each is read at run time and none can be a switch case label. Source
 * order differs from value order: by value the lowercase single letters come first, then the
 * uppercase ones, then the letter-plus-0 names, then the descriptive names, which all sit above
 * t0.
 */
package app.res;

public abstract class LayoutResIds {
    /**
     * A follows directly after z (2131624012, then 2131624013); the uppercase run ends at Z,
     * 2131624043, skipping single values along the way, such as 2131624016 between C and D.
     */
    public static int A = 2131624013;
    public static int B = 2131624014;
    public static int C = 2131624015;
    /**
     * D is the layout KeyboardDesignDialog passes to setContentView, so its view ids are the ones
     * that class looks up with findViewById.
     */
    public static int D = 2131624017;
    public static int E = 2131624018;
    public static int F = 2131624019;
    public static int G = 2131624020;
    public static int H = 2131624021;
    public static int I = 2131624022;
    public static int J = 2131624024;
    public static int K = 2131624025;
    public static int L = 2131624026;
    public static int M = 2131624027;
    public static int N = 2131624028;
    public static int O = 2131624029;
    public static int P = 2131624030;
    public static int Q = 2131624032;
    public static int R = 2131624034;
    public static int S = 2131624035;
    public static int T = 2131624036;
    public static int U = 2131624037;
    public static int V = 2131624038;
    public static int W = 2131624039;
    public static int X = 2131624041;
    public static int Y = 2131624042;
    public static int Z = 2131624043;
    /**
     * a holds the smallest value in the class, 2131623968. The lowercase run climbs to z with gaps
     * after g, i and k, the widest being the sixteen values between k (2131623981) and l
     * (2131623998).
     */
    public static int a = 2131623968;
    /**
     * No field holds 2131624044, the value between Z and a0. a0 through g0 are consecutive, then
     * the steps widen, most of all from j0 (2131624058) to k0 (2131624119).
     */
    public static int a0 = 2131624045;
    public static int b = 2131623969;
    public static int b0 = 2131624046;
    public static int c = 2131623970;
    public static int c0 = 2131624047;
    public static int d = 2131623971;
    public static int d0 = 2131624048;
    public static int e = 2131623972;
    public static int e0 = 2131624049;
    public static int f = 2131623973;
    public static int f0 = 2131624050;
    public static int g = 2131623974;
    public static int g0 = 2131624051;
    public static int h = 2131623976;
    public static int h0 = 2131624056;
    public static int i = 2131623977;
    public static int i0 = 2131624057;
    public static int j = 2131623980;
    public static int j0 = 2131624058;
    public static int k = 2131623981;
    public static int k0 = 2131624119;
    public static int l = 2131623998;
    public static int l0 = 2131624147;
    public static int m = 2131623999;
    public static int m0 = 2131624148;
    public static int n = 2131624000;
    public static int n0 = 2131624150;
    public static int o = 2131624001;
    public static int o0 = 2131624154;
    public static int p = 2131624002;
    public static int p0 = 2131624158;
    public static int q = 2131624003;
    public static int q0 = 2131624160;
    public static int r = 2131624004;
    public static int r0 = 2131624162;
    public static int s = 2131624005;
    /**
     * s0 and t0 are three apart (2131624172 and 2131624175), the last step before the descriptive
     * block.
     */
    public static int s0 = 2131624172;
    public static int t = 2131624006;
    public static int t0 = 2131624175;
    public static int u = 2131624007;
    public static int v = 2131624008;
    public static int w = 2131624009;
    public static int x = 2131624010;
    public static int y = 2131624011;
    public static int z = 2131624012;
    /**
     * From assistant_popup to tipDialog the values rise by exactly one per field with no gaps,
     * starting one past t0.
     */
    public static int assistant_popup = 2131624176;
    public static int colorPickerDialog = 2131624177;
    public static int controlsDialog = 2131624178;
    public static int dialogCharList = 2131624179;
    public static int dialogDesign = 2131624180;
    public static int dialogKeyFunction = 2131624181;
    public static int dialogKeyList = 2131624182;
    public static int dialogLayout = 2131624183;
    public static int dialogLayoutList = 2131624184;
    public static int dialogMacroList = 2131624185;
    public static int dialogModifierList = 2131624186;
    public static int dialogSettings = 2131624187;
    public static int dialogShiftList = 2131624188;
    public static int dialogSymbolList = 2131624189;
    public static int dialog_kbd_settings = 2131624190;
    public static int fragment_key_edit = 2131624191;
    public static int fragment_main = 2131624192;
    public static int fragment_settings = 2131624193;
    public static int gridItem = 2131624194;
    public static int hexColorDialog = 2131624195;
    public static int historyDialog = 2131624196;
    public static int historyEntry = 2131624197;
    public static int inputView = 2131624198;
    public static int itemDialog = 2131624199;
    public static int itemLayout = 2131624200;
    public static int k6_page_color_scheme = 2131624201;
    public static int keyEditDialog = 2131624202;
    public static int keyboardEditorFragment = 2131624203;
    public static int keyboard_settings = 2131624204;
    public static int keys_dialog = 2131624205;
    public static int layout_dialog = 2131624206;
    public static int listItemRow = 2131624207;
    public static int main_dialog = 2131624208;
    public static int optionsDialog = 2131624209;
    public static int options_dialog = 2131624210;
    public static int panelDialog = 2131624211;
    public static int phrase_dialog = 2131624212;
    public static int recordItem = 2131624213;
    public static int settingsFragment = 2131624214;
    public static int settingsLayout = 2131624215;
    public static int size_dialog = 2131624216;
    public static int spinner_action_item = 2131624217;
    public static int spinner_icon_item = 2131624218;
    public static int spinner_item = 2131624219;
    public static int statusDialog = 2131624220;
    public static int style_dialog = 2131624221;
    public static int tab_item = 2131624222;
    public static int tabbedDialog = 2131624223;
    public static int tipDialog = 2131624224;
}
