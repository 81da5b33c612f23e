// Stand-in for the Folia server's marker class: its presence tells the plug-in that it runs on Folia.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
