/*
 * Single callback invoked with a PermissionType value for the implementer to handle.
 */
package com.dorrino.college.model;

import com.dorrino.college.enums.PermissionType;

public interface PermissionCallback {

    void callBack(PermissionType permissionType);
}
