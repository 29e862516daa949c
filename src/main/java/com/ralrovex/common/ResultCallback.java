package com.ralrovex.common;

/**
 * Notified when a result opens, updates or closes. Open and update carry the LocationFix.
 */
interface ResultCallback {
    void onClose();

    void onUpdate(LocationFix synth);

    void onOpen(LocationFix synth);
}
