/*
 * Builds the init request URL from the server prefix plus a query of the app's version name, the
 * region and two values from b_2. handleResponse then sets the b_2.c flag from the reply length.
 */
package network;

import android.content.Context;

import java.net.HttpURLConnection;

import util.RegionUtils;

public class InitRequest extends http.BaseRequest {
  private Context context = null;

  public InitRequest(Context context, String name) {
    super(context, name);
    this.context = context;
    this.url = (http.ServerConfig.getUrlPrefix() + "" + buildQuery());
  }

  public String buildQuery() {
    String versionName = "";
    String base = "";
    try {
      // If the version lookup fails, only the stack trace is printed and the query starts without
      // a version name.
      versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
    }
    String query = base + versionName;
    return 	query + "&region=" + RegionUtils.getRegion(this.context)+ "&appkey=" + com.pgl.sys.ces.b_2.b() + "&did=" + com.pgl.sys.ces.b_2.c();
  }

  @Override
  public boolean handleResponse(int statusCode, byte[] recvData) {
    try {
      if (statusCode == HttpURLConnection.HTTP_OK && recvData != null && recvData.length > 0) {
        // A non-empty OK body of exactly 37 bytes sets the flag true, and any other length sets it
        // false. Non-OK or empty replies leave the flag unchanged, and true is returned in every
        // case.
        if (recvData.length == 37)
          com.pgl.sys.ces.b_2.c = true;
        else
          com.pgl.sys.ces.b_2.c = false;
      }
      return true;
    } catch (Throwable e) {
      com.pgl.sys.ces.b_2.c = false;
      return true;
    }
  }
}
