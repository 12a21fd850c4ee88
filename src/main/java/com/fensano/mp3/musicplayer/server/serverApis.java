package com.fensano.mp3.musicplayer.server;

public class serverApis{

    /**
     * privateAdsUrl and inactiveUrl are built from this value at class init. Reassigning baseUrl
     * later does not change them.
     */
    public static String baseUrl = "https://app-server.example/files/";

    public static String privateAdsUrl = baseUrl+"privateads.xml";

    public static String inactiveUrl = baseUrl+"inactive.xml";


}
