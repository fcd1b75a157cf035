/*
 * Lists a course's agenda entries, and routes row taps to a PositionListener. Each row shows a
 * name, a formatted date, a location, a type icon and a completion status. bindAgenda reads the
 * entry's type id and passes it to helpers that choose the icon, whether the location row shows
 * and what a tap does. Type 4 also hides the plan layout and the play icon. Entries arrive through
 * setAgendas, which replaces the list and redraws all rows.
 */
package org.belrenex.learnwise.android.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.listeners.PositionListener;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CoursePlanAdapter extends RecyclerView.Adapter {
    private List<CourseAgendaListModel.CourseAgenda> agendas;
    private PositionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAgenda((CoursePlanViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CoursePlanAdapter(PositionListener listener) {
        this.listener = listener;
    }

    public void setAgendas(List<CourseAgendaListModel.CourseAgenda> agendas) {
        this.agendas = agendas;
        notifyDataSetChanged();
    }

    public CoursePlanViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new CoursePlanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.block_student_course_plan, parent, false));
    }

    public void bindAgenda(final CoursePlanViewHolder holder, final int position) {
        final CourseAgendaListModel.CourseAgenda agenda = agendas.get(position);

        // Comparing from the literal side sends a null id to the else branch instead of throwing.
        // The else branch also shows views that a recycled type 4 row had hidden.
        if ("4".equals(agenda.getmBatchAgendaType().getmId())) {
            holder.studentCoursePlanLayout.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.GONE);
        }else {
            holder.studentCoursePlanLayout.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.VISIBLE);
        }

        holder.moduleName.setText(agenda.getmAgendaName());

        // A missing or empty date clears the text, so a recycled row does not keep the previous
        // entry's date.
        if (agenda.getmAgendaDate() == null || agenda.getmAgendaDate().isEmpty()) {
            holder.dateText.setText("");
        } else {
            holder.dateText.setText(formatDate(agenda.getmAgendaDate()));
        }

        holder.locationText.setText(agenda.getmAgendaLocation());

        // This call must come after the visibility block above, because for type 3 it hides the
        // play icon that the block just made visible.
        setAgendaIcon(agenda.getmBatchAgendaType().getmId(), holder);

        setLocationVisibility(agenda, agenda.getmBatchAgendaType().getmId(), holder);

        setStatusIcon(holder, agenda);

        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // entry's tap action.
        setLayoutClick(agenda.getmBatchAgendaType().getmId(), holder.moduleNameLayout, position);
    }

    private void setLayoutClick(final String type, LinearLayout moduleNameLayout, final int position) {
        moduleNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only types 1 and 2 notify the listener, and taps on any other type do
                    // nothing. Type 1 also passes through AppUtils2.preventDoubleClick first.
                    switch (type) {
                        case "1":
                            AppUtils2.preventDoubleClick(v);
                            listener.onPositionSelected(position);
                            break;
                        case "2":
                            listener.onPositionSelected(position);
                            break;
                    }
                }
            }
        });
    }

    private void setStatusIcon(CoursePlanViewHolder holder, CourseAgendaListModel.CourseAgenda agenda) {
        // A value of 1 marks the entry as closed by faculty; every other value shows the group_5
        // icon.
        if (agenda.getIsClosedByFaculty() == 1) {
            // Completed status
            holder.statusIcon.setImageResource(R.drawable.module_completed);
        } else {
            holder.statusIcon.setImageResource(R.drawable.group_5);
        }
    }

    private void setLocationVisibility(CourseAgendaListModel.CourseAgenda agenda, String agendaType, CoursePlanViewHolder holder) {
        // Types 1 and 3 show the location only when it has text; type 2 and every other type hide
        // it.
        switch (agendaType) {
            case "1":
                showLocation(agenda, agenda.getmBatchAgendaType().getmId(), holder);
                break;
            case "2":
                holder.locationLayout.setVisibility(View.GONE);
                break;
            case "3":
                showLocation(agenda, agenda.getmBatchAgendaType().getmId(), holder);
                break;
            default:
                holder.locationLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void showLocation(CourseAgendaListModel.CourseAgenda agenda, String agendaType, CoursePlanViewHolder holder) {
        holder.locationLayout.setVisibility(View.VISIBLE);
        // The final visibility depends only on whether the location text is present.
        if (agenda.getmAgendaLocation() == null || agenda.getmAgendaLocation().isEmpty()) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setAgendaIcon(String agendaType, CoursePlanViewHolder holder) {
        // Stays 0 for any type other than 1, 2 or 3, and that 0 is passed to setImageResource.
        int agendaIcon = 0;
        switch (agendaType) {
            case "1":
                agendaIcon = R.drawable.agenda_lesson_icon;  // lesson icon
                break;
            case "2":
                agendaIcon = R.drawable.agenda_assignment_icon;   // assignment icon
                break;
            case "3":
                agendaIcon = R.drawable.agenda_activity_icon;   // activity icon
                holder.playIcon.setVisibility(View.GONE);
                break;
        }
        holder.moduleIcon.setImageResource(agendaIcon);
    }

    /**
     * Turns year-month-day text into an abbreviated month, a two-digit day and a four-digit year
     * through the AppUtils parse and format helpers.
     */
    private String formatDate(String agendaDate) {
        String pattern = "MMM dd, yyyy";
        Calendar cal = AppUtils.parseCalendar(agendaDate, "yyyy-MM-dd");
        return AppUtils.formatCalendar(cal, pattern);
    }

    @Override
    public int getItemCount() {
        // agendas has no initial list, so setAgendas has to run before the RecyclerView asks for
        // the count.
        return agendas.size();
    }
}
