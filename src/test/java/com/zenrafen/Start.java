package com.zenrafen;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** The start tool: runs the app under Robolectric from its launcher (see StartSession, README). */
public class Start {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("commands", String.join(" ", args));
        Result result = JUnitCore.runClasses(StartSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
