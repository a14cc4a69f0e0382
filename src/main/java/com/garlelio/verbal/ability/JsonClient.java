/*
 * Builds an x-www-form-urlencoded body from a map, writes it over HttpURLConnection with the given
 * method, reads the whole reply as UTF-8 text and parses it into a JSONObject.
 */
package com.garlelio.verbal.ability;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class JsonClient {

    /**
     * Sends the params form-encoded in the request body and returns the JSON object the server
     * answers, or null when the server cannot be reached or answers no JSON.
     */
    public JSONObject makeHttpRequest(String url, String method, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                // Pairs are joined with '&' in the map's iteration order, and URLEncoder turns a
                // space into '+', so a = "x y" and b = "1" become a=x+y&b=1.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream body = connection.getOutputStream();
            body.write(form.toString().getBytes("UTF-8"));
            body.close();

            // For an error status such as 404, getInputStream throws an IOException, which ends in
            // the null return.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminators, so each is put back as '\n', which the
                // parser treats as whitespace.
                answer.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            // A reply that is valid JSON but not an object, such as an array, throws JSONException
            // and also yields null.
            return new JSONObject(answer.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
