/*
 * Refreshes one product's row in the local a_goods table in the background. doInBackground takes a
 * code as params[0] and fetches XML through ApiVodka.getInfoProduct, but only when HttpTracer
 * reports the device online. It writes each product element's fields into the row whose s_code
 * equals appClass.SCOD. It returns a two-item status: the first item is 1 when online, and the
 * second is 1 when a reply was parsed and written; onPostExecute ignores it.
 */
package com.evleRex.MyVodka;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.evleRex.MyVodka.ApiVodka.ApiVodka;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.ApiVodka.XMLparser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Update extends AsyncTask<String, String, String[]>{
    HttpTracer ht = new HttpTracer();
    XMLparser xml_parser = new XMLparser();
    Context context;
    Activity activity;
    AppClass appClass;
    ApiVodka apiVodka;
    public Update(Context context, Activity activity, AppClass appClass){
        this.context = context;
        this.activity = activity;
        this.appClass = appClass;
        apiVodka = new ApiVodka(context);
    }

    // экранирует одинарные кавычки для подстановки в SQL-строку
    private static String esc(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected String[] doInBackground(String... params) {
        String[] result;
        if(ht.isOnline(context)){
            String xml = apiVodka.getInfoProduct(params[0]);
            // Each of these three replies counts as no data and yields {"1","0"}, so no row is
            // touched.
            if(xml.equals("0") || xml.equals("1") || xml.equals("")){
                result = new String[]{"1","0"};
            }else {
                Document doc = xml_parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("product");
                // Every product element updates the same row, so when there are several the last
                // element's values remain.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Each value is quote-escaped, and update is set to SQLite's current UTC time
                    // through DATETIME('now').
                    String query = " `name`='"+esc(xml_parser.getValue(e, "name"))+"'," +
                            "`catalog`='"+esc(xml_parser.getValue(e, "catalog"))+"'," +
                            "`marka`='"+esc(xml_parser.getValue(e, "marka"))+"'," +
                            "`proizv`='"+esc(xml_parser.getValue(e, "proizv"))+"'," +
                            "`rating`='"+esc(xml_parser.getValue(e, "rating"))+"'," +
                            "`rates`='"+esc(xml_parser.getValue(e, "rates"))+"'," +
                            "`img`='"+esc(xml_parser.getValue(e, "img"))+"'," +
                            "`mr`='"+esc(xml_parser.getValue(e, "mr"))+"'," +
                            "`pr`='"+esc(xml_parser.getValue(e, "pr"))+"'," +
                            "`vr`='"+esc(xml_parser.getValue(e, "vr"))+"'," +
                            "`visits`='"+esc(xml_parser.getValue(e, "visits"))+"'," +
                            "`cmnts`='"+esc(xml_parser.getValue(e, "cmnts"))+"'," +
                            "`update`= DATETIME('now') ";
                    appClass.myDbHelper.UPDATE("a_goods", query, "WHERE `s_code` = '"+esc(appClass.SCOD)+"'");
                }
                result = new String[]{"1","1"};
            }
        }else{
            // When offline, no request is made and the result is {"0",""}.
            result = new String[]{"0",""};
        }
        return result;
    }

    @Override
    protected void onPostExecute(String... txt) {

    }

}
