/*
 * With no stored session, launching ActivityContainer lands on the LoginIntro screen, whose intro
 * list holds three pages.
 */
package com.solvobex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void withoutSessionTheIntroOpens() throws Exception {
        launch();
        waitForScreen("LoginIntro");
        assertEquals(3, ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.introList)).getAdapter().getItemCount());
    }
}
