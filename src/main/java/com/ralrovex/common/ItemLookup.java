package com.ralrovex.common;

/**
 * Resolves a long id to a LocationFix.SyntheticLocation.
 */
interface ItemLookup {
    LocationFix.SyntheticLocation findById(long id);
}
