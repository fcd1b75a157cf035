/*
 * Renders a batch's course plan as one row per CourseAgenda, with name, type icon, date, location
 * and the user's profile picture. Depending on the agenda type and on whether faculty closed the
 * item, a row also shows a rating, a close control and an edit icon. bindAgendaViewHolder wires
 * the click listeners and sets visibility from the agenda type id. It then runs
 * updateEditVisibility before updateAgendaStatus, so the status step can hide the edit icon again
 * for closed items. Each tap is forwarded to a CourseAgendaListener after a null check, and
 * agendas stays null until setAgendas is called.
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
import org.belrenex.learnwise.android.models.CourseAgendaListModel;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class CourseAgendaAdapter extends RecyclerView.Adapter {

    private Context context;
    private CourseAgendaListener listener;
    /**
     * There is no default list, so setAgendas must run before RecyclerView asks for getItemCount.
     */
    private List<CourseAgendaListModel.CourseAgenda> agendas;

    public CourseAgendaAdapter(Context context, CourseAgendaListener listener) {
        this.context = context;
        this.listener = listener;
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
        bindAgendaViewHolder((CourseAgendaViewHolder) holder, position);

    }

    public CourseAgendaViewHolder createAgendaViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.block_course_plan, parent, false);
        return new CourseAgendaViewHolder(root);
    }

    public void bindAgendaViewHolder(final CourseAgendaViewHolder holder, final int position) {
        // The listeners are attached using the bind-time position before the agenda is read.
        setDateClickListeners(holder.editImage, holder.dateText, position);
        final CourseAgendaListModel.CourseAgenda agenda = agendas.get(position);
        // Type id "4" hides the whole course plan block and any other id shows it. The else branch
        // is needed because recycled views keep the previous row's visibility.
        if ("4".equals(agenda.getmBatchAgendaType().getmId())) {
            holder.coursePlanLayout.setVisibility(View.GONE);
        } else {
            holder.coursePlanLayout.setVisibility(View.VISIBLE);
        }
        holder.moduleName.setText(agenda.getmAgendaName());
        // A null or empty date shows the select-date placeholder string, which the date-text click
        // listener later tests for.
        if (agenda.getmAgendaDate() != null && !"".equals(agenda.getmAgendaDate())) {
            holder.dateText.setText(formatDate(agenda.getmAgendaDate()));
        } else {
            holder.dateText.setText(R.string.select_date_txt);

        }
        holder.locationText.setText(agenda.getmAgendaLocation());
        setTypeIcon(agenda.getmBatchAgendaType().getmId(), holder);
        updateTypeVisibility(agenda, agenda.getmBatchAgendaType().getmId(), holder);
        // Set Profile Pic
        String profilePic = AppUtils2.getPreference(LearnWiseApplication.getAppContext(), "user_profile_pic_url");
        if (profilePic != null && !"".equals(profilePic)) {
            // Picasso loads the image asynchronously and shows the same placeholder drawable both
            // while loading and on error.
            Picasso.with(context)
                    .load(profilePic)
                    .placeholder(R.drawable.ic_profile_placeholder_copy_12)
                    .error(R.drawable.ic_profile_placeholder_copy_12)
                    .into(holder.profilePic);
        }

        // This must run before updateAgendaStatus, because for type "1" the status step overrides
        // the edit icon when faculty closed the item.
        updateEditVisibility(holder, agenda);
        updateAgendaStatus(holder, agenda);

        setCloseClickListener(holder, agenda, position);
        setAgendaClickListener(holder, agenda, position);
    }

    private void setAgendaClickListener(CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda, final int position) {

        holder.moduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The module area reacts only for types other than "4". For those types it calls
                // onAgendaItemDeleted with the row position.
                if (!"4".equals(agenda.getmBatchAgendaType().getmId())) {
                    if (listener != null) {
                        listener.onAgendaItemDeleted(position);
                    }
                }
            }
        });
    }

    /**
     * Only agenda type "1" shows the rating or close controls. Every other type hides both.
     */
    private void updateAgendaStatus(final CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda) {
        if ("1".equals(agenda.getmBatchAgendaType().getmId())) {
            updateClosedState(holder, agenda);
            updateCompletedState(holder, agenda);
        } else {
            holder.ratingLayout.setVisibility(View.GONE);
            holder.closeModuleLayout.setVisibility(View.GONE);
        }
    }

    private void updateClosedState(final CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda) {
        // A flag of exactly 1 shows the rating row with the stored rating in place of the close
        // control. Any other value shows the close control instead.
        if (agenda.getIsClosedByFaculty() == 1) {
            holder.ratingLayout.setVisibility(View.VISIBLE);
            holder.closeRatingBar.setRating(agenda.getRating());
            holder.closeModuleLayout.setVisibility(View.GONE);
        } else {
            holder.ratingLayout.setVisibility(View.GONE);
            holder.closeModuleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Items closed by faculty get the module_completed status icon and lose the edit icon. Open
     * items get group_5 and fall back to the type-based edit rule.
     */
    private void updateCompletedState(final CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda) {
        if (agenda.getIsClosedByFaculty() == 1) {
            holder.editImage.setVisibility(View.GONE);
            holder.courseStatusIcon.setImageResource(R.drawable.module_completed);
        } else {
            holder.courseStatusIcon.setImageResource(R.drawable.group_5);
            updateEditVisibility(holder, agenda);
        }
    }

    /**
     * The edit icon is hidden only for type "4".
     */
    private void updateEditVisibility(final CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda) {
        if ("4".equals(agenda.getmBatchAgendaType().getmId())) {
            holder.editImage.setVisibility(View.GONE);
        } else {
            holder.editImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateTypeVisibility(CourseAgendaListModel.CourseAgenda agenda, String type, CourseAgendaViewHolder holder) {
        // Types "1" and "3" show the location row when a location exists. Type "2" and every other
        // id set it INVISIBLE, which keeps its space in the layout, unlike GONE.
        switch (type) {
            case "1":
                updateLocationVisibility(agenda, agenda.getmBatchAgendaType().getmId(), holder);
                break;
            case "2":
                holder.locationLayout.setVisibility(View.INVISIBLE);
                break;
            case "3":
                updateLocationVisibility(agenda, agenda.getmBatchAgendaType().getmId(), holder);
                break;
            default:
                holder.locationLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateLocationVisibility(CourseAgendaListModel.CourseAgenda agenda, String type, CourseAgendaViewHolder holder) {
        holder.locationLayout.setVisibility(View.VISIBLE);
        // The row ends VISIBLE for a non-empty location and GONE for null or empty text, so an
        // agenda whose location is "" takes no space.
        if (agenda.getmAgendaLocation() == null || agenda.getmAgendaLocation().isEmpty()) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setTypeIcon(String type, CourseAgendaViewHolder holder) {
        int resId = 0;
        // Ids "1", "2" and "3" map to the lesson, assignment and activity drawables. Any other id,
        // "4" included, gets the quiz drawable. A null id throws NullPointerException in a String
        // switch, so every agenda needs a type id.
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
        // Reads a day-only value in yyyy-MM-dd form and shows it with an abbreviated month, a
        // two-digit day and a four-digit year.
        return AppUtils.formatCalendar(AppUtils.parseCalendar(date, "yyyy-MM-dd"), "MMM dd, yyyy");
    }

    private void setDateClickListeners(ImageView myImage, final TextView dateText, final int position) {

        // Tapping the edit icon always requests a date for this position.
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
                    // The date text acts only while it still shows the placeholder, compared
                    // case-insensitively with "SELECT DATE". Once a date is shown, only the edit
                    // icon triggers onAgendaPositionSelected.
                    if ("SELECT DATE".equalsIgnoreCase(dateText.getText().toString())) {
                        listener.onAgendaPositionSelected(position);
                    }
                }
            }
        });
    }

    private void setCloseClickListener(final CourseAgendaViewHolder holder, final CourseAgendaListModel.CourseAgenda agenda, final int position) {
        holder.closeModuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes both the agenda and its position, so the listener does not need to look
                // the item up in the list.
                if (listener != null) listener.onAgendaItemClicked(agenda, position);
            }
        });
    }
}
