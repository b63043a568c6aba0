// Reads the app's current version name from its store page; null when it cannot be found.
package com.niit.parentapp.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class VersionChecker extends AsyncTask<String, Void, String> {
    public static String STORE_URL = "https://play.google.com/store/apps/details?id=com.niit.parentapp&hl=en";

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(STORE_URL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuilder page = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null)
                    page.append(line).append('\n');
            }
            int index = page.indexOf("Current Version");
            while (index >= 0) {
                int start = page.indexOf(">", index);
                int end = start < 0 ? -1 : page.indexOf("<", start);
                if (end < 0)
                    return null;
                String text = page.substring(start + 1, end).trim();
                if (!text.isEmpty())
                    return text;
                index = end;
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
