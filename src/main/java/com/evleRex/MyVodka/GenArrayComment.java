/*
 * Fetches a product's comments from the web API as XML and turns them into AlcoComment objects for
 * display. Each call clears the two lists held in fields, checks connectivity, then downloads and
 * parses the response. It returns the comment list itself, so a list returned earlier is emptied
 * and refilled by the next call. No connection yields null, and a response with nothing usable
 * yields an empty list.
 */
package com.evleRex.MyVodka;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;

import com.evleRex.MyVodka.ApiVodka.ApiVodka;
import com.evleRex.MyVodka.ApiVodka.HttpTracer;
import com.evleRex.MyVodka.ApiVodka.XMLparser;
import com.evleRex.MyVodka.Database.InUpDataBase;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenArrayComment {
    static final boolean LOG = false;
    String S_CODE;
    XMLparser xml_parser = new XMLparser();
    ArrayList<AlcoComment> alcoComments = new ArrayList<AlcoComment>();
    ArrayList<String> COMMENTS = new ArrayList<String>();
    private CountDownTimer TIMER;
    private String query;
    private SQLiteDatabase database;
    private Cursor cursor;
    private InUpDataBase myDbHelper;
    Context context;
    ApiVodka apiVodka;
    AppClass appClass;

    public GenArrayComment(Context context) {
        super();
        this.context = context;
    }

    public ArrayList genArrayComment(String COD, AppClass appClass) {
        if (COMMENTS.size() > 0) COMMENTS.clear();
        if (alcoComments.size() > 0) alcoComments.clear();
        this.S_CODE = COD;
        this.appClass = appClass;
        HttpTracer ht = new HttpTracer();
        apiVodka = new ApiVodka(context);

        //------- Узнаем есть ли интернет ---------------
        if (ht.isOnline(context)){
            String S_XML = apiVodka.getCommentProduct(S_CODE);

            // The replies "0" and "1" and the empty string carry no comment XML and are skipped,
            // which leaves the list empty.
            if (!S_XML.equals("0") && !S_XML.equals("1") && !S_XML.equals("")) {
                if (TIMER != null) {
                    TIMER.cancel();
                }

                Document doc = xml_parser.getDomElement(S_XML);
                Element el;
                NodeList nl = doc.getElementsByTagName("coment");
                for (int i = 0; i < nl.getLength(); i++) {
                    el = (Element) nl.item(i);
                    // Nickname plus text forms the duplicate key, so a second "coment" element
                    // from the same user with the same text is dropped.
                    String r = xml_parser.getValue(el, "nik") + xml_parser.getValue(el, "cmnt");
                    if (COMMENTS.indexOf(r) == -1) {
                        COMMENTS.add(r);
                        // Double.parseDouble throws NumberFormatException if the rating element is
                        // not a number, and that ends the whole call.
                        alcoComments.add(new AlcoComment(xml_parser.getValue(el, "nik"),
                                Double.parseDouble(xml_parser.getValue(el, "rating")),
                                xml_parser.getValue(el, "date"),
                                xml_parser.getValue(el, "cmnt")));
                    }
                }
            }

            return  dateReturn();

        }
        else {
           return null;
        }
    }
    private ArrayList dateReturn(){
        return alcoComments;
    }
}
