package com.velnedor.start;

import com.velnedor.testsupport.Classroom;
import com.velnedor.testsupport.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * The start: launches the app under Robolectric from the manifest's launcher activity, with the
 * stand-ins running, then plays the user steps of the file named by -Dsteps (one a line):
 * tap id:NAME | tap text:TEXT | type id:NAME TEXT | back | wait MS | snapshot NAME; ${ies} and
 * ${core} stand for the stand-ins' URLs. -Dclassroom=GROUP also opens remote class GROUP (the
 * classroom's hosts and a stand-in teacher who asks a question and pushes a page to each joiner).
 * Each snapshot writes NAME.png and NAME.txt (the activity and the visible texts) into
 * target/start/; the last screen is written as "end". The stand-ins' URLs are printed once they
 * listen. Run by README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        String steps = System.getProperty("steps", "");
        List<String> lines = steps.isEmpty() ? Collections.emptyList()
                : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8);
        String group = System.getProperty("classroom", "");
        try (Host host = Host.start();
             Classroom room = group.isEmpty() ? null : Classroom.start(group, "--auto")) {
            // the stand-ins' staff sides, for requests from another terminal during the run
            System.out.println("IES stand-in: " + host.ies.url);
            System.out.println("core-service stand-in: " + host.core.url);
            if (room != null) {
                System.out.println("teacher control: " + room.controlUrl());
            }
            host.launch();
            host.pass(3000);
            for (String step : lines) {
                String line = step.replace("${ies}", host.ies.url).replace("${core}", host.core.url);
                String[] w = line.trim().split(" ", 3);
                switch (w[0]) {
                    case "tap":
                        host.tap(line.trim().substring(4));
                        break;
                    case "type":
                        host.type(w[1], w.length > 2 ? w[2] : "");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        // the app's time and as much real time, for requests from another terminal
                        long ms = Long.parseLong(w[1]);
                        long end = System.currentTimeMillis() + ms;
                        for (long t = 0; t < ms || System.currentTimeMillis() < end; t += 100) {
                            host.pass(100);
                        }
                        break;
                    case "snapshot":
                        host.snapshot(out, w[1]);
                        break;
                    default:
                        break; // blank lines and # comments
                }
                host.pass(200);
            }
            host.snapshot(out, "end");
            System.out.println("screen: " + host.texts());
        }
    }
}
