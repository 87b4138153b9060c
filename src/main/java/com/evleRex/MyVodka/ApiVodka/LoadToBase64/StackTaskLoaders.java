/*
 * Keeps one LoadToBase64 UploadBitmap task per key in a HashMap; SaveInVirtul cancels and removes
 * a task already held under the key before storing the new one, and getValue and checkKeyExist
 * look tasks up by key.
 */
package com.evleRex.MyVodka.ApiVodka.LoadToBase64;

import java.util.HashMap;
import java.util.Iterator;

public class StackTaskLoaders {
    private HashMap<String, UploadBitmap> Tasks;

    public StackTaskLoaders() {
        Tasks = new HashMap<>();
    }

    private String LastKey() {
        String key = "";
        for (String k : Tasks.keySet()) {
            key = k;
        }
        return key;
    }

    private String FirstKey() {
        String key = "";
        Iterator<String> iterator = Tasks.keySet().iterator();
        if (iterator.hasNext()) {
            key = iterator.next();
        }
        return key;
    }

    public void SaveInVirtul(String key, UploadBitmap uploadBitmap) {
        // cancel(false) does not interrupt a running task; it sets isCancelled, which the task
        // checks before loading and before showing its image.
        if (checkKeyExist(key) || getValue(key) != null) {
            getValue(key).cancel(false);
            Tasks.remove(key);
        }
        Tasks.put(key,uploadBitmap);
    }

    public UploadBitmap getValue(String key) {
        return Tasks.get(key);
    }

    public boolean checkKeyExist(String key) {
        return Tasks.containsKey(key);
    }
}
