/*
 * Caches decoded bitmaps by image name in a HashMap capped at max_size (30) entries. When the map
 * is full, one entry is dropped before each add: setDataStrt, used for UPsteck, removes the last
 * key the map yields and copies the old entries into a new map after the new one, while
 * setDataEnd, used for any other position, removes the first key. First and last follow HashMap
 * iteration order, not the order of insertion.
 */
package com.evleRex.MyVodka.ApiVodka.LoadImg;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

public class VirtualMemImgs {
    public  static final int UPsteck=0;
    public  static final int DOWNsteck=1;

    private static int max_size = 30;

    /**
     * True only at exactly 30 entries, the size at which an entry is dropped before each add.
     */
    public boolean checkFullSize(){
        return images.size() == max_size;
    }

    private HashMap<String, Bitmap> images;

    public VirtualMemImgs() {
        images = new HashMap<>();
    }

    private String LastKey() {
        String key = "";
        for (String k : images.keySet()) {
            key = k;
        }
        return key;
    }

    private String FirstKey() {
        String key = "";
        Iterator<String> iterator = images.keySet().iterator();
        if (iterator.hasNext()) {
            key = iterator.next();
        }
        return key;
    }

    public void setDataEnd(String key, Bitmap bitmap) {
        if (checkFullSize()) {
            images.remove(FirstKey());
        }
        images.put(key, bitmap);
    }

    public void setDataStrt(String key, Bitmap bitmap) {
        if (checkFullSize()) {
            images.remove(LastKey());
        }
        HashMap<String, Bitmap> temp = new HashMap<>();
        temp.put(key, bitmap);
        temp.putAll(images);
        this.images = temp;
    }

    public void SaveInVirtul(int position, String key, Bitmap bitmap) {
        switch (position) {
            case UPsteck:
                setDataStrt(key, bitmap);
                break;
            default:
                setDataEnd(key, bitmap);

        }
    }

    public Bitmap getValue(String key) {
        return images.get(key);
    }

    public boolean checkKeyExist(String key) {
        return images.containsKey(key);
    }
}
