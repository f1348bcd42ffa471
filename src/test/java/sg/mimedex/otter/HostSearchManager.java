package sg.mimedex.otter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's search service (Robolectric's answers nothing): an activity's searchable configuration, read from its
 * manifest meta-data as Android's search service does, so that a SearchView's query starts ACTION_SEARCH.
 * Installed for tests and the launcher by robolectric.properties.
 */
@Implements(SearchManager.class)
public class HostSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName component) throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // Without GET_META_DATA the activity's metaData, which holds its searchable entry, is not
        // filled. An unknown component throws NameNotFoundException.
        ActivityInfo activity = app.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
        // getActivityMetaData is hidden, so it is called by reflection, for user 0.
        return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, activity),
                ClassParameter.from(int.class, 0));
    }
}
