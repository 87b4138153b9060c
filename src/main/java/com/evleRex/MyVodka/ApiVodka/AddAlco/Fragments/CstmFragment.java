/*
 * Base class for the three pages. Its onCreateView caches the application object in appClass;
 * subclasses call it first and then inflate their own layout into view. initNav wires the
 * activity's back control and the page's next and previous buttons to AddAlcohol, and onChagePager
 * refreshes the activity's pager and adapter. The host activity must be an AddAlcohol, because
 * every handler casts to it.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.AppClass;
import com.evleRex.MyVodka.R;

public class CstmFragment extends Fragment {
    View view;
    AppClass appClass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appClass = (AppClass) getActivity().getApplication();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The back control is looked up in the activity layout rather than in view, so it is wired
     * outside the try block.
     */
    private void initBackBtn() {
        getActivity().findViewById(R.id.lm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddAlcohol) getActivity()).clickOnBack();
            }
        });
    }

    /**
     * Subclasses must assign view before calling this. If any lookup or assignment throws, the
     * exception is caught and dropped, and the listeners after it stay unset.
     */
    protected void initNav() {
        initBackBtn();
        try {
            view.findViewById(R.id.next_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddAlcohol) getActivity()).NextPage();
                }
            });
            view.findViewById(R.id.lats_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AddAlcohol) getActivity()).PreviousPage();
                }
            });
        } catch (Exception e1) {
        }
    }

    public void onChagePager() {
        ((AddAlcohol) getActivity()).pager.invalidate();
        ((AddAlcohol) getActivity()).pageAdapter.notifyDataSetChanged();
    }
}
