/*
 * Holds help topics that Gson fills from a JSON object's "topic" array through the SerializedName
 * mapping below.
 */
package sg.mimedex.otter.ClassDefinition;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HelpData {

    @SerializedName("topic")
    private ArrayList<HelpTopic> mHelpTopicList;

    public ArrayList<HelpTopic> getHelpTopicList() {
        return mHelpTopicList;
    }

    public void setHelpTopicList(ArrayList<HelpTopic> mHelpTopicList) {
        this.mHelpTopicList = mHelpTopicList;
    }
}
