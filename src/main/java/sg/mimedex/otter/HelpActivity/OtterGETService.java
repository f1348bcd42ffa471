/*
 * Retrofit interface for a GET of /help/topics, delivered asynchronously to a HelpData callback.
 */
package sg.mimedex.otter.HelpActivity;

import retrofit.Callback;
import retrofit.http.GET;

import sg.mimedex.otter.ClassDefinition.HelpData;

public interface OtterGETService {

    @GET("/help/topics")
    void getHelpTopics(Callback<HelpData> callback);
}
