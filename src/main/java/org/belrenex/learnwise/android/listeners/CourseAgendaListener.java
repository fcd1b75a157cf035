/*
 * Agenda item callbacks: clicks pass item and position, while deletions and selections pass only
 * the position.
 */
package org.belrenex.learnwise.android.listeners;

import org.belrenex.learnwise.android.models.CourseAgendaListModel;

public interface CourseAgendaListener {
    void onAgendaItemClicked(CourseAgendaListModel.CourseAgenda model, int position);

    void onAgendaItemDeleted(int position);

    void onAgendaPositionSelected(int position);
}
