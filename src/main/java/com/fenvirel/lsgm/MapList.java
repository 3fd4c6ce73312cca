package com.fenvirel.lsgm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The map cycle: the worlds a game may be played on, one a line in plugins/LSGM/maplist.txt.
 */
public class MapList {
    static File listFile = new File("plugins/LSGM/maplist.txt");
    static ArrayList<String> maps = new ArrayList<String>();

    public static void loadList() {
        maps.clear();
        try {
            if (listFile.exists()) {
                maps.addAll(Files.readAllLines(listFile.toPath()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<String> getMapList() {
        return maps;
    }

    // False when the server has no world folder of that name.
    public static boolean addMap(String map) {
        if (!new File(map).isDirectory()) {
            return false;
        }
        maps.add(map);
        saveList();
        return true;
    }

    public static void removeMap(String map) {
        maps.remove(map);
        saveList();
    }

    public static void clearList() {
        maps.clear();
        saveList();
    }

    public static boolean hasMap(String map) {
        return maps.contains(map);
    }

    // Sets level-name in server.properties, so the server loads that map next time it starts.
    public static void changeMap(String map) {
        File properties = new File("server.properties");
        try {
            ArrayList<String> lines = new ArrayList<String>();
            if (properties.exists()) {
                for (String line : Files.readAllLines(properties.toPath())) {
                    if (!line.startsWith("level-name=")) {
                        lines.add(line);
                    }
                }
            }
            lines.add("level-name=" + map);
            Files.write(properties.toPath(), lines);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void saveList() {
        try {
            Files.write(listFile.toPath(), maps);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
