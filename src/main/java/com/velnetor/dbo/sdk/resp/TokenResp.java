/*
 * Holds the three string fields of a token reply. SdkRequestApi.getToken fills them and leaves
 * them null when the reply is missing or unreadable.
 */
package com.velnetor.dbo.sdk.resp;

public class TokenResp {

    public String respstat;
    public String respmsg;
    public String webToken;

    @Override
    public String toString() {
        // Null fields print as the text null.
        final StringBuffer sb = new StringBuffer("TokenResp{");
        sb.append("respstat='").append(respstat).append('\'');
        sb.append(", respmsg='").append(respmsg).append('\'');
        sb.append(", webToken='").append(webToken).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
