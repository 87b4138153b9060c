/*
 * Drives the side drawer menu and the fragment switching behind it. init binds the drawer list to
 * a MenuAdapter over menuItems and adds a click handler that passes the chosen item's fragment to
 * simple. It also adds a drawer listener that registers this object with the shared StackObjects
 * while the drawer is open, so a back action can close it through doBack. simple keeps
 * stackFragments in step with the FragmentManager: it hides or removes the current top, reuses a
 * stored instance of the same class or adds a new one, and moves the menu highlight through
 * revItems.
 */
package net.welroza.ACB.ACB;

import android.content.Context;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import net.welroza.ACB.ACB.Menu.MenuAdapter;
import net.welroza.ACB.ACB.Menu.MenuItem;
import net.welroza.ACB.CstmFragment;
import net.welroza.ACB.DATA.StackVars;
import net.welroza.ACB.Frags.Frag;
import net.welroza.ACB.R;
import net.welroza.ACB.StackActions.OnBackPressedListener;
import net.welroza.ACB.StackActions.StackObjects;

public class CustomListMenu implements OnBackPressedListener {
	
	Context context;
	ActionBarActivity activity;
    public StackObjects stackObjects; 
    public net.welroza.ACB.Frags.StackFragments stackFragments;
	
	private MenuAdapter menuAdapter;
	public ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	public LinearLayout mDrawer;
	public ListView mDrawerList;
	
	public int MenuPosition = 0;
	public int lastMenuPosition = 9999;
	
    public CustomListMenu(Context context_,ActionBarActivity activity_,StackObjects stackObjects_) {
    	context = context_;
    	activity = activity_;
    	stackObjects = stackObjects_;
    	stackFragments = new net.welroza.ACB.Frags.StackFragments();
    };
    
