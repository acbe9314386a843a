/*
 * Read-only native-ad content filled by Gson. The text fields map directly, and the icon and
 * screenshots objects each become an AdImage that holds only a URL. Every instance compares equal
 * and has a null compare field.
 */
package com.app.icrushiflushapp.models;

import com.android.volley.model.ComparableModel;
import com.google.gson.annotations.SerializedName;

/**
 * The content of an InMobi native ad, parsed from its JSON.
 */
public class InMobiResponseModel implements ComparableModel<InMobiResponseModel> {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("cta")
    private String cta;

    @SerializedName("landingURL")
    private String landingURL;

    @SerializedName("icon")
    private AdImage icon;

    /**
     * Mapped to one AdImage, not a list, so the JSON value must be a single object with a url key.
     */
    @SerializedName("screenshots")
    private AdImage screenshots;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCta() {
        return cta;
    }

    public String getLandingURL() {
        return landingURL;
    }

    public AdImage getIcon() {
        return icon;
    }

    public AdImage getScreenshots() {
        return screenshots;
    }

    public String getCompareField() {
        return null;
    }

    @Override
    public int compareTo(InMobiResponseModel another) {
        return 0;
    }

    /**
     * Only the url key of each image object is kept; any other keys are ignored.
     */
    public static class AdImage {

        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
