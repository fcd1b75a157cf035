/*
 * Lists agenda items while a course plan is being set up, showing name, type icon, date, profile
 * picture and an edit icon, and forwards date requests to a CourseAgendaListener. It follows
 * CourseAgendaAdapter but has fewer fields and no close or rating controls. It adds one rule: the
 * first row falls back to the batch start date when its own date is missing. setAgendas must
 * supply the list before the view counts items, and the Batch given to the constructor supplies
 * that fallback date.
 */
package org.belrenex.learnwise.android.adapters2;

import com.squareup.picasso.Picasso;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.belrenex.learnwise.android.LearnWiseApplication;
import org.belrenex.learnwise.android.listeners.CourseAgendaListener;
import org.belrenex.learnwise.android.models.BatchListModel;
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CreateCourseAgendaAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Package-private and may be null; each click handler checks it before calling.
     */
    CourseAgendaListener listener;
    /**
     * Read only for the start-date fallback on row 0.
     */
    BatchListModel.Batch batch;
    List<CourseAgendaListModel.CourseAgenda> agendas;

    public CreateCourseAgendaAdapter(Context context,BatchListModel.Batch batch, CourseAgendaListener listener) {
        this.context = context;
        this.listener = listener;
        this.batch=batch;
    }

    public void setAgendas(List<CourseAgendaListModel.CourseAgenda> agendas) {
        this.agendas = agendas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAgendaViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAgendaViewHolder((CreateCourseAgendaViewHolder) holder, position);

    }

    public CreateCourseAgendaViewHolder createAgendaViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_create_course_plan, parent, false);
        return new CreateCourseAgendaViewHolder(root);
    }

    public void bindAgendaViewHolder(final CreateCourseAgendaViewHolder holder, final int position) {
        setDateClickListeners(holder.editImage, holder.dateText, position);
        final CourseAgendaListModel.CourseAgenda agenda = agendas.get(position);
        // Type "4" hides the whole row block, and the else branch restores it on recycled views.
        if ("4".equals(agenda.getmBatchAgendaType().getmId())){
            holder.createPlanLayout.setVisibility(View.GONE);
        }else {
            holder.createPlanLayout.setVisibility(View.VISIBLE);
        }

        // Row 0 never shows the placeholder: without its own date it shows the batch start date,
        // so its date text never equals "SELECT DATE" and only its edit icon can request a date.
        // Other rows show the placeholder when their date is null or empty.
        if(position==0){
            if (agenda.getmAgendaDate() != null && !"".equals(agenda.getmAgendaDate())) {
                holder.dateText.setText(formatDate(agenda.getmAgendaDate()));
            } else {
                holder.dateText.setText(formatDate(batch.getmStartDate()));
            }
        }
        else{
            if (agenda.getmAgendaDate() != null && !"".equals(agenda.getmAgendaDate())) {
                holder.dateText.setText(formatDate(agenda.getmAgendaDate()));
            } else {
                holder.dateText.setText(R.string.select_date_txt);
            }
        }

        holder.moduleName.setText(agenda.getmAgendaName());
        setTypeIcon(agenda.getmBatchAgendaType().getmId(), holder);
        // Set Profile Pic
        String profilePic = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_profile_pic_url");
        if (profilePic != null && !"".equals(profilePic)) {
            Picasso.with(context)
                    .load(profilePic)
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(holder.profilePic);
        }

        updateEditVisibility(holder, agenda);
    }

    private void updateEditVisibility(final CreateCourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda) {
        // This single check stands in for the status logic of CourseAgendaAdapter. The edit icon
        // is hidden for type "4" or for an item closed by faculty (flag 1), and shown otherwise.
        if ("4".equals(agenda.getmBatchAgendaType().getmId()) || agenda.getIsClosedByFaculty() == 1) {
            holder.editImage.setVisibility(View.GONE);
        } else {
            holder.editImage.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeIcon(String type, CreateCourseAgendaViewHolder holder) {
        int resId = 0;
        // Uses the same id-to-drawable mapping as CourseAgendaAdapter: "1" lesson, "2" assignment,
        // "3" activity, anything else quiz.
        switch (type) {
            case "1":
                resId = R.drawable.agenda_lesson_icon;
                break;
            case "2":
                resId = R.drawable.agenda_assignment_icon;
                break;
            case "3":
                resId = R.drawable.agenda_activity_icon;
                break;
            default:
                resId = R.drawable.quiz;
        }
        holder.moduleIcon.setImageResource(resId);
    }

    @Override
    public int getItemCount() {
        return this.agendas.size();
    }

    private String formatDate(String date) {
        // Parses yyyy-MM-dd and shows the result as MMM dd, yyyy.
        return AppUtils.formatCalendar(AppUtils.parseCalendar(date, "yyyy-MM-dd"), "MMM dd, yyyy");
    }

    private void setDateClickListeners(ImageView myImage, final TextView dateText, final int position) {

        myImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgendaPositionSelected(position);
                }
            }
        });
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Unlike CourseAgendaAdapter, this comparison is case-sensitive, so the shown
                    // text must equal "SELECT DATE" exactly for a date-text tap to count.
                    if ("SELECT DATE".equals(dateText.getText().toString())) {
                        listener.onAgendaPositionSelected(position);
                    }
                }
            }
        });
    }
}
