/*
 * Runs the app as a scripted session. main passes the script path through a system property and
 * runs the run test with JUnit, which builds a Page and feeds it the script's lines in order.
 * After every line it prints the page's queued messages and creates each activity, service or
 * outside intent the app started, so later lines see them running. The exit code is 0 only when
 * the run succeeded.
 */
package com.mitator.ihw;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: the app under Robolectric as Android starts it, then the commands of the file named
 * on the command line, one a line: "ACTION {json}" to the Dispatch plug-in as the page calls it,
 * "fix LAT LNG" for a GPS fix, "wait SECONDS". What the plug-in opens is created and named.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so the path reaches run through this property.
        // args[0] must be present.
        System.setProperty("commands", args[0]);
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Page page = new Page();
        System.out.println("started: " + page.activity.getClass().getName());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            line = line.trim();
            // Skips blank lines and lines starting with #.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // A limit of 2 keeps the JSON whole even when it contains spaces. An action with no
            // JSON gets {}.
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("fix")) {
                String[] latLng = words[1].split("\\s+");
                page.fix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
            } else if (words[0].equals("wait")) {
                page.waitFor(Double.parseDouble(words[1]));
            } else {
                print(page.exec(words[0], words.length > 1 ? words[1] : "{}"));
            }
            // Polling after every line prints messages that were queued after the immediate reply,
            // for example from background work.
            print(page.poll());
            // Loops until open returns null, because each call creates only one started item.
            for (Object opened = page.open(); opened != null; opened = page.open()) {
                Intent intent = opened instanceof Intent ? (Intent) opened
                        : opened instanceof android.app.Activity ? ((android.app.Activity) opened).getIntent() : null;
                System.out.println("opened: " + (opened instanceof Intent ? "another app" : opened.getClass().getName())
                        + (intent == null ? "" : " " + intent.toUri(0)));
            }
        }
    }

    private static void print(String messages) {
        if (messages != null && !messages.isEmpty()) {
            System.out.println("page receives: " + messages);
        }
    }
}
