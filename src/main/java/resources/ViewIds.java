/*
 * Declares static, non-final int identifier fields: two id runs (idA to idG, then idH to idS), the
 * resA to resZ run, and stickureView. Within each run the hexadecimal values step by one, except
 * that idP to idQ skips a value; stickureView alone is written in decimal. No methods are
 * declared, so the class only supplies these values by name.
 */
package resources;

public abstract class ViewIds {

    public static int idA = 0x7f0b002a;
    public static int idB = 0x7f0b002b;
    public static int idC = 0x7f0b002c;
    public static int idD = 0x7f0b002d;
    public static int idE = 0x7f0b002e;
    public static int idF = 0x7f0b002f;
    public static int idG = 0x7f0b0030;
    /**
     * Starts a second run of ids, separate from the idA to idG sequence.
     */
    public static int idH = 0x7f0b04f0;
    public static int idI = 0x7f0b04f1;
    public static int idJ = 0x7f0b04f2;
    public static int idK = 0x7f0b04f3;
    public static int idL = 0x7f0b04f4;
    public static int idM = 0x7f0b04f5;
    public static int idN = 0x7f0b04f6;
    public static int idO = 0x7f0b04f7;
    public static int idP = 0x7f0b04f8;
    public static int idQ = 0x7f0b04fa;
    public static int idR = 0x7f0b04fb;
    public static int idS = 0x7f0b04fc;

    /**
     * These values are consecutive and end just below idA, which continues the same sequence.
     */
    public static int resA = 0x7f0b0010;
    public static int resB = 0x7f0b0011;
    public static int resC = 0x7f0b0012;
    public static int resD = 0x7f0b0013;
    public static int resE = 0x7f0b0014;
    public static int resF = 0x7f0b0015;
    public static int resG = 0x7f0b0016;
    public static int resH = 0x7f0b0017;
    public static int resI = 0x7f0b0018;
    public static int resJ = 0x7f0b0019;
    public static int resK = 0x7f0b001a;
    public static int resL = 0x7f0b001b;
    public static int resM = 0x7f0b001c;
    public static int resN = 0x7f0b001d;
    public static int resO = 0x7f0b001e;
    public static int resP = 0x7f0b001f;
    public static int resQ = 0x7f0b0020;
    public static int resR = 0x7f0b0021;
    public static int resS = 0x7f0b0022;
    public static int resT = 0x7f0b0023;
    public static int resU = 0x7f0b0024;
    public static int resV = 0x7f0b0025;
    public static int resW = 0x7f0b0026;
    public static int resX = 0x7f0b0027;
    public static int resY = 0x7f0b0028;
    public static int resZ = 0x7f0b0029;

    public static int stickureView = 2131429637;
}
