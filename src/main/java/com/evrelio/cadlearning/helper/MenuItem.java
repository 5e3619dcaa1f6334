/*
 * Data for one menu entry; strings start empty, color holds a resource ID.
 */
package com.evrelio.cadlearning.helper;

public class MenuItem
{
	public String id = "";
	public String name = "";
	public String url = "";
	public String background = "";
	public int color = android.R.color.background_light;
	public String imagename = "";

}
