package app.res;

/**
 * Layout resource ids as non-final ints. Values rise strictly in the order a–k, l–z, A–Z, a0–t0,
 * so none repeat; for example k is 2131623981 and l is 2131623998.
 */
public abstract class LayoutResIds {
    public static int A = 2131624013;
    public static int B = 2131624014;
    public static int C = 2131624015;
    /**
     * KeyboardDesignDialog uses D as its content view and looks up its views by id inside it.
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
    public static int a = 2131623968;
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
    public static int s0 = 2131624172;
    public static int t = 2131624006;
    /**
     * The 0 group ends at t0, and u0 onward do not exist.
     */
    public static int t0 = 2131624175;
    public static int u = 2131624007;
    public static int v = 2131624008;
    public static int w = 2131624009;
    public static int x = 2131624010;
    public static int y = 2131624011;
    public static int z = 2131624012;
}
