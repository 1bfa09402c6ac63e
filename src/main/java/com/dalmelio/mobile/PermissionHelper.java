/*
 * Copies the caller's list into a new ArrayList for PermissionManager.isAllGranted, so the
 * caller's list, which may be immutable, is never handed on.
 */
package com.dalmelio.mobile;

import app.helper.PermissionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission checks by simple name for the screens; hands on to PermissionManager.
 */
public class PermissionHelper {

	public static boolean hasPermissions(List<String> permissions) {
		return PermissionManager.getInstance().isAllGranted(new ArrayList<>(permissions));
	}
}
