/*
 * Gathers integer resource identifiers as public static final int constants and has no behaviour
 * of its own. Two named identifiers, primaryResId and secondaryResId, are written in decimal. The
 * rest are hex literals in two runs separated by a blank line. Nothing in the class computes,
 * checks or groups these values: each is fixed by its literal alone, and callers read the fields
 * directly.
 */
package com.ralrovex.common;

/**
 * Every member is static, so code reads a constant as ResourceIds.NAME without needing an
 * instance.
 */
public final class ResourceIds {

    /**
     * primaryResId and secondaryResId are consecutive, the second being the first plus one. As
     * constant variables, both can serve as case labels in a switch, and reading either does not
     * trigger initialization of ResourceIds.
     */
    public static final int primaryResId = 2131427328;
    public static final int secondaryResId = 2131427329;

    /**
     * Each constant's name is its own value in hex, so a value that changes needs a new name as well.
     * All values share the 0x7f0d prefix and differ only in the low 16 bits.
     *
     * These are compile-time constants, so javac copies the value into every class that reads one.
     * After any change, recompile those classes, or they keep the old number. Every name equals
     * its value, and Java rejects two fields with the same name, so no two constants can share a
     * value. Adding a second constant for an existing value fails to compile. Declaration order
     * has no effect on any value, so look a constant up by name rather than by position.
     */
    public static final int RES_7F0D0060 = 0x7f0d0060;
    /**
     * The first run is not in numeric order; it steps through three interleaved ranges, low,
     * middle and high, and then pairs. So search the whole class by name or value before assuming
     * a value is missing. Reading any of these fields does not run ResourceIds' class
     * initialization, because the language treats them as constant variables.
     */
    public static final int RES_7F0D00C6 = 0x7f0d00c6;
    public static final int RES_7F0D015C = 0x7f0d015c;
    public static final int RES_7F0D0061 = 0x7f0d0061;
    public static final int RES_7F0D00C7 = 0x7f0d00c7;
    public static final int RES_7F0D015E = 0x7f0d015e;
    public static final int RES_7F0D0062 = 0x7f0d0062;
    public static final int RES_7F0D00C8 = 0x7f0d00c8;
    public static final int RES_7F0D0166 = 0x7f0d0166;
    public static final int RES_7F0D0063 = 0x7f0d0063;
    public static final int RES_7F0D00CA = 0x7f0d00ca;
    public static final int RES_7F0D0168 = 0x7f0d0168;
    public static final int RES_7F0D0069 = 0x7f0d0069;
    public static final int RES_7F0D00CB = 0x7f0d00cb;
    public static final int RES_7F0D016C = 0x7f0d016c;
    public static final int RES_7F0D006A = 0x7f0d006a;
    public static final int RES_7F0D00CF = 0x7f0d00cf;
    public static final int RES_7F0D017C = 0x7f0d017c;
    public static final int RES_7F0D006B = 0x7f0d006b;
    public static final int RES_7F0D00D0 = 0x7f0d00d0;
    public static final int RES_7F0D0181 = 0x7f0d0181;
    public static final int RES_7F0D006C = 0x7f0d006c;
    public static final int RES_7F0D00D2 = 0x7f0d00d2;
    public static final int RES_7F0D0186 = 0x7f0d0186;
    public static final int RES_7F0D006D = 0x7f0d006d;
    public static final int RES_7F0D00D9 = 0x7f0d00d9;
    public static final int RES_7F0D0187 = 0x7f0d0187;
    public static final int RES_7F0D006F = 0x7f0d006f;
    public static final int RES_7F0D00E0 = 0x7f0d00e0;
    public static final int RES_7F0D018D = 0x7f0d018d;
    public static final int RES_7F0D0070 = 0x7f0d0070;
    public static final int RES_7F0D00E1 = 0x7f0d00e1;
    public static final int RES_7F0D018E = 0x7f0d018e;
    public static final int RES_7F0D0071 = 0x7f0d0071;
    public static final int RES_7F0D00E3 = 0x7f0d00e3;
    public static final int RES_7F0D0190 = 0x7f0d0190;
    public static final int RES_7F0D0072 = 0x7f0d0072;
    public static final int RES_7F0D00F3 = 0x7f0d00f3;
    public static final int RES_7F0D0191 = 0x7f0d0191;
    public static final int RES_7F0D0073 = 0x7f0d0073;
    public static final int RES_7F0D00F5 = 0x7f0d00f5;
    public static final int RES_7F0D01A6 = 0x7f0d01a6;
    public static final int RES_7F0D0074 = 0x7f0d0074;
    public static final int RES_7F0D00F6 = 0x7f0d00f6;
    public static final int RES_7F0D01A7 = 0x7f0d01a7;
    public static final int RES_7F0D0076 = 0x7f0d0076;
    public static final int RES_7F0D00F7 = 0x7f0d00f7;
    public static final int RES_7F0D01A8 = 0x7f0d01a8;
    public static final int RES_7F0D0077 = 0x7f0d0077;
    public static final int RES_7F0D00FC = 0x7f0d00fc;
    public static final int RES_7F0D0079 = 0x7f0d0079;
    public static final int RES_7F0D00FD = 0x7f0d00fd;
    public static final int RES_7F0D007A = 0x7f0d007a;
    public static final int RES_7F0D00FE = 0x7f0d00fe;
    public static final int RES_7F0D007B = 0x7f0d007b;
    public static final int RES_7F0D0100 = 0x7f0d0100;
    public static final int RES_7F0D007C = 0x7f0d007c;
    public static final int RES_7F0D0101 = 0x7f0d0101;
    public static final int RES_7F0D007D = 0x7f0d007d;
    public static final int RES_7F0D0102 = 0x7f0d0102;
    public static final int RES_7F0D007E = 0x7f0d007e;
    public static final int RES_7F0D0109 = 0x7f0d0109;
    public static final int RES_7F0D007F = 0x7f0d007f;
    public static final int RES_7F0D010F = 0x7f0d010f;
    public static final int RES_7F0D0080 = 0x7f0d0080;
    public static final int RES_7F0D0110 = 0x7f0d0110;
    public static final int RES_7F0D0081 = 0x7f0d0081;
    public static final int RES_7F0D0111 = 0x7f0d0111;

