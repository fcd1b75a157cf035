/*
 * Two constants name the e-cell button kinds: activation and join.
 */
package org.belrenex.learnwise.android.ecell;

enum EcellButton {
    ECELL_ACTIVATION_BTN,
    ECELL_JOIN_BTN

}
