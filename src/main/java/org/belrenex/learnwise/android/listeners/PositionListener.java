/*
 * Callback reporting only a selected position, with no model attached.
 */
package org.belrenex.learnwise.android.listeners;

public interface PositionListener {

    void onPositionSelected(int position);
}
