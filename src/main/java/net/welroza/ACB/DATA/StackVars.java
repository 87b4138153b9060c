/*
 * Keeps a list of Var records, each holding a name, a value and that value's toString taken when
 * stored.
 */
package net.welroza.ACB.DATA;

import android.util.Log;

import java.util.ArrayList;

public class StackVars {
	public ArrayList<Var> vars;
	public StackVars(){
		this.vars = new ArrayList<Var>();
	}
	
	/**
	 * var must be non-null because toString is called on it; the same name may be added more than
	 * once.
	 */
	public Object setVar(String name_var, Object var){
		this.vars.add(new Var(name_var, var, var.toString()));
		return var;
	}
	
	//null если равны
	public StackVars equals(StackVars stackVars){
		Log.d("MYLOG","equals");
		if(this.vars!=null && stackVars!=null){
			ArrayList<Var> vars = stackVars.vars;
			// A size mismatch counts only when the other stack is non-empty; entries are then
			// compared by index with Var.equals.
			if(this.vars.size()!=vars.size() && vars.size()!=0) {
				return stackVars;
			}
			for(int i = 0; i<vars.size(); i++) {
				if(!vars.get(i).equals(this.vars.get(i))) {
					return stackVars; 
				}
			}
		} 
		return null;
	}
	
}
