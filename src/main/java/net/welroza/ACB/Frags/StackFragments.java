/*
 * Keeps an ordered list of CstmFragments, at most one per class, keyed by the class's toString.
 * setStackFragments appends a fragment only when no entry with its class key exists, so list order
 * is the order classes were first added. getFirst, getLast, getUpEnd and removeEnd read or trim
 * the list at its ends, while getFragment and removeItemStack find entries by key.
 */
package net.welroza.ACB.Frags;

import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;

import net.welroza.ACB.CstmFragment;

public class StackFragments {
	
	public ArrayList<Frag> StackFragments;
	
	public StackFragments(){
		this.StackFragments = new ArrayList<Frag>();
	}

	/**
	 * Matches by class only, so another instance of the same class counts as already present.
	 */
	public boolean chkdStack(CstmFragment fragment) {
		Frag f;
		if (StackFragments.size() > 0) {
			String key = fragment.getClass().toString();
			Iterator<Frag> j = this.StackFragments.iterator();
			while (j.hasNext()) {
				f = j.next();
				
				if (f.KEY.equals(key))
					{return true;}
			}
		} 
		return false;
	}

	/**
	 * Добавление фрагмента в стек, если его там ещё нет
	 * @param fragment
	 */
	public void setStackFragments(CstmFragment fragment) {
		if (!chkdStack(fragment)) {
			this.StackFragments.add(new Frag(fragment.getClass().toString(),fragment));
		}
		return ;
	}

	/**
	 * Returns true when the list was already empty and false when entries were removed.
	 */
	public boolean CleanAllStack() {
		if (StackFragments.size() > 0) {
			for (Iterator<Frag> iterator = this.StackFragments.iterator(); iterator.hasNext();) {
				iterator.next();
				iterator.remove();
			}
			return false;
		} else {
			return true;
		}
	}

	public Fragment getFirst() {
		Frag frag;
		if (StackFragments.size() > 0) {
			Iterator<Frag> iterator = this.StackFragments.iterator();
			while (iterator.hasNext()) {
				frag = iterator.next();
				// Returns on the first pass, giving the oldest entry.
				return frag.FRAGMENT;
			}
			return null;
		}
		return null;
	}
	public Fragment getLast() {
		Fragment fragment = null;
		Frag frag;
		if (StackFragments.size() > 0) {
			Iterator<Frag> iterator = this.StackFragments.iterator();
			while (iterator.hasNext()) {
				frag = iterator.next();
						fragment = frag.FRAGMENT;
			}
			
		}
		return fragment;
	}

	//вернуть фрагмент по ключу
	public CstmFragment getFragment(String key) {
		Frag frag;
		if (StackFragments.size() > 0) {
			Iterator<Frag> iterator = this.StackFragments.iterator();
			while (iterator.hasNext()) {
				frag = iterator.next();
				if (frag.KEY.equals(key)) {
					return frag.FRAGMENT;
				}
			}
			return null;
		}
		return null;
	}
	//Убрать из стека
	public void removeItemStack(CstmFragment fragment) {

		Frag frag;
		if (StackFragments.size() > 0) {
			Iterator<Frag> iterator = this.StackFragments.iterator();
			while (iterator.hasNext()) {
				frag = iterator.next();
				if (frag.KEY.equals(fragment.getClass().toString())) {
					// The list is changed directly, but the break right after means the iterator
					// is never advanced again.
					StackFragments.remove(frag);
					break;
				}
			}

		}
	}

	//вернуть предпоследний фрагмент
	public CstmFragment getUpEnd() {
		CstmFragment fragment = null;
		// Needs at least two entries; with [A, B, C] this returns B, the entry just below the top.
		if (this.StackFragments.size() > 1) {
			Frag e = this.StackFragments.get(this.StackFragments.size()-2);
			fragment=e.FRAGMENT;
		}
		return fragment;
	}

	//Убрать из стека
	public void removeEnd() {
		if (this.StackFragments.size() > 0) {
			this.StackFragments.remove(this.StackFragments.size()-1);
		}
	}
}
