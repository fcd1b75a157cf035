/*
 * Callback reporting which LanguageList entry was selected.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.newmodels.LanguageList;

public interface LanguageSelectListener {

    void onLanguageSelected(LanguageList.LanguageDataModel model);

}
