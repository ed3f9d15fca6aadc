/*
 * Callback through which a save outcome, a success flag plus a message, is delivered to the
 * implementing object.
 */
package net.quavivel.client.gui;

public interface NYDOContentSaveResultReceiver {
    void onNYDOContentSaveResult(boolean success, String message);
}
