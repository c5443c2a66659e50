package security;

import java.util.HashMap;

public abstract interface SecuritySdk
{
    public abstract void setCustomInfo(HashMap<String, Object> customInfo);

    public abstract void setParams(String first, String second);

    public abstract String pullSg();

    public abstract String pullVer(String value);

    public abstract void reportNow(String value);
}
