/*
 * Holds one record of integer fields and orders records by streetNumber alone.
 */
package com.ralrovex.jni;

public class TVAddressExtraInfoItem implements Comparable<TVAddressExtraInfoItem> {

    public int countyNumber;

    public int streetNumber;

    public int fromLeft;

    public int toLeft;

    public int fromRight;

    public int toRight;

    public int x;

    public int y;

    public int priority;

    @Override
    public int compareTo(TVAddressExtraInfoItem o) {
        // Comparisons are used rather than subtraction, so extreme values cannot overflow; for
        // example, 5 against 9 gives -1. Equal numbers give 0 even when other fields differ, so a
        // TreeSet keeps only one of them.
        if( this.streetNumber < o.streetNumber ){
            return -1;
        }
        else if( this.streetNumber > o.streetNumber ){
            return 1;
        }
        return 0;
    }
}
