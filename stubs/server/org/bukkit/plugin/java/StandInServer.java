// Stand-in for the real server, the host program that loads plug-ins; it is not that program.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.StandInScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads the plug-in that plugin.yml on the classpath names, with its data folder at
 * plugins/&lt;name&gt;/ under the server's folder, then enables and disables it.
 */
public final class StandInServer {

    private StandInServer() {
    }

    public static JavaPlugin load(File serverFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(new File(serverFolder, "plugins"), name), Logger.getLogger(name));
        return plugin;
    }

    public static void enable(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getLogger().getName());
        plugin.onEnable();
    }

    public static void disable(JavaPlugin plugin) {
        plugin.getLogger().info("Disabling " + plugin.getLogger().getName());
        plugin.onDisable();
    }

    // Runs the server in the working directory, 20 ticks a second, until standard input ends.
    public static void main(String[] args) throws Exception {
        JavaPlugin plugin = load(new File("."));
        enable(plugin);
        ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor();
        ticks.scheduleAtFixedRate(((StandInScheduler) Bukkit.getScheduler())::tick, 50, 50, TimeUnit.MILLISECONDS);
        System.in.transferTo(OutputStream.nullOutputStream());
        ticks.shutdown();
        ticks.awaitTermination(1, TimeUnit.SECONDS);
        disable(plugin);
    }
}
