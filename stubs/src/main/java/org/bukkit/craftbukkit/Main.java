// Stand-in of the Minecraft server (no registry serves it): the host program. Run it in the server's
// folder; it loads the plug-in named by plugin.yml on the classpath, then the world, then reads console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Enables exactly one plug-in, unlike CraftBukkit, which loads each plug-in jar found in the
 * plugins folder; here that folder only supplies the plug-in's data folder.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Server server = start(System.out);
        Thread clock = new Thread(() -> {
            while (!server.stopped) {
                synchronized (server) {
                    server.getScheduler().tick();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            System.exit(0);
        });
        clock.setDaemon(true);
        clock.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            synchronized (server) {
                server.console(line);
            }
        }
        synchronized (server) {
            server.dispatchCommand(server.getConsoleSender(), "stop");
        }
        System.exit(0);
    }

    /** Enables the plug-in (load: STARTUP), then loads the world of server.properties' level-name. */
    public static Server start(PrintStream out) throws Exception {
        URL yml = Main.class.getClassLoader().getResource("plugin.yml");
        Map<String, Object> description;
        try (InputStream in = yml.openStream()) {
            description = new Yaml().load(in);
        }
        String s = yml.toString();
        URL root = new URL(s.startsWith("jar:") ? s.substring(4, s.length() - "!/plugin.yml".length())
                : s.substring(0, s.length() - "plugin.yml".length()));
        // Like the real server, each plug-in gets a class loader of its own, so each start begins afresh.
        ClassLoader loader = new URLClassLoader(new URL[]{root}, Main.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    try {
                        return findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            }
        };
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        Server server = new Server(out, description, plugin);
        plugin.init(server, new File("plugins", (String) description.get("name")));
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            e.printStackTrace(out);
        }
        Properties properties = new Properties();
        File file = new File("server.properties");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            }
        }
        String level = properties.getProperty("level-name", "world");
        server.world = new CraftWorld(level);
        if (!new File(level).exists()) {
            server.world.save();
            Files.writeString(new File(level, "uid.dat").toPath(), UUID.randomUUID().toString());
        }
        server.getPluginManager().callEvent(new WorldLoadEvent(server.world));
        server.print("Done, world '" + level + "' loaded.");
        return server;
    }
}
