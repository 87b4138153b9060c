/*
 * A text field that turns what the user types into a product search. From three characters on,
 * each change builds a SQL query over a_goods in up to three ranked tiers and hands it to a
 * ResultSearch. Deleting below three characters clears the results instead.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class SearhField extends EditText {
    static final boolean LOG = false;
    Context context;
    private String query,WHERE_QUERY;
    private Activity_Main activity_main ;
    ResultSearch result_search;
    private ResultSearch resultSearch;
    AppClass appSedobno;


    public SearhField(Context context) {
        super(context);
        this.context = context;
        // The hosting context must be an Activity_Main whose application is AppClass, or these
        // casts throw.
        appSedobno = (AppClass) ((Activity)getContext()).getApplication();
        activity_main = (Activity_Main) getContext();
     }

    public SearhField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        appSedobno = (AppClass) ((Activity)getContext()).getApplication();
        activity_main = (Activity_Main) getContext();
    }

    public SearhField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        appSedobno = (AppClass) ((Activity)getContext()).getApplication();
        activity_main = (Activity_Main) getContext();
    }
    @Override
    protected void onTextChanged(CharSequence S, int start, int before, int after) {
        super.onTextChanged(S, start, before, after);
        if(S.length()>=3) {
            IdenfView();
            result_search.setVisibility(View.VISIBLE);
            result_search._V_WAIT();

            // single quotes are doubled so the typed text stays inside the SQL literals
            String escaped = S.toString().replace("'", "''");
            String getAllWords[] = escaped.split(" ");
            // Tier 1 matches the whole text as a substring, either as typed or upper-cased.
            query =  "SELECT _id, s_code, catalog, name,rating, rates likes,rates+50 visuals,50 comments,1 search FROM `a_goods` WHERE  name LIKE '%"+ escaped + "%'  OR name LIKE '%"+escaped.toUpperCase()+"%' ";

            // Tier 2 runs only when there is more than one space-separated word, and it requires
            // every word to appear in the name. For example, 'old rye' adds name LIKE '%old%' AND
            // name LIKE '%rye%'.
            if (getAllWords.length > 1){
                query +=  " UNION SELECT _id, s_code, catalog, name,rating, rates likes, rates+50 visuals,50 comments,2 search FROM `a_goods` WHERE (";
                for (int i = 0; i< getAllWords.length; i++){
                    query +=   " name LIKE '%" + getAllWords[i] + "%' ";
                    if (i != (getAllWords.length-1))
                        query += " AND ";
                }
                query += ")";
            }
            String firstChar = ("" + S.charAt(0)).replace("'", "''");
            // Tier 3 matches names that start with the first typed character in either case. The
            // search column then orders tiers 1, 2 and 3 ahead of name and rating.
            query +=   " UNION SELECT _id, s_code, catalog, name,rating, rates likes, rates+50 visuals,50 comments,3 search FROM `a_goods` WHERE  name LIKE '" + firstChar + "%'  OR name LIKE '" + firstChar.toUpperCase() + "%' ";
            query +=  "GROUP BY s_code ORDER BY search ASC, name ASC, rating DESC;";
            result_search.SetData(query);


        }else{
            // after is smaller than before only when characters were removed, so typing a first or
            // second character does not clear anything.
            if (after < before){
                IdenfView();
                result_search.ClearAdapter();
            }
        }
    }
    void IdenfView(){
    }


    public void ClearEditText(){
        setText("");

        IdenfView();
    }

}
