/*
 * Checks where the launcher leads by session: signed out it reaches LogSignScreen, whose sign-in
 * button starts fully transparent and is opaque once 4000 ms have passed; with a login id and the
 * login flag set it reaches MainScreen.
 */
package com.zenrafen;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher routes by the session. */
public class StartTest extends AppTest {

    @Test
    public void signedOutLauncherOpensTheSignInChoiceThatFadesIn() {
        app.launch();
        Activity screen = app.waitFor(LogSignScreen.class);
        assertEquals(0f, app.view("logsignbtn").getAlpha(), 0.01f);
        app.pass(4000);
        assertEquals(1f, app.view("logsignbtn").getAlpha(), 0.01f);
        assertTrue(app.text("logsigntextview3").contains("SIGN IN"));
        // The fade moved to no other screen.
        assertTrue(screen == app.current());
    }

    @Test
    public void signedInLauncherOpensTheMainScreen() {
        session().setloginid("1");
        session().setIslogin(true);
        app.launch();
        app.waitFor(MainScreen.class);
    }
}
