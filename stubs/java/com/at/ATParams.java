// Stand-in for Xiti (AT Internet)'s ATParams: the parameters of one page hit.
package com.at;

import android.net.Uri;

public class ATParams {

    private String page;
    private String level2;

    public void setPage(String page) {
        this.page = page;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    /** Builds the page hit with the initialised tagger and sends it. */
    public void sendTag() {
        ATTag tag = ATTag.getInstance();
        String s2 = level2 != null ? level2 : tag.getDefaultLevel2();
        StringBuilder query = new StringBuilder();
        if (s2 != null) {
            query.append("&s2=").append(Uri.encode(s2));
        }
        if (page != null) {
            query.append("&p=").append(Uri.encode(page, ":_"));
        }
        ATTag.send(tag.buildHit(query.toString()));
    }
}
