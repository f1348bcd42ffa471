/*
 * Holds one help entry that Gson fills from the JSON keys title and text. With no setters, values
 * come only from deserialisation.
 */
package sg.mimedex.otter.ClassDefinition;

import com.google.gson.annotations.SerializedName;

public class HelpTopic {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("text")
    private String mText;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
