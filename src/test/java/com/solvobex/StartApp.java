package com.solvobex;

import org.junit.Test;

/**
 * The README's start command: the backend replacement up and ActivityContainer started as Android
 * starts the launcher activity, then the screen it shows is printed. Not part of the test suite.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        launch();
        waitFor(() -> shown() != null && shown().isResumed());
        System.out.println("Backend replacement on " + System.getProperty("solvobex.api.url"));
        System.out.println("ActivityContainer shows: " + shown().getTag() + " (" + shown().getClass().getSimpleName() + ")");
    }
}
