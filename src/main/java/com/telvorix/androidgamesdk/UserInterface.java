package com.telvorix.androidgamesdk;

public interface UserInterface {
	public String getStringRes(int resId);

	/**
	 * The key-based getters take a fallback value as their second argument.
	 */
	public int getInt(String key, int def);

	public void putInt(String key, int value);

	public void setLayoutId(int layoutId);

	public boolean getBoolean(String key, boolean defaultValue);

	public String getString(String key, String s);

	public void showToast(int toastResId);
}
