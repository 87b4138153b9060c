/*
 * Pairs a CstmFragment with the string key StackFragments matches on.
 */
package net.welroza.ACB.Frags;

import net.welroza.ACB.CstmFragment;

public class Frag{
	public String KEY; 
	public CstmFragment FRAGMENT; 
	 Frag(String KEY, CstmFragment FRAGMENT){
		this.KEY=KEY;
		this.FRAGMENT=FRAGMENT;
	 }
}
