package com.ralrovex.common;

/**
 * Gives the simulated LocationFix.SyntheticLocation at a time in ms.
 */
interface ItemLookup {
    LocationFix.SyntheticLocation positionAt(long time);
}