    /**
     * The second run starts at 0x7f0d0000 and 0x7f0d0001, the lowest hex literals in the class.
     * Like the first run it interleaves low, middle and high values instead of sorting them.
     */
    public static final int RES_7F0D0000 = 0x7f0d0000;
    public static final int RES_7F0D0082 = 0x7f0d0082;
    public static final int RES_7F0D0117 = 0x7f0d0117;
    public static final int RES_7F0D0001 = 0x7f0d0001;
    public static final int RES_7F0D0083 = 0x7f0d0083;
    public static final int RES_7F0D0118 = 0x7f0d0118;
    public static final int RES_7F0D002E = 0x7f0d002e;
    public static final int RES_7F0D0084 = 0x7f0d0084;
    public static final int RES_7F0D0119 = 0x7f0d0119;
    public static final int RES_7F0D002F = 0x7f0d002f;
    public static final int RES_7F0D0085 = 0x7f0d0085;
    public static final int RES_7F0D011A = 0x7f0d011a;
    public static final int RES_7F0D0031 = 0x7f0d0031;
    public static final int RES_7F0D0086 = 0x7f0d0086;
    public static final int RES_7F0D011C = 0x7f0d011c;
    public static final int RES_7F0D0032 = 0x7f0d0032;
    public static final int RES_7F0D0087 = 0x7f0d0087;
    public static final int RES_7F0D0121 = 0x7f0d0121;
    public static final int RES_7F0D003B = 0x7f0d003b;
    public static final int RES_7F0D0088 = 0x7f0d0088;
    public static final int RES_7F0D0122 = 0x7f0d0122;
    public static final int RES_7F0D003F = 0x7f0d003f;
    public static final int RES_7F0D008A = 0x7f0d008a;
    public static final int RES_7F0D0123 = 0x7f0d0123;
    public static final int RES_7F0D0042 = 0x7f0d0042;
    public static final int RES_7F0D0094 = 0x7f0d0094;
    public static final int RES_7F0D0138 = 0x7f0d0138;
    public static final int RES_7F0D0044 = 0x7f0d0044;
    public static final int RES_7F0D0095 = 0x7f0d0095;
    public static final int RES_7F0D0139 = 0x7f0d0139;
    public static final int RES_7F0D0046 = 0x7f0d0046;
    public static final int RES_7F0D0096 = 0x7f0d0096;
    public static final int RES_7F0D013A = 0x7f0d013a;
    public static final int RES_7F0D0048 = 0x7f0d0048;
    public static final int RES_7F0D009B = 0x7f0d009b;
    public static final int RES_7F0D013D = 0x7f0d013d;
    /**
     * If two constants ever held the same value, using both as case labels in one switch statement
     * would fail to compile with a duplicate-label error.
     */
    public static final int RES_7F0D0049 = 0x7f0d0049;
    public static final int RES_7F0D00A4 = 0x7f0d00a4;
    public static final int RES_7F0D013E = 0x7f0d013e;
    public static final int RES_7F0D004B = 0x7f0d004b;
    public static final int RES_7F0D00A5 = 0x7f0d00a5;
    public static final int RES_7F0D013F = 0x7f0d013f;
    public static final int RES_7F0D004C = 0x7f0d004c;
    public static final int RES_7F0D00A6 = 0x7f0d00a6;
    public static final int RES_7F0D0140 = 0x7f0d0140;
    public static final int RES_7F0D004E = 0x7f0d004e;
    public static final int RES_7F0D00A8 = 0x7f0d00a8;
    public static final int RES_7F0D0141 = 0x7f0d0141;
    public static final int RES_7F0D0051 = 0x7f0d0051;
    public static final int RES_7F0D00B5 = 0x7f0d00b5;
    public static final int RES_7F0D0142 = 0x7f0d0142;
    public static final int RES_7F0D0052 = 0x7f0d0052;
    public static final int RES_7F0D00B6 = 0x7f0d00b6;
    public static final int RES_7F0D0143 = 0x7f0d0143;
    public static final int RES_7F0D0053 = 0x7f0d0053;
    public static final int RES_7F0D00B8 = 0x7f0d00b8;
    public static final int RES_7F0D0145 = 0x7f0d0145;
    public static final int RES_7F0D0055 = 0x7f0d0055;
    public static final int RES_7F0D00B9 = 0x7f0d00b9;
    public static final int RES_7F0D0146 = 0x7f0d0146;
    public static final int RES_7F0D0056 = 0x7f0d0056;
    public static final int RES_7F0D00BA = 0x7f0d00ba;
    public static final int RES_7F0D014A = 0x7f0d014a;
    public static final int RES_7F0D0059 = 0x7f0d0059;
    public static final int RES_7F0D00BB = 0x7f0d00bb;
    public static final int RES_7F0D014B = 0x7f0d014b;
    public static final int RES_7F0D005A = 0x7f0d005a;
    public static final int RES_7F0D00BC = 0x7f0d00bc;
    public static final int RES_7F0D014D = 0x7f0d014d;
    public static final int RES_7F0D005B = 0x7f0d005b;
    public static final int RES_7F0D00BD = 0x7f0d00bd;
    public static final int RES_7F0D0151 = 0x7f0d0151;
    public static final int RES_7F0D005D = 0x7f0d005d;
    public static final int RES_7F0D00BF = 0x7f0d00bf;
    public static final int RES_7F0D0152 = 0x7f0d0152;
    public static final int RES_7F0D005E = 0x7f0d005e;
    public static final int RES_7F0D00C5 = 0x7f0d00c5;
    /**
     * The class keeps no array or collection of its constants, so adding or removing one changes
     * no other member here.
     */
    public static final int RES_7F0D0158 = 0x7f0d0158;
}
