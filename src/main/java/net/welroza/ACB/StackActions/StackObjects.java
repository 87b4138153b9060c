/*
 * Tracks back-press listeners in a HashMap keyed by the listener's class name. setStackAction goes
 * through chkdStack, which walks the map in HashMap order, calling doBack on and removing every
 * listener not equal to the given one until it meets an equal one. If none matches, every entry
 * has been removed, so the map ends up holding only the new listener.
 */
package net.welroza.ACB.StackActions;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StackObjects {
	public Map<String,OnBackPressedListener> Stack;
	/**
	 * Если список пуст - добавляем, создаем управление
	 * если не пуст - перебираем обьекты и убираем на которые нет
	 * управления
	 * 
	 * @param Backlistn
	 */
	public void setStackAction(OnBackPressedListener Backlistn){
		if(!chkdStack(Backlistn)){
			Log.d("MYLOG","setStackAction");
			Map<String,OnBackPressedListener> t = new HashMap<String,OnBackPressedListener>();
			t.put(Backlistn.getClass().toString(), Backlistn);
			Stack.putAll(t);
		}
		return;
	}
	public StackObjects(){
		this.Stack = new HashMap<String,OnBackPressedListener>();
	}
	public boolean chkdStack(OnBackPressedListener Backlistn) {
		if (Stack.size() > 0) {
			Log.d("MYLOG","chkdStack");
			Iterator<String> iterator = Stack.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if(!Stack.get(key).equals(Backlistn)) {
					Stack.get(key).doBack();
					iterator.remove();
				} else
					{return true;}
			}
		} 
		return false;
	}
	/**
	 * Снаружи убираем управление кнопкой назад
	 * 
	 * @return boolean
	 */
	public boolean CleanAllStack() {
		// Each listener gets doBack before removal; returns true only if the map was already
		// empty.
		if (Stack.size() > 0) {
			Iterator<String> iterator = Stack.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Stack.get(key).doBack();
				iterator.remove();
			}
		}else {
			return true;
		}
		return false;
	}
	
	public void removeItemStack(OnBackPressedListener Backlistn){
		if (this.Stack.size() > 0) {
			 // The loop breaks right after removing, so the key-set iterator is not used after the
			 // map changes.
			 for (Object key : Stack.keySet()){
			 	if(Stack.get(key).equals(Backlistn)) {
			 		this.Stack.remove(key);
					break;
			 	}
			}
		}
	}	
	
}
