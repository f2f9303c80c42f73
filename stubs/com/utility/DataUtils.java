// Stand-in for the maker's com.utility.DataUtils (written from its callers): reads a JSON text into an
// object of the given class with Gson.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    public static <T> T parserObject(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
