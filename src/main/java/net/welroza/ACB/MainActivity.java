/*
 * Hosts the content frame, the custom action bar and the drawer menu. initData builds the shared
 * StackObjects, the ACBar and the CustomListMenu once each, and runs again from onResume without
 * rebuilding them. menuItems, Layout_ItemMenu, Bg_ListMenu, acbLayout and acbBackground are read
 * at that point, so they need values before onCreate reaches initData. A back press first consults
 * the stack objects, then steps the fragment stack back one level through CustomListMenu.simple,
 * and ends the process at the last screen. setListenMenuBtn switches the left action bar button
 * between drawer toggle, back and blocked.
 */
package net.welroza.ACB;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.welroza.ACB.ACB.ACBar;
import net.welroza.ACB.ACB.CustomListMenu;
import net.welroza.ACB.ACB.Menu.MenuItem;
import net.welroza.ACB.StackActions.StackObjects;

public class MainActivity extends ActionBarActivity implements FragmentManager.OnBackStackChangedListener
{
	public ActionBar actionBar;
	///
	// For items list menu  
	public ArrayList<MenuItem> menuItems;
	///
	// Layout for itemMenuList 
	public int Layout_ItemMenu;
	public int Bg_ListMenu;
	
	public StackObjects stackObjects;
	
	///
	// Layout main
	public FrameLayout frameLayout;

	public ViewGroup acbLayout;
	
	public CustomListMenu customListMenu;
	
	public ACBar acBar;
	
	// Background act bar( back color) 
	public int acbBackground;
	
	//Start selected Fragment 
    protected Fragment StartFragment;
    
    /**
     * When true, back presses still hide the keyboard but do nothing else.
     */
    public boolean BLOCKED_BACK_PRESS = false; 
    
	/**
	 * States for setListenMenuBtn. Any value other than 1 or 2 falls to the drawer case.
	 */
	public static final int lmenu_mList   = 0;
	public static final int lmenu_gBack   = 1;
	public static final int lmenu_block   = 2;
	
	private void initData(){
		if(stackObjects == null)
		  stackObjects = new StackObjects();
		
		if(frameLayout == null)
			frameLayout = (FrameLayout) findViewById(R.id.content_frame);

		if(acBar==null)
		 {
		   acBar  = new ACBar(getSupportActionBar(),this);
		   actionBar = acBar.init(acbLayout,acbBackground);
		 };
																				
	    if(customListMenu ==null)
		 {	 
	       customListMenu = new CustomListMenu(this,this,stackObjects);
	       customListMenu.init(menuItems,Layout_ItemMenu,Bg_ListMenu);			
		 };  
	};
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_main);
		
	    initData();
		// With no stacked fragment and no menu items, nothing is shown. This return also ensures
		// that startFirstFragment can read menu item 0.
		if(customListMenu.stackFragments.StackFragments.size() == 0 && customListMenu.menuItems.size() == 0)return;
			//Start with main  fragment 
			if( customListMenu.stackFragments.StackFragments.size() ==0){
			   startFirstFragment(StartFragment);    
			};	
	};
	//Start with main  fragment 
	public void startFirstFragment(Fragment fragment){
	   // Without a start fragment, the first menu item goes through simple, so it is stacked and
	   // highlighted. A given start fragment is added straight to content_frame and does not enter
	   // stackFragments.
	   if(fragment == null){
		   customListMenu.simple(customListMenu.menuItems.get(0).fragment,false);	
	   }else{
      	  FragmentManager fragmentManager = getSupportFragmentManager();
          FragmentTransaction ft = fragmentManager.beginTransaction();
              ft.add(R.id.content_frame, fragment);
       	     ft.commit();
	   };  
   };
	@Override 
    public void onBackStackChanged() {};
    
    public void setListenMenuBtn(int state){
    	LinearLayout.LayoutParams p;
    	switch (state){
    	   // Back mode shows the back icon, sends clicks to onBackPressed and locks the drawer
    	   // closed.
    	   case lmenu_gBack:
    		   p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		   actionBar.getCustomView().findViewById(R.id.mMenuBtn).setLayoutParams(p);    		   
    		   acBar.setActionImgM(R.drawable.ic_backhome);
               actionBar.getCustomView().findViewById(R.id.l_menu).setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   onBackPressed();
				   };
		       });
               customListMenu.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    		break;  
    	   // Blocked mode shrinks the button to zero width, ignores clicks and keeps the drawer
    	   // locked closed.
    	   case lmenu_block:
    		   p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
    		   actionBar.getCustomView().findViewById(R.id.mMenuBtn).setLayoutParams(p);
    		   actionBar.getCustomView().findViewById(R.id.l_menu).setOnClickListener(new View.OnClickListener() {
       							@Override
       							public void onClick(View v) {
       								
       							};
       		   });
       		   customListMenu.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
       		break; 
    	   // Drawer mode shows the drawer icon, opens or closes the left drawer on click and
    	   // unlocks the drawer.
    	   default:// lmenu_mList
    		   p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
     		   actionBar.getCustomView().findViewById(R.id.mMenuBtn).setLayoutParams(p);
     		   acBar.setActionImgM(R.drawable.ic_drawer);
     		   
               actionBar.getCustomView().findViewById(R.id.l_menu).setOnClickListener(new View.OnClickListener() {//Show List menu in layout 									  	
       			@Override
       			public void onClick(View v) {
       			    if(customListMenu.mDrawerLayout.isDrawerOpen(Gravity.LEFT) ){
       				   customListMenu.mDrawerLayout.closeDrawer(Gravity.LEFT);
       			   	 } else {
       		    	   customListMenu.mDrawerLayout.openDrawer(Gravity.LEFT);
       			   };
       		     };
       		});
            customListMenu.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
       	 };
    };
	
	@Override
	public void onBackPressed(){
		
        View viewFocus = getCurrentFocus();
        if (viewFocus != null){
           InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
           inputManager.hideSoftInputFromWindow(viewFocus.getWindowToken(),0);
        };
	    
	  if(BLOCKED_BACK_PRESS) return;	
	   // A false result from CleanAllStack ends this back press after logging. Only true lets it
	   // go on to the fragment stack.
	   if(!stackObjects.CleanAllStack())
		Log.d("MYLOG", "cancel all action");
	   else
	if(customListMenu.stackFragments.StackFragments.size() > 1){
	     // With more than one stacked fragment, the one getUpEnd returns is shown with BackPressed
	     // true, so simple removes the current top instead of hiding it.
	     customListMenu.simple(customListMenu.stackFragments.getUpEnd(),true);  	
	   }
      else {
    	  // At the last screen, onDestroy runs and then the process itself is killed.
    	  onDestroy();
	      android.os.Process.killProcess(android.os.Process.myPid());
     };
	};  
	@Override
	public void onResume(){
		super.onResume();
        initData();  
	};
	
};
