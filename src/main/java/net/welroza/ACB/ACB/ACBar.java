/*
 * Replaces the support action bar's home and title with one custom view, then edits parts of that
 * view on request. init turns off home and title, installs either the caller's layout or the
 * inflated default through setLayout, and returns the action bar. setLogoM, setLogoMparam,
 * setActionImgM and setTitle look their children up through getCustomView, so init or setLayout
 * must run first. setTitle finds the title container once and caches it.
 */
package net.welroza.ACB.ACB;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.welroza.ACB.R;

public class ACBar {
	
	public ActionBar actionBar;
	Context context;
	ViewGroup TitleFrame;
	int acbBackground;
	
	LayoutInflater inflate;
	
	public ACBar(ActionBar actionBar_, Context context_) {
		actionBar = actionBar_;
		context = context_;
		inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	};
	public ActionBar init(ViewGroup acbLayout_,int background) {
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);    
		// Passing only DISPLAY_SHOW_CUSTOM clears every other display flag, so the custom view is
		// the bar's sole content.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    this.setLayout(acbLayout_,background); 
	  return actionBar;	
	};
	public void setLayout(ViewGroup acbLayout_,int acbBackground){
		ViewGroup actionBarLayout = null;
		if(acbLayout_ == null) 
		  actionBarLayout = (ViewGroup)inflate.inflate(R.layout.actionbar, null);
		else actionBarLayout = acbLayout_;
	    // Zero keeps the layout's own background. Any other value goes to setBackgroundColor, so
	    // it is a color value, not a resource id.
	    if(acbBackground != 0)   
		 actionBarLayout.setBackgroundColor(acbBackground);
	    actionBar.setCustomView(actionBarLayout, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,ActionBar.LayoutParams.FILL_PARENT));  
	}
	public void setLogoM(int resId){
		((ImageView)actionBar.getCustomView().findViewById(R.id.mLogo)).setImageResource(resId);
	};
	public void setLogoMparam(int width_,int height_,int left_,int top_,int right_,int bottonm_){
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width_, height_);
        p.setMargins(left_, top_, right_, bottonm_);
		actionBar.getCustomView().findViewById(R.id.mLogo).setLayoutParams(p);
	};
	public void setActionImgM(int resId){
		((ImageView)actionBar.getCustomView().findViewById(R.id.mMenuBtn)).setImageResource(resId);
	};
	/**
	 * A null view leaves the frame untouched and returns null. Otherwise the frame's children are
	 * replaced by the view and the frame is returned.
	 */
	public ViewGroup setTitle(ViewGroup view){
		if(TitleFrame == null)
		 TitleFrame=(ViewGroup)actionBar.getCustomView().findViewById(R.id.TitleFrame);
		if(view != null){
		   TitleFrame.removeAllViews();
		   TitleFrame.addView(view);
		   return TitleFrame;
		}else return null;
	};
	
};
