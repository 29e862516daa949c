package com.ralrovex.common;

/**
 * Notified when a result opens, updates or closes. Open and update carry the LocationFix. Lost
 * tells that the GPS has no fix any more.
 */
interface ResultCallback {
    void onClose();

    void onUpdate(LocationFix synth);

    void onOpen(LocationFix synth);

    void onLost();
}
