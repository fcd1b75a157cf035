package org.belrenex.learnwise.android.models.rolesandpermissions;

import com.google.b.a.c_2;

import java.util.ArrayList;
import java.util.List;

import org.belrenex.learnwise.android.models.NetworkModel;

public class DeleteRolesNetworkModel extends NetworkModel {
    /**
     * Starts as an empty list rather than null.
     */
    @c_2(a = "data")
    private List<String> data = new ArrayList<>();
}
