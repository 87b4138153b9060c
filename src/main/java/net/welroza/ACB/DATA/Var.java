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

		// Two vars are equal when their names and their values' text at creation match.
		@Override
		public boolean equals(Object o){
			return o instanceof Var && name_var.equals(((Var) o).name_var) && hash.equals(((Var) o).hash);
		}

		@Override
		public int hashCode(){
			return name_var.hashCode() * 31 + hash.hashCode();
		}
}
