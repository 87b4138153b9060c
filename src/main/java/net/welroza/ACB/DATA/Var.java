package net.welroza.ACB.DATA;

/**
 * hash keeps var.toString() from the moment of creation, not a hash code.
 */
public class Var {
		public String name_var, hash;
		public Object var;
		Var(String name_var,Object var,String hash){
			this.name_var = name_var;
			this.var = var;
			this.hash = hash;
		}
}
