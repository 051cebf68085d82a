/*
 * Checks connectivity and fetches text by HTTP GET: get adds the JSON parameters to the url's
 * query, reads the reply line by line and turns every exception into "0", the value callers such
 * as TestList test for.
 */
package com.ixmerex.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public class Network {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null info means there is no active network at all.
        return info != null && info.isConnected();
    }

    /**
     * GETs the url with each name/value of the objects in params appended to its query, and
     * returns the body; "0" on any failure.
     */
    public static String get(Context context, String url, JSONArray params) {
        try {
            StringBuilder query = new StringBuilder(url);
            for (int i = 0; i < params.length(); i++) {
                JSONObject param = params.getJSONObject(i);
                Iterator<String> names = param.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    query.append(query.indexOf("?") < 0 ? "?" : "&").append(URLEncoder.encode(name, "UTF-8"))
                            .append("=").append(URLEncoder.encode(param.getString(name), "UTF-8"));
                }
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(query.toString()).openConnection().getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one too, gets a "\n", so the body ends in a newline that
                // callers trim.
                body.append(line).append("\n");
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            return "0";
        }
    }
}
