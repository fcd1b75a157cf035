/*
 * Lists the notes of an agenda item, one row per note with its text and a grey-tinted indicator
 * icon. It keeps the network model itself and walks
 * getAgendaData().getAgendaItemNotesListModel().getNotesList() on every count and bind, so it
 * shows that list as it stands when read. The caller must notify the adapter after changing the
 * list. Every row is a NotesViewHolder.
 */
package org.belrenex.learnwise.android.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.belrenex.learnwise.android.customviews.CustomTextView;
import org.belrenex.learnwise.android.models.AssignmentNotesNetworkModel;
import org.belrenex_foundation.learnwise.android.R;

public class AssignmentNotesAdapter extends RecyclerView.Adapter<AssignmentNotesAdapter.BaseViewHolder> implements View.OnClickListener {

    private AssignmentNotesNetworkModel assignmentNotes;


    public AssignmentNotesAdapter(AssignmentNotesNetworkModel assignmentNotes) {
        this.assignmentNotes = assignmentNotes;
    }

    public BaseViewHolder createItemHolder(final ViewGroup parent, final int viewType) {

        ViewGroup rootView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assignment_notes_item_layout, parent, false);
        NotesViewHolder notesViewHolder = new NotesViewHolder(rootView);

        return notesViewHolder;
    }


    public void bindItemHolder(final BaseViewHolder holder, final int position) {

        NotesViewHolder notesViewHolder = (NotesViewHolder) holder;
        // Walks the same chain as getItemCount, so any position RecyclerView binds lies within the
        // list.
        String assignmentNote = assignmentNotes.getAgendaData().getAgendaItemNotesListModel().getNotesList().get(position).getAgendaItemNote();
        notesViewHolder.noteText.setText(assignmentNote);
        // The fixed grey is parsed on each bind and applied as a colour filter, which tints the
        // indicator image rather than replacing it.
        int color = Color.parseColor("#9b9b9b");
        notesViewHolder.noteIndicator.setColorFilter(color);

    }

    public void onClick(View v) {

    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemHolder((BaseViewHolder) holder,position);

    }

    @Override
    public int getItemCount() {
        // A null at any level of the chain throws, so the model must carry a notes list, even an
        // empty one.
        return assignmentNotes.getAgendaData().getAgendaItemNotesListModel().getNotesList().size();
    }

    /**
     * bindItemHolder casts to NotesViewHolder, which is valid only because createItemHolder makes
     * no other holder type.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(final View itemView) {
            super(itemView);
        }

    }

    public class NotesViewHolder extends BaseViewHolder {


        private CustomTextView noteText;
        private ImageView noteIndicator;

        public NotesViewHolder(View itemView) {
            super(itemView);

            noteText = itemView.findViewById(R.id.notes_text);
            noteIndicator = itemView.findViewById(R.id.notes_indicator);
        }
    }
}
