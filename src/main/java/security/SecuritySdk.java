/*
 * Contract for the object handed out by SecuritySdkProvider, covering custom info, two parameters,
 * and the pull and report calls.
 */
package security;

import java.util.HashMap;

public interface SecuritySdk
{
    void setCustomInfo(HashMap<String, Object> customInfo);

    void setParams(String first, String second);

    String pullSg();

    String pullVer(String value);

    void reportNow(String value);
}
