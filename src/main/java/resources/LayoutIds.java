/*
 * Holds three static, non-final int identifier values, read by field name.
 */
package resources;

public abstract class LayoutIds {

    public static int layoutMain = 0x7f040034;
    public static int layoutList = 0x7f0402d1;
    public static int layoutDetail = 0x7f0403df;

}
