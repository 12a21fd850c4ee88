package com.fensano.mp3.musicplayer.server;

public class serverApis{

    /**
     * privateAdsUrl and inactiveUrl are built from this value at class init. Reassigning baseUrl
     * later does not change them. The system property serverApis.baseUrl replaces it, e.g. to
     * reach the stand-in server of stubs/java/adserver on this machine.
     */
    public static String baseUrl = System.getProperty("serverApis.baseUrl", "https://app-server.example/files/");

    public static String privateAdsUrl = baseUrl+"privateads.xml";

    public static String inactiveUrl = baseUrl+"inactive.xml";


}
