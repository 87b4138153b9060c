/*
 * Holds at most one fragment per class, keyed by the class's toString in a HashMap. The
 * order-based accessors follow the map's key iteration order, which HashMap does not tie to
 * insertion order. getLast returns the first key's fragment, getFirst the last key's, and getUpEnd
 * the second key's, or null when there are fewer than two.
 */
package net.welroza.ACB.ACB;

import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StackFragments {
	//Saved fragments keyed by class name
	public  Map<String, Fragment> savedStateFragment = new HashMap<String,Fragment>();
	  
	public boolean chkdStack(Fragment fragment){
	  if(savedStateFragment.size() > 0 && savedStateFragment.containsKey(fragment.getClass().toString()))
	    return true; 
      return false;
	};
	/**
	 * A second fragment of an already stored class is ignored, and the first one stays.
	 */
	public void setFragmentSaveState(Fragment fragment){
	    if(!chkdStack(fragment))
		 savedStateFragment.put(fragment.getClass().toString(), fragment); 
	};	

	/**
	 * Returns false when it emptied a non-empty map, and true when there was nothing to clear.
	 */
	public boolean CleanAllStack(){
		if (savedStateFragment.size() > 0) {
    	    savedStateFragment.clear();
    	  return false;//cancel all action 	
    	}else return true;
	};
	public Fragment getLast(){
	    if(savedStateFragment.size() != 0){		   
			   Iterator<String> iterator = savedStateFragment.keySet().iterator();  
			     if(iterator.hasNext()){
			    	 Object key = iterator.next(); 
			    	 return savedStateFragment.get(key);
			     };   
	    };
	    return null;
	};
	public Fragment getFirst(){
		Fragment ritem = null;
		
	    if(savedStateFragment.size() != 0){	
	    	
	    for(Object key : savedStateFragment.keySet()) 	       
	    	ritem = savedStateFragment.get(key);
		   
	    };
	    return ritem;
	};
	
	public void removeItemStack(Fragment fragment){
		if(savedStateFragment.size() > 0){		  
		   Iterator<String> iterator = savedStateFragment.keySet().iterator();  
		     while(iterator.hasNext()){
		        Object key = iterator.next();
		          if(savedStateFragment.get(key).equals(fragment)){
		        	  savedStateFragment.remove(key);
		        	  // Stopping after the remove avoids calling next on the key-set iterator
		        	  // after the map changed, which would throw ConcurrentModificationException.
		        	  break;
		          };
		     };
	   };
	};
	public Fragment getUpEnd(){
		Fragment ritem = null;
		int cnt = 0;
		int UpEndKey = 1;  
		for(Object key : savedStateFragment.keySet()){
		   if(cnt == UpEndKey){
			  ritem = savedStateFragment.get(key);
			  break;
		   };   
		   cnt++;		
	    };
	    return ritem;
	};
	/**
	 * Needs a non-empty map, since the key comes from getLast().
	 */
	public void removeEnd(){
		savedStateFragment.remove(getLast().getClass().toString());
	}
};
