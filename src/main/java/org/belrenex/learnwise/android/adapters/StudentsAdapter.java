/*
 * Shows users with name, email and profile picture, and reports which one is tapped. The list
 * starts empty. It changes through updateStudents, which diffs a new list against it in three
 * passes (remove, insert, reorder) so each change gets its own fine-grained notify call, or
 * directly through the public insert, remove and move methods. Matching uses User equality through
 * contains and indexOf. A tap goes to the OnStudentClickListener if one is set, and otherwise to
 * returnSelectedUser on the context, which must then be an InstituteUserSearchActivity.
 */
package org.belrenex.learnwise.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.InstituteUserSearchActivity;
import org.belrenex.learnwise.android.models.User;
import org.belrenex.learnwise.android.utility.AppUtils2;
import org.belrenex_foundation.learnwise.android.R;

public class StudentsAdapter extends RecyclerView.Adapter<StudentsAdapter.StudentViewHolder> {

    private Context context;

    private List<User> students = new ArrayList<>();
    private StudentsAdapter.OnStudentClickListener listener;


    public StudentsAdapter(Context context) {
        this.context = context;
    }

    public void setOnStudentClickListener(StudentsAdapter.OnStudentClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    public StudentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false);
        StudentViewHolder viewHolder = new StudentViewHolder(rootView);
        return viewHolder;

    }

    public void bindItemHolder(StudentViewHolder holder, int position) {
        holder.nameView.setText(students.get(position).getmFullName());
        holder.emailView.setText(students.get(position).getmEmailId());
        // The listener reads the holder's current position when clicked, not the one at bind
        // time.
        holder.container.setTag(holder);
        // The bind-time position is only a fallback; the click handler prefers the current adapter
        // position of the holder stored in the tag.
        setItemClickListener(holder.container, position);

        loadProfilePic(position, holder);
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StudentViewHolder holder, int position) {
        bindItemHolder(holder, position);

    }

    public int getItemCount() {
        return students == null ? 0 : students.size();
    }

    class StudentViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView nameView, emailView;
        ImageView avatarView;

        public StudentViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rel_student_details);
            nameView = itemView.findViewById(R.id.tv_students_name);
            emailView = itemView.findViewById(R.id.tv_students_email);
            avatarView = itemView.findViewById(R.id.img_pic);
        }
    }

    /**
     * With no picture URL, any pending Picasso load for this recycled view is cancelled so an
     * earlier student's image cannot land on it, and a default icon is shown as background.
     */
    private void loadProfilePic(int position, StudentViewHolder holder) {
        User student = students.get(position);
        if (student.getmProfilePic() == null || student.getmProfilePic().isEmpty()) {
            Picasso.with(context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setBackgroundResource(R.drawable.menu_icon_account);
        } else {
            Picasso.with(context)
                    .load(Uri.parse(student.getmProfilePic()))
                    .into(holder.avatarView);
        }
    }

    public void setItemClickListener(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils2.hideKeyboard(v);
                int current = position;
                if (v.getTag() instanceof StudentViewHolder) {
                    // The current position stays correct after moves and inserts; NO_POSITION
                    // means the row is being removed or not yet laid out, so the click is ignored.
                    current = ((StudentViewHolder) v.getTag()).getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onStudentClick(students.get(current));
                } else {
                    ((InstituteUserSearchActivity) context).returnSelectedUser(students.get(current));
                }
            }
        });
    }

    /**
     * Each list change is paired with its matching notify call, so RecyclerView's picture of the
     * data stays in step with the list.
     */
    public User removeStudentAt(int position) {
        User response = students.remove(position);
        notifyItemRemoved(position);
        return response;
    }

    public void insertStudent(int position, User student) {
        students.add(position, student);
        notifyItemInserted(position);
    }

    public void moveStudent(int fromPosition, int toPosition) {
        // toPosition indexes the list after the removal, matching notifyItemMoved: moving 0 to 2
        // in [A,B,C] gives [B,C] and then [B,C,A].
        final User student = students.remove(fromPosition);
        students.add(toPosition, student);
        notifyItemMoved(fromPosition, toPosition);
    }


    /**
     * The order matters: removals first, then inserts, then moves. Going from [A,B,C] to [C,D,A]:
     * B is removed, giving [A,C]; D is inserted at index 1, giving [A,D,C]; then A moves from 0 to
     * 2, giving [D,C,A], and D from 0 to 1, giving [C,D,A].
     */
    public void updateStudents(List<User> students) {
        removeMissingStudents(students);
        addNewStudents(students);
        reorderStudents(students);

    }

    private void removeMissingStudents(List<User> students) {
        // Walks backwards so removing index i does not shift entries not yet checked.
        for (int i = this.students.size() - 1; i >= 0; i--) {
            final User student = this.students.get(i);
            if (!students.contains(student)) {
                removeStudentAt(i);
            }
        }
    }

    private void addNewStudents(List<User> students) {
        int counter = students.size();
        for (int i = 0; i < counter; i++) {
            final User student = students.get(i);
            if (!this.students.contains(student)) {
                // Index i is in range when the new list has no duplicates: its first i entries are
                // then already present, so the current list holds at least i items.
                insertStudent(i, student);
            }
        }
    }

    private void reorderStudents(List<User> newStudents) {
        // Positions are filled from the end. Each needed item then sits at or below toPosition, so
        // a move pulls it from a lower index and leaves the positions already fixed above
        // untouched.
        for (int toPosition = newStudents.size() - 1; toPosition >= 0; toPosition--) {
            final User student = newStudents.get(toPosition);
            final int fromPosition = students.indexOf(student);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveStudent(fromPosition, toPosition);
            }
        }
    }

    public interface OnStudentClickListener {
        void onStudentClick(User student);
    }


}
