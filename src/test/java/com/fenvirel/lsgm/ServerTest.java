package com.fenvirel.lsgm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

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

    /** Lets server time pass (1200 ticks a minute); returns what was printed meanwhile. */
    String ticks(int ticks) {
        output.reset();
        for (int i = 0; i < ticks; i++) {
            server.getScheduler().tick();
        }
        return output.toString();
    }

    /** Sets a key of plugins/LSGM/config.yml and reloads it. */
    void configure(String key, String value) throws IOException {
        File file = new File("plugins/LSGM/config.yml");
        String text = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(file, text.replaceAll("(?m)^" + key + ":.*(\\n- .*)*", key + ": " + value),
                StandardCharsets.UTF_8);
        run("lsgm reload");
    }
}
