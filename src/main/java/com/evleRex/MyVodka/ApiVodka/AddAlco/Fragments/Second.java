/*
 * Handles the name and category page for the item identified by appClass.s_SCOD. It reads the
 * saved catalog and name from new_alco, shows them, and writes every edit straight back to that
 * row, so the values survive leaving the page. onChagePager sends the user back a page while the
 * pager shows position 1 and no photo has been stored yet.
 */
package com.evleRex.MyVodka.ApiVodka.AddAlco.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.evleRex.MyVodka.ApiVodka.AddAlco.AddAlcohol;
import com.evleRex.MyVodka.R;
import com.evleRex.MyVodka.Translate;

public class Second extends CstmFragment {

    Spinner spinner;
    String query;
    Cursor cursor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_addp_scnd, container, false);

        appClass.s_CATALOG = appClass.getMyDbHelper().give_at_DB("catalog", "new_alco", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'", 1);
        appClass.s_NAME = appClass.getMyDbHelper().give_at_DB("name", "new_alco", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");
        spinner = (Spinner) view.findViewById(R.id.spinner);

        initNav();

        initName();

        initSpinner();


        return view;
    }


    @Override
    public void onChagePager() {
        super.onChagePager();
        // Position 1 is this page in AddAdapter, so the check applies only while Second is
        // displayed.
        if (((AddAlcohol) getActivity()).pager.getCurrentItem() == 1) {
            if (appClass.s_PHOTO.length() == 0) {
                Toast.makeText(getActivity(), getString(R.string.toast3_addalc), Toast.LENGTH_SHORT).show();
                ((AddAlcohol) getActivity()).PreviousPage();
            }
        }
    }


    private void initName() {
        ((EditText) view.findViewById(R.id.name_product)).setText(appClass.s_NAME);
        ((EditText) view.findViewById(R.id.name_product)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the row is updated once per change rather than when
                // the page is left.
                appClass.s_NAME = s.toString();
                // single quotes are doubled so the name stays inside the SQL literal
                appClass.getMyDbHelper().UPDATE("new_alco", "`name` = '" + appClass.s_NAME.replace("'", "''") + "'", "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }

    private void initSpinner() {
        query = "SELECT * FROM `a_catalog`";

        cursor = appClass.database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            // One extra slot holds the prompt at index 0, so category rows start at position 1.
            // With rows A and B the array is [prompt, A, B], and choosing B stores "2".
            String[] data = new String[cursor.getCount() + 1];
            data[0] = getString(R.string.item_spin_addalc);
            int i = 1;
            while (cursor.moveToNext()) {
                // Only the exact locale en_US uses the translated names; other English locales
                // keep the stored names.
                if (getResources().getConfiguration().locale.toString().equals("en_US")) {
                    data[i] = new Translate().getEng(getActivity(), cursor.getString(cursor.getColumnIndex("name")));
                } else {
                    data[i] = cursor.getString(cursor.getColumnIndex("name"));
                }
                i++;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            try {
                // Restores the saved position. An empty or non-numeric s_CATALOG makes parseInt
                // throw, which leaves the prompt selected.
                spinner.setSelection(Integer.parseInt(appClass.s_CATALOG));
            } catch (Exception e) {
            }
        }
        // Closed here whether or not rows were found.
        cursor.close();
        // Attached even when a_catalog is empty and no adapter was set.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is stored as "0", which Thred treats as no category chosen.
                appClass.s_CATALOG = position + "";
                appClass.getMyDbHelper().UPDATE("new_alco", "`catalog` = " + appClass.s_CATALOG, "WHERE `s_code` = '" + appClass.s_SCOD.replace("'", "''") + "'");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
