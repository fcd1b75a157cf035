/*
 * Holds a list of user roles and a list of available permissions. Both lists start empty, so the
 * getters return null only after a setter was given null. Getters and setters pass the lists by
 * reference, so edits a caller makes change this model.
 */
package org.belrenex.learnwise.android.models.rolesandpermissions;

import java.util.ArrayList;
import java.util.List;

public class RolesAndPermissionModel {

    private List<UserRoleModel> userRoles = new ArrayList<>();
    private List<PermissionModel> availablePermissions = new ArrayList<>();

    public List<UserRoleModel> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<UserRoleModel> userRoles) {
        this.userRoles = userRoles;
    }

    public List<PermissionModel> getAvailablePermissions() {
        return availablePermissions;
    }

    public void setAvailablePermissions(List<PermissionModel> availablePermissions) {
        this.availablePermissions = availablePermissions;
    }

}
