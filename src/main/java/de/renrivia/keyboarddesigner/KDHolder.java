package de.renrivia.keyboarddesigner;

import android.app.Application;
import android.content.Context;

import app.res.BaseAppCompatActivity;

/**
 * The application: it holds, for the whole process, the application context, the designer's main
 * activity and the keyboard service. The activity and the service attach themselves when they are
 * created and detach when they are destroyed, so either may be null.
 */
public class KDHolder extends Application {
    private static Context appContext;
    private static MainActivity mainActivity;
    private static EditorConnector editor;
    /**
     * Set once a page of the designer has built its views.
     */
    private static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    public static EditorConnector getEditor() {
        return editor;
    }

    public static void attach(MainActivity activity) {
        mainActivity = activity;
    }

    public static void attach(EditorConnector connector) {
        editor = connector;
    }

    public static void detach(MainActivity activity) {
        if (mainActivity == activity) {
            mainActivity = null;
            initialized = false;
        }
    }

    public static void detach(EditorConnector connector) {
        if (editor == connector) {
            editor = null;
        }
    }

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
