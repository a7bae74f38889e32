package com.calnovan.api;

/**
 * The main server's host and ports. Plain defaults (this machine); a run or test points them at
 * its own server with setMainServer. A port of 0 or below means the server has no such port.
 */
public class ConnectConf {

    private static String sMainHost = "127.0.0.1";
    private static int sMainHttpPort = 80;
    private static int sMainHttpsPort = 443;

    public static String getMainHost() {
        return sMainHost;
    }

    public static int getMainPort(boolean isHttps) {
        return isHttps ? sMainHttpsPort : sMainHttpPort;
    }

    public static void setMainServer(String host, int httpPort, int httpsPort) {
        sMainHost = host;
        sMainHttpPort = httpPort;
        sMainHttpsPort = httpsPort;
    }

    /** https when the server has an https port, else http. */
    public static String getMainUrl() {
        boolean isHttps = sMainHttpsPort > 0;
        return String.format("%s://%s:%s", isHttps ? "https" : "http", sMainHost, getMainPort(isHttps));
    }
}
