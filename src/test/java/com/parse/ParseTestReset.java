package com.parse;

/** Parse keeps its set-up in static fields, which outlive one test's application under Robolectric. */
public class ParseTestReset {
    public static void reset() {
        // Placed in package com.parse so it can reach these members of that package.
        Parse.eventuallyQueue = null;
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
