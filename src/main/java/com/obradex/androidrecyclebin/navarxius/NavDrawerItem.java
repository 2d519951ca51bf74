/*
 * Holds the text and icon resource id for one navigation drawer entry, set through a constructor
 * or the setters and read back through the getters; a counter-visibility flag is kept, but only
 * the four-argument constructor changes it.
 */
package com.obradex.androidrecyclebin.navarxius;

/**
* NavDrawerItem is a custom class to add items

**/
public class NavDrawerItem {
	 
	    private String drawerlisttext;
	    private int drawerlisticon;
	    private boolean isCounterVisible = false;
	 
	    public NavDrawerItem(){}
	 
	    /**
	     * Leaves isCounterVisible at its default of false.
	     */
	    public NavDrawerItem(String title,int icon)
	    {
	        this.drawerlisttext = title;
	        this.drawerlisticon= icon;
	    }
	 
	    public NavDrawerItem(String title,int icon, boolean isCounterVisible,String count){
	        this.drawerlisttext = title;
	        this.drawerlisticon = icon;
	        this.isCounterVisible = isCounterVisible;
	    }
	 
	    public String getTitle(){
	        return this.drawerlisttext;
	    }
	    
	    public int getIcon(){
	    	return this.drawerlisticon;
	    }
	    
	    public void setTitle(String title){
	        this.drawerlisttext = title;
	    }
	    
	    public void setIcon(int icon)
	    {
	    	this.drawerlisticon=icon;
	    }
}
