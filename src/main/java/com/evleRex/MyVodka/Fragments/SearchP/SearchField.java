/*
 * An EditText that handles the soft keyboard itself. Gaining focus shows the keyboard and
 * registers the field as the current back action in appClass.stackClass. Losing focus, or a call
 * to doBack, hides the keyboard.
 */
package com.evleRex.MyVodka.Fragments.SearchP;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evleRex.MyVodka.AppClass;

import net.welroza.ACB.StackActions.OnBackPressedListener;

public class SearchField extends EditText implements OnBackPressedListener, View.OnFocusChangeListener{
	Context     context;
	AppClass 	appClass;
	public SearchField(Context context) {
		super(context);
		this.context    = context;
		// The cast needs an Activity context whose Application is AppClass; creating the view with
		// any other context throws ClassCastException.
		appClass 		= (AppClass) ((Activity) context).getApplication();
		this.setOnFocusChangeListener(this);
	}
	public SearchField(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context    = context;
		appClass 		= (AppClass) ((Activity) context).getApplication();
		this.setOnFocusChangeListener(this);
	}
	public SearchField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context    = context;
		appClass 		= (AppClass) ((Activity) context).getApplication();
		this.setOnFocusChangeListener(this);
	}
	@Override
	public void doBack() {
		// Runs only the hide branch of onFocusChange; focus itself stays on the field.
		onFocusChange(this, false);
	}
	@Override
	public void onFocusChange(View v, boolean focus) {
		if (focus){
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
			appClass.stackClass.setStackAction(this);
		}
		else{
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
			imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		}
	}
}
