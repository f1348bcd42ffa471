/*
 * Holds one Retrofit RestAdapter with full request and response logging, and one OtterGETService
 * built from it at class load; getApiService hands every caller that same service.
 */
package sg.mimedex.otter.Utilities;

import retrofit.RestAdapter;

import sg.mimedex.otter.HelpActivity.OtterGETService;

public class OtterApiClient {
    private static final RestAdapter restAdapter = new RestAdapter.Builder()
            .setLogLevel(RestAdapter.LogLevel.FULL)
            .setEndpoint("http://velora.example")
            .build();

    private static final OtterGETService apiService =
            restAdapter.create(OtterGETService.class);

    public static OtterGETService getApiService() {
        return apiService;
    }
}
