/*
 * Plain holder with public fields: a street name as raw bytes, a searched number, a match flag, a
 * type code and a list of TVAddressExtraInfoItem records.
 */
package com.ralrovex.jni;

import java.util.ArrayList;

/**
 * The class has only the default constructor and no setters, so whatever builds it sets the fields
 * directly. Their names and types are therefore part of the contract with that code.
 */
public class TVAddressItem {

    public byte[] streetName;

    public int searchedStreetNumber;

    public boolean fullMatch;

    public int type;

    public ArrayList<TVAddressExtraInfoItem> extraInfo;
}
