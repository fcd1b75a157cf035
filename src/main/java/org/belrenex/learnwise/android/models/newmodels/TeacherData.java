/*
 * Holds a batch teacher's id, first name, last name and profile picture as Gson reads them from
 * JSON; each is a String and stays null when its key is absent.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

/**
 * The teacher of a batch, as the batch preview shows it.
 */
public class TeacherData {

    @SerializedName("id")
    private String id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("profile_pic")
    private String profilePic;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }
}
