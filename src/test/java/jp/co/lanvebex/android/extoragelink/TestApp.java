package jp.co.lanvebex.android.extoragelink;

/**
 * The Application Robolectric runs for every test (it takes the class named Test + the manifest's
 * application class from the test sources): App itself, started as in a fresh process and ended
 * with the test. See AppHarness.newProcess.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        AppHarness.newProcess();
        super.onCreate();
        AppHarness.openSubscribers();
    }

    @Override
    public void onTerminate() {
        AppHarness.endProcess();
        super.onTerminate();
    }
}
