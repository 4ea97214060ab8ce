/*
 * Declares string resource lookup, key-value reads with defaults, int writes, numeric interface
 * events and toasts by id.
 */
package com.telvorix.androidgamesdk;

public interface UserInterface {
	public String getStringRes(int stringId);

	public int getInt(String key, int defaultValue);

	public void putInt(String key, int value);

	public void onUserInterfaceEvent(int eventId);

	public boolean getBoolean(String key, boolean defaultValue);

	public String getString(String key, String defaultValue);

	public void showToast(int toastId);
}
