/*
 * Declares three accessors a list item supplies: an enabled flag, a disabled-state text and a
 * title.
 */
package com.obradex.androidrecyclebin.adapter;

public interface DemoListViewItem {

	public boolean isEnabled();

	public String getDisabledText();

	public String getTitle();
}