	/**
	 * A null item list keeps the current menuItems, and a zero background keeps the list's own
	 * color. The activity's content view must already be set, since drawer, drawer_list and
	 * drawer_layout are looked up in it.
	 */
	public void init(ArrayList<MenuItem> menuItems_,int Layout_ItemMenu,int Bg_ListMenu){
		///
		//Items list menu 
		if(menuItems_ != null)
		  menuItems = menuItems_;
	   //Create menu list
	    mDrawer = (LinearLayout) activity.findViewById(R.id.drawer);
	    mDrawerList = (ListView)activity.findViewById(R.id.drawer_list);	
	    //Change background of list
	    if(Bg_ListMenu != 0)
		  mDrawerList.setBackgroundColor(Bg_ListMenu);
	    
		menuAdapter = new MenuAdapter(context, Layout_ItemMenu, menuItems);
		
		mDrawerList.setAdapter(menuAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  // A click on the item that is already current does nothing, so its fragment is
				  // not reloaded. Otherwise the drawer closes after the switch.
				  if(position != MenuPosition){
					  lastMenuPosition = MenuPosition;
					  MenuPosition = position;
					  simple(menuItems.get(MenuPosition).fragment,false);
					  doBack();//close menu
				  };	
			}
	    });
		//Register the drawer back action while the list is open
	    mDrawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
	    mDrawerLayout.setDrawerListener(mDrawerToggle);
	    // On open, this menu is pushed as the current back action in stackObjects; on close it is
	    // taken off again.
	    mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){
	    	@Override
	    	public void onDrawerSlide(View drawerView, float slideOffset) {};
	    	@Override
	    	public void onDrawerOpened(View drawerView) {		
	    	   stackObjects.setStackAction(CustomListMenu.this);
	    	};
	    	@Override
	    	public void onDrawerClosed(View drawerView) {
	    	    stackObjects.removeItemStack(CustomListMenu.this);
	    	};
	    	@Override
	    	public void onDrawerStateChanged(int newState) {}
	    });
	};
	
	/**
	 * Matches by class name, so any instance of a menu item's class counts. With items of classes
	 * A, B and C, a fresh B gives 1; a class outside the menu, or an empty menu, gives -1.
	 */
	private int checkInMainFrags(Fragment fragment){
		int i=0;
		 if(this.menuItems.size() > 0)
		   for(MenuItem m:this.menuItems){
			   if(m.fragment.getClass().toString().equals(fragment.getClass().toString()))
				   return i;
			   i++;   
		 };
		return -1;
	};
	/**
	 * Rebuilds every item with the flag true only at position. It then refills the same list
	 * instance that init gave to MenuAdapter before asking the adapter to redraw.
	 */
	public void revItems(int position){
		ArrayList<MenuItem> tItems = new ArrayList<MenuItem>();
		for(int i=0;i<this.menuItems.size();i++){
		   if(i == position) 
		      tItems.add(new MenuItem(true,this.menuItems.get(i).fragment,this.menuItems.get(i).title,this.menuItems.get(i).scr));
		   else tItems.add(new MenuItem(false,this.menuItems.get(i).fragment,this.menuItems.get(i).title,this.menuItems.get(i).scr));
		};
		this.menuItems.clear();
        this.menuItems.addAll(tItems);
		this.menuAdapter.notifyDataSetChanged();
	};
	
    private void closeLastFragment(Fragment fragment,boolean BackPressed){ //Hide item is on top selected 
       // Skipped when the incoming fragment is already on top. On back, the top is removed from
       // the manager and popped from the stack; otherwise it is only hidden, so its state survives
       // a later return.
       if(!stackFragments.getLast().equals(fragment)){
		 FragmentManager fragmentManager = activity.getSupportFragmentManager();
	     FragmentTransaction ft = fragmentManager.beginTransaction();
	     if(BackPressed){  //remove end fragment when press back
	    	ft.remove(stackFragments.getLast());		
	    	stackFragments.removeEnd();
	     }else ft.hide(stackFragments.getLast());
	     ft.commit();
       }; 
	};
	
	///
	//remove fragment 
	private void removeFragment(CstmFragment fragment){
		if(fragment != null){
	       FragmentManager fragmentManager = activity.getSupportFragmentManager();
	       FragmentTransaction ft = fragmentManager.beginTransaction();
	           ft.remove(fragment);
	           ft.commit();	
	     }else return;
	};
	public void simple(CstmFragment fragment,boolean BackPressed){ //Add new fragment(BackPressed = false) or add back to fragment (BackPressed = true)
		if(fragment != null){
			//Here for save state and rev items
			int Pos = checkInMainFrags(fragment);
			// A fragment whose class is a menu entry also moves MenuPosition and the highlight to
			// that entry.
			if(Pos != -1 ) {
			  MenuPosition = Pos ; 
			  revItems(MenuPosition);
			};
			
			//hide or remove the fragment currently on top
			if(this.stackFragments.StackFragments.size()>0)
				closeLastFragment(fragment,BackPressed);

			boolean show = false;
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// A stored fragment of the same class takes the place of the passed one. It is taken
			// out of the stack here and pushed again at the end, so it becomes the top.
			if(this.stackFragments.getFragment(fragment.getClass().toString()) != null){
				StackVars Vars = null;
				// Only on forward navigation, and only when both the passed and the stored
				// instance carry vars, is the result of the stored vars' equals call set on the
				// stored instance.
				if(!BackPressed){
				   if(fragment.getStackVars()!=null){
					  Log.d("MYLOG", "getStackVars");
	                  if(this.stackFragments.getFragment(fragment.getClass().toString()).getStackVars()!=null){
					    Vars =  this.stackFragments.getFragment(fragment.getClass().toString()).getStackVars().equals(fragment.getStackVars());
					    Log.d("MYLOG", "getStackVars2");
				      };
				   }else Log.d("MYLOG", "no getStackVars");
			    };
				fragment = this.stackFragments.getFragment(fragment.getClass().toString());
				if(Vars!=null)
				  fragment.setStackVars(Vars);
				this.stackFragments.removeItemStack(fragment);
							
				if(fragment.isHidden()){
					ft.show(fragment);
					show = true;
				};
			}else{
				ft.add(R.id.content_frame, fragment);		
			};
			// Opening the first menu item removes every other stacked fragment from the manager
			// and empties the stack, so that item becomes the only entry.
			if(Pos == 0){
			      Iterator<Frag> iter = (this.stackFragments.StackFragments).iterator();
			     
			      while(iter.hasNext()){
			    	Frag f = iter.next();
			    	
			        if(!f.KEY.equals(fragment.getClass().toString())){
			           removeFragment(f.FRAGMENT);
			        };
			      };
			    this.stackFragments.StackFragments.removeAll(this.stackFragments.StackFragments);
			};
			this.stackFragments.setStackFragments(fragment);			
			ft.commit();
			activity.findViewById(R.id.content_frame).invalidate();
			// show does not run the fragment's onResume, so it is called here to let a re-shown
			// CstmFragment refresh.
			if(show){
			   fragment.onResume();
			};
     };
  };
	
	// Implementation of interface for stack item
	@Override
	public void doBack() {
		if(mDrawerLayout.isDrawerVisible(Gravity.LEFT)){
		   mDrawerLayout.closeDrawer(Gravity.LEFT);
		};
	};
};
