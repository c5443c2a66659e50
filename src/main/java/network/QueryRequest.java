/*
 * Builds the query request URL the same way as the init request. On success it passes the response
 * body to a_2.meta with the code 200 and updates the b_2.d flag from the result. handleResponse
 * returns false for a non-OK status, an empty body, a null or empty result, or a thrown error.
 */
package network;

import android.content.Context;

import java.net.HttpURLConnection;

import util.RegionUtils;

public class QueryRequest extends http.BaseRequest
{
    private Context context = null;

    public QueryRequest(Context context, String name)
    {
        super(context, name);
        this.context = context;
        this.url = (http.ServerConfig.getUrlPrefix() + "" + buildQuery());
    }

    public String buildQuery() {
        String versionName = "";
        String base = "";
        try {
            // A failed version lookup is only printed, so the version part of the query stays
            // blank.
            versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String query = base + versionName;
        query = query + "&region=" + RegionUtils.getRegion(this.context);
        query = query + "&appkey=" + com.pgl.sys.ces.b_2.b();
        return query + "&did=" + com.pgl.sys.ces.b_2.c();
    }

    @Override
    public boolean handleResponse(int statusCode, byte[] recvData) {
        try {
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return false;
            }

            if ((recvData != null) && (recvData.length > 0)) {
                // The cast requires meta to return a String. Any other type throws
                // ClassCastException, which is caught below and clears the flag.
                String result = (String)com.pgl.sys.ces.a_2.meta(200, this.context, recvData);

                if (result != null) {
                    if (result.length() <= 0) {
                        return false;
                    }
                }
                else {
                    return false;
                }

                if (result.equalsIgnoreCase("")) {
                    com.pgl.sys.ces.b_2.d = true;
                    return true;
                }

                com.pgl.sys.ces.b_2.d = false;
                return false;
            }

            return false;
        }
        catch (Throwable ignored)
        {
            // Any throwable clears the flag, and the method falls through to false.
            com.pgl.sys.ces.b_2.d = false;
        }
        return false;
    }
}
