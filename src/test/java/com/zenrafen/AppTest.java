package com.zenrafen;

import com.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/** Base of the app's tests: the backend stand-in, the driver, and a clean stop after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Driver app = new Driver();
    protected Backend backend;

    @BeforeClass
    public static void startBackend() {
        Driver.backend();
    }

    @Before
    public void setUpBackend() {
        backend = Driver.backend();
        Driver.setUpDevice();
    }

    @After
    public void closeApp() {
        app.close();
    }

    protected SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }
}
