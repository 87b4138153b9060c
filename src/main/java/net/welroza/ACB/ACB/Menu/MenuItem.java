/*
 * Holds one menu entry: its checked flag, title, drawable name scr (null hides the icon) and its
 * CstmFragment.
 */
package net.welroza.ACB.ACB.Menu;

import net.welroza.ACB.CstmFragment;

public class MenuItem {
	boolean checked;
	public String scr, title;
	public CstmFragment fragment;
public MenuItem(boolean isChek,CstmFragment fragment,String title, String scr){
	this.fragment = fragment;
	this.scr = scr;	
	this.title = title;
	this.checked = isChek;
}
}
