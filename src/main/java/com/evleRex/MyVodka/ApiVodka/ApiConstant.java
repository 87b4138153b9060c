/*
 * Holds shared names and numbers: the app folder and the four subfolder names that FILE_FUNCS
 * creates, the upload and product-image server paths, and the integer codes QUERY_0 to QUERY_6.
 * Every field is public static and not final, so any class can reassign them.
 */
package com.evleRex.MyVodka.ApiVodka;

public class ApiConstant {
    public static String app_dir_files = "Alcorating";
    public static String photo_dir = "photo";
    public static String my_photo_dir = "my_photo";
    public static String temp_data = "temp";
    public static String undf_data = "undf_photo";
    public static String URLServerIMG = "http://server.example/scrs/moderation/upload_img.php";
    public static String URLServerIMG2 = "http://server.example/scrs/moderation/undf_upload_img.php";
    public static String URL_PHOTO_PRODUST = "http://server.example/img/pro/";

    public static int QUERY_0 = 0;
    public static int QUERY_1 = 1;
    public static int QUERY_2 = 2;
    public static int QUERY_3 = 3;
    public static int QUERY_4 = 4;
    public static int QUERY_5 = 5;
    public static int QUERY_6 = 6;
}
