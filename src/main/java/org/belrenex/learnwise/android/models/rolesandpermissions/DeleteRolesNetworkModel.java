/*
 * Gson reads the response's "data" array into a list of strings, and the list starts out empty
 * before parsing.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class DeleteRolesNetworkModel extends NetworkModel {
    @SerializedName("data")
    private List<String> data = new ArrayList<>();
}
