package com.fenvirel.lsgm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.apache.commons.io.FileUtils;
import org.bukkit.Server;
import org.bukkit.craftbukkit.Main;
import org.junit.After;
import org.junit.Before;

/** Runs the plug-in in the server stand-in, in a fresh server folder (the working directory, target/server). */
public abstract class ServerTest {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;

    @Before
    public void cleanServerFolder() {
        for (String name : new String[]{"plugins", "server.properties", "world", "arena", "forest", "w_nether"}) {
            FileUtils.deleteQuietly(new File(name));
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.dispatchCommand(server.getConsoleSender(), "stop");
        }
    }

    /** Starts the server as Main does; a running one is stopped first. Returns the start's output. */
    String boot() throws Exception {
        stopServer();
        output.reset();
        server = Main.start(new PrintStream(output, true));
        return output.toString();
    }

    /** Types console lines; returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.console(line);
        }
        return output.toString();
    }

    /** Lets minutes of server time pass; returns what was printed meanwhile. */
    String minutes(double minutes) {
        output.reset();
        for (int i = 0; i < minutes * 1200; i++) {
            server.getScheduler().tick();
        }
        return output.toString();
    }
}
