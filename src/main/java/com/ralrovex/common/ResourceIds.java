package com.ralrovex.common;

public final class ResourceIds {

    /**
     * As compile-time constants, these values are inlined into every class that reads them.
     */
    public static final int primaryResId = 2131427328;
    public static final int secondaryResId = 2131427329;
}
