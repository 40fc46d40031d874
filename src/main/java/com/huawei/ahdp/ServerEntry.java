/*
 * A plain holder of package-private fields with no methods; the constructor takes a MainActivity
 * but sets nothing, so every field starts at 0 or null.
 */
package com.huawei.ahdp;

/**
 * One saved account of tbl_serverlist as the main screen holds it. url and username are plain
 * text after loading; password stays as stored (encrypted).
 */
final class ServerEntry {
    int id;
    String name;
    String url;
    String username;
    String password;
    int rememberPassword;
    int rememberPattern;
    String pattern;
    String domain;
    int ignoreCert;

    ServerEntry(MainActivity activity) {
    }
}
