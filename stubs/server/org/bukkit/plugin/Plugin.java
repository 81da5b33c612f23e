// Stand-in for the real server's API, not the server itself: only what this plug-in calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    File getDataFolder();

    Logger getLogger();
}
