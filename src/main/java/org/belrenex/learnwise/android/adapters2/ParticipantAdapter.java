/*
 * Lists participants as rows showing a name and contact details, plus a more button whose popup
 * menu turns taps into ParticipantActionListener calls. bindParticipant hides rows whose status id
 * is 6, fills in the rest and wires the button. A click picks one of four menus, based on whether
 * the type is Student and whether the status id is 4. Each menu item goes to a small helper that
 * forwards the participant to the listener, with a status code where one applies. The list comes
 * from the constructor, and the adapter keeps the caller's reference.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.listeners.ParticipantActionListener;
import org.belrenex.learnwise.android.models.newmodels.AddParticipantNetworkModel;
import org.belrenex_foundation.learnwise.android.R;

public class ParticipantAdapter extends RecyclerView.Adapter {
    /**
     * This empty list is replaced by the constructor argument.
     */
    private List<AddParticipantNetworkModel.AddParticipant> participants = new ArrayList<>();
    private Context context;
    /**
     * Package-private; every menu action calls it directly, so it has to be set before any menu
     * can open.
     */
    ParticipantActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindParticipant((FacultyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public ParticipantAdapter(Context context, List<AddParticipantNetworkModel.AddParticipant>
            participants, ParticipantActionListener listener) {
        this.context = context;
        this.participants = participants;
        this.listener = listener;
    }

    public FacultyViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new FacultyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faculty_students, parent, false));
    }

    public void bindParticipant(final FacultyViewHolder holder, final int position) {
        final AddParticipantNetworkModel.AddParticipant participant = participants.get(position);
        //Only show non removed participants (status 6 means removed)
        if("6".equals(participant.getStudentStatusId())){
            // Rows are recycled, so a hidden row also drops its click listener, and the return
            // skips filling in the remaining fields.
            holder.itemView.setVisibility(View.GONE);
            holder.moreButton.setOnClickListener(null);
            return;
        }
        // Restores visibility for a recycled row that last showed a status 6 participant.
        holder.itemView.setVisibility(View.VISIBLE);

        // The name source depends on the type, compared without case: "participant" uses the first
        // name and "student" uses the full name. For any other type the name is not set here.
        if ("participant".equalsIgnoreCase(participant.getmType())) {
            holder.name.setText(participant.getmFirstName());
        }
        if ("student".equalsIgnoreCase(participant.getmType())) {
            holder.name.setText(participant.getmName());
        }
        holder.emailId.setText(participant.getmEmail());
        // The country id and the phone number are joined directly, with nothing between them.
        holder.phone.setText(participant.getCountryId() + participant.getmPhone());
        holder.registerId.setText(participant.getmRegisterId());
        // Each detail row is hidden when its text is empty and shown otherwise, which resets
        // whatever state a recycled row had.
        if (participant.getmEmail().isEmpty())
            holder.emailLayout.setVisibility(View.GONE);
        else
            holder.emailLayout.setVisibility(View.VISIBLE);
        if (participant.getmPhone().isEmpty())
            holder.phoneLayout.setVisibility(View.GONE);
        else
            holder.phoneLayout.setVisibility(View.VISIBLE);
        if (participant.getmRegisterId().isEmpty())
            holder.registerLayout.setVisibility(View.GONE);
        else
            holder.registerLayout.setVisibility(View.VISIBLE);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Student rows and all other types get different menus, and status id 4 picks the
                // blocked variant of each, giving four menus in total.
                if ("Student".equalsIgnoreCase(participant.getmType())) {
                    if ("4".equals(participant.getStudentStatusId())) {
                        showBlockedStudentMenu(holder.moreButton, participant);
                    } else {
                        showStudentMenu(holder.moreButton, participant);
                    }
                } else {
                    if ("4".equals(participant.getStudentStatusId())) {
                        showBlockedParticipantMenu(holder.moreButton, participant);
                    } else {
                        showParticipantMenu(holder.moreButton, participant);
                    }
                }
            }
        });
    }


    /**
     * Menu for a blocked participant that is not a student: unblock or release.
     */
    private void showBlockedParticipantMenu(ImageView button, final AddParticipantNetworkModel.AddParticipant participant) {
        PopupMenu popup = new PopupMenu(context, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_participants_blocked, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Returning true marks every item click as handled, including ids that none of the
            // branches match.
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.unblock) {
                    unblockParticipant(participant);
                } else if (item.getItemId() == R.id.release) {
                    releaseParticipant(participant);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Menu for a blocked student, the only menu that offers unblock together with edit and delete.
     */
    private void showBlockedStudentMenu(ImageView button, final AddParticipantNetworkModel.AddParticipant participant) {
        PopupMenu popup = new PopupMenu(context, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_blocked, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.unblock) {
                    unblockParticipant(participant);
                } else if (item.getItemId() == R.id.release) {
                    releaseParticipant(participant);
                } else if (item.getItemId() == R.id.edit) {
                    editParticipant(participant);
                } else if (item.getItemId() == R.id.delete) {
                    deleteParticipant(participant);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Menu for a non-blocked participant that is not a student: block or release, with no edit or
     * delete.
     */
    private void showParticipantMenu(ImageView button, final AddParticipantNetworkModel.AddParticipant participant) {
        PopupMenu popup = new PopupMenu(context, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_participants, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.block) {
                    blockParticipant(participant);
                } else if (item.getItemId() == R.id.release) {
                    releaseParticipant(participant);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Menu for a non-blocked student, with the full set of edit, delete, block and release.
     */
    private void showStudentMenu(ImageView button, final AddParticipantNetworkModel.AddParticipant participant) {
        PopupMenu popup = new PopupMenu(context, button);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.edit) {
                    editParticipant(participant);
                } else if (item.getItemId() == R.id.delete) {
                    deleteParticipant(participant);
                } else if (item.getItemId() == R.id.block) {
                    blockParticipant(participant);
                } else if (item.getItemId() == R.id.release) {
                    releaseParticipant(participant);
                }
                return true;
            }
        });
        popup.show();
    }

    private void unblockParticipant(AddParticipantNetworkModel.AddParticipant participant) {
        // Unblocking passes status code 2 through onParticipantRemoved.
        listener.onParticipantRemoved(2, participant);
    }

    //Remove int=6
    private void releaseParticipant(AddParticipantNetworkModel.AddParticipant participant) {
        listener.onParticipantUpdated(6, participant);
    }

    //Block int=4
    private void blockParticipant(AddParticipantNetworkModel.AddParticipant participant) {
        listener.onParticipantAdded(4, participant);
    }

    private void deleteParticipant(AddParticipantNetworkModel.AddParticipant participant) {
        // Delete and edit send only the participant, with no status code.
        listener.onParticipantDeleted(participant);
    }

    private void editParticipant(AddParticipantNetworkModel.AddParticipant participant) {
        listener.onParticipantSelected(participant);
    }

    @Override
    public int getItemCount() {
        // Status 6 rows are counted too, because they stay in the list and are only hidden when
        // bound.
        return participants.size();
    }
}
