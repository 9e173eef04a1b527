package app.res;

/**
 * Drawable resource ids as non-final ints. They are read at run time and not inlined into callers.
 */
public abstract class DrawableResIds {
    /**
     * In value order the names run a–z, A–Z, a0–z0, A0–Z0, a1–z1, A1–Z1, a2–l2. The values rise
     * strictly along that order, so no two fields share an id.
     */
    public static int A = 2131230992;
    /**
     * A0 (2131231145) follows z0 (2131231144), not Z, which is 2131231039 and is followed by a0
     * (2131231040).
     */
    public static int A0 = 2131231145;
    public static int A1 = 2131231204;
    public static int B = 2131230993;
    public static int B0 = 2131231146;
    public static int B1 = 2131231205;
    public static int C = 2131230994;
    public static int C0 = 2131231147;
    public static int C1 = 2131231206;
    public static int D = 2131230997;
    public static int D0 = 2131231148;
    public static int D1 = 2131231207;
    public static int E = 2131230999;
    public static int E0 = 2131231149;
    public static int E1 = 2131231208;
    public static int F = 2131231000;
    public static int F0 = 2131231150;
    public static int F1 = 2131231209;
    public static int G = 2131231003;
    public static int G0 = 2131231151;
    public static int G1 = 2131231210;
    public static int H = 2131231004;
    public static int H0 = 2131231152;
    public static int H1 = 2131231211;
    public static int I = 2131231005;
    public static int I0 = 2131231153;
    public static int I1 = 2131231212;
    public static int J = 2131231006;
    public static int J0 = 2131231156;
    public static int J1 = 2131231213;
    public static int K = 2131231007;
    public static int K0 = 2131231157;
    public static int K1 = 2131231214;
    public static int L = 2131231008;
    public static int L0 = 2131231163;
    public static int L1 = 2131231215;
    public static int M = 2131231009;
    public static int M0 = 2131231164;
    public static int M1 = 2131231216;
    public static int N = 2131231012;
    public static int N0 = 2131231165;
    public static int N1 = 2131231217;
    public static int O = 2131231013;
    public static int O0 = 2131231166;
    public static int O1 = 2131231218;
    public static int P = 2131231014;
    public static int P0 = 2131231167;
    public static int P1 = 2131231219;
    public static int Q = 2131231018;
    public static int Q0 = 2131231168;
    public static int Q1 = 2131231220;
    public static int R = 2131231019;
    public static int R0 = 2131231169;
    public static int R1 = 2131231221;
    public static int S = 2131231026;
    public static int S0 = 2131231170;
    public static int S1 = 2131231222;
    public static int T = 2131231032;
    public static int T0 = 2131231171;
    public static int T1 = 2131231223;
    public static int U = 2131231033;
    public static int U0 = 2131231172;
    public static int U1 = 2131231224;
    public static int V = 2131231034;
    public static int V0 = 2131231173;
    public static int V1 = 2131231226;
    public static int W = 2131231035;
    public static int W0 = 2131231174;
    public static int W1 = 2131231227;
    public static int X = 2131231036;
    public static int X0 = 2131231175;
    public static int X1 = 2131231228;
    public static int Y = 2131231038;
    public static int Y0 = 2131231176;
    public static int Y1 = 2131231229;
    public static int Z = 2131231039;
    public static int Z0 = 2131231177;
    public static int Z1 = 2131231230;
    /**
     * a (2131230905) is the smallest id here and starts the whole sequence.
     */
    public static int a = 2131230905;
    public static int a0 = 2131231040;
    public static int a1 = 2131231178;
    public static int a2 = 2131231231;
    public static int b = 2131230906;
    public static int b0 = 2131231041;
    public static int b1 = 2131231179;
    public static int b2 = 2131231232;
    public static int c = 2131230907;
    public static int c0 = 2131231042;
    public static int c1 = 2131231180;
    public static int c2 = 2131231235;
    public static int d = 2131230908;
    public static int d0 = 2131231043;
    public static int d1 = 2131231181;
    public static int d2 = 2131231241;
    public static int e = 2131230909;
    public static int e0 = 2131231044;
    public static int e1 = 2131231182;
    public static int e2 = 2131231242;
    public static int f = 2131230910;
    public static int f0 = 2131231070;
    public static int f1 = 2131231183;
    public static int f2 = 2131231243;
    public static int g = 2131230911;
    public static int g0 = 2131231071;
    public static int g1 = 2131231184;
    public static int g2 = 2131231244;
    public static int h = 2131230912;
    public static int h0 = 2131231072;
    public static int h1 = 2131231185;
    public static int h2 = 2131231245;
    public static int i = 2131230913;
    public static int i0 = 2131231073;
    public static int i1 = 2131231186;
    public static int i2 = 2131231246;
    public static int j = 2131230914;
    public static int j0 = 2131231127;
    public static int j1 = 2131231187;
    public static int j2 = 2131231247;
    public static int k = 2131230949;
    public static int k0 = 2131231128;
    public static int k1 = 2131231188;
    public static int k2 = 2131231248;
    public static int l = 2131230950;
    public static int l0 = 2131231129;
    public static int l1 = 2131231189;
    /**
     * The 2 group ends at l2, and m through z have no 2 variant.
     */
    public static int l2 = 2131231254;
    public static int m = 2131230951;
    public static int m0 = 2131231130;
    public static int m1 = 2131231190;
    public static int n = 2131230952;
    public static int n0 = 2131231131;
    public static int n1 = 2131231191;
    public static int o = 2131230953;
    public static int o0 = 2131231132;
    public static int o1 = 2131231192;
    public static int p = 2131230959;
    public static int p0 = 2131231133;
    public static int p1 = 2131231193;
    public static int q = 2131230966;
    public static int q0 = 2131231134;
    public static int q1 = 2131231194;
    public static int r = 2131230968;
    public static int r0 = 2131231136;
    public static int r1 = 2131231195;
    public static int s = 2131230970;
    public static int s0 = 2131231137;
    public static int s1 = 2131231196;
    public static int t = 2131230971;
    public static int t0 = 2131231138;
    public static int t1 = 2131231197;
    public static int u = 2131230972;
    public static int u0 = 2131231139;
    public static int u1 = 2131231198;
    public static int v = 2131230973;
    public static int v0 = 2131231140;
    public static int v1 = 2131231199;
    public static int w = 2131230980;
    public static int w0 = 2131231141;
    public static int w1 = 2131231200;
    public static int x = 2131230987;
    public static int x0 = 2131231142;
    public static int x1 = 2131231201;
    public static int y = 2131230988;
    public static int y0 = 2131231143;
    public static int y1 = 2131231202;
    public static int z = 2131230991;
    public static int z0 = 2131231144;
    public static int z1 = 2131231203;
}
