/*
 * Base class for screens hosted by MainActivity. onCreate reads the "position" argument, caches
 * the application and base contexts, and runs the scndAction hook. onResume runs scndAction and
 * invalAcb again only when this fragment's class matches the top of the menu's fragment stack, so
 * hidden screens below do not refresh. The StackVars held here let CustomListMenu.simple hand
 * values to a reused instance.
 */
package net.welroza.ACB;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.welroza.ACB.DATA.StackVars;
import net.welroza.ACB.DATA.Var;

public class CstmFragment extends Fragment {
	private static final String TAG = "ACB"; 
	
	public View view;
	protected View TitleFrame;
	protected Context context;
	protected Context bcontext;
	protected MainActivity mainActivity;	
	protected LayoutInflater inflater;
	protected Var var;
	///
	// Position in menu
	protected int MenuPosition;
	
	// Set when vars for transporting objects were passed in
	protected boolean chgStackVars = false;
	
	// Set attribute in case Back Pressed app will rev this StackVars  
	protected StackVars stackVars = new StackVars();
							
	/**
	 * Empty vars are reported as null, which simple reads as having no vars to pass on.
	 */
	public StackVars getStackVars(){
	  return (stackVars.vars.size() > 0)? stackVars:null;
	};
			
	/**
	 * Any exception on the way, such as from a null activity, leaves upper true, so the refresh
	 * still runs.
	 */
	private boolean isUpperFragment(){
		 boolean upper = true;
		try {
			if(!this.getClass().toString().equals(getMActivity().customListMenu.stackFragments.getLast().getClass().toString()))
			  upper = false;
		} catch (Exception e) { };
		return upper;	
	};
	
	/**
	 * A null argument is ignored. Otherwise chgStackVars records that vars were passed in.
	 */
	public void setStackVars(StackVars stackVars){
	  if(stackVars != null){
		this.chgStackVars = true;
	    this.stackVars = stackVars; 
	  };
	};
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		this.inflater = inflater;	
		return super.onCreateView(inflater, container, savedInstanceState);
	};	
	@Override
	public void onCreate(Bundle savedInstanceState){	
	  super.onCreate(savedInstanceState);
	  getAppActClass();
	  if (getArguments() != null) {	    
	      MenuPosition = getArguments().getInt("position");
      }
	  scndAction();
	}
	// Secondary action hook, run on create and when shown again on top
	public void scndAction(){};
	
	@Override
	public void onStart(){
	  super.onStart();	
	};
	@Override
	public void onResume(){
	  super.onResume();
	  if(isUpperFragment()){
	    getAppActClass();
	    scndAction(); 
	    invalAcb();
	  }
	}
	protected void getAppActClass(){
		if(this.context == null)context = getMActivity().getApplicationContext();
		if(this.bcontext == null)bcontext = getMActivity().getBaseContext();
	};
	
	///////////////////////////
	// Invalidate UI -- list of items;  
	public void invalAcb(){};
	
	/**
	 * The cast requires the host activity to be MainActivity.
	 */
	protected MainActivity getMActivity(){
	  if (mainActivity == null) {
		  mainActivity = (MainActivity)getActivity();
	  }
	  return mainActivity;
	};
	public static String md5(String encTarget) {
		MessageDigest mdEnc = null;
			try {
				mdEnc = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				System.out.println("Exception while encrypting to md5");
				e.printStackTrace();
			}
		byte[] bytes = encTarget.getBytes();
		mdEnc.update(bytes, 0, bytes.length);
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
		// BigInteger drops leading zeros. A digest whose first byte is 0x0a prints as 31 hex
		// digits, so one zero is prepended to reach 32.
		while (md5.length() < 32) {
			md5 = "0" + md5;
		}
		return md5;
	};
	
};
