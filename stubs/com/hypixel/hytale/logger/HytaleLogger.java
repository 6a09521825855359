// Stand-in for the game server's API (stubs/, see README): prints log lines to the server's output.
package com.hypixel.hytale.logger;

import com.hypixel.hytale.server.core.HytaleServer;

public class HytaleLogger {
    public HytaleLogger atInfo() {
        return this;
    }

    public void log(String format, Object... args) {
        HytaleServer.get().print("[INFO] " + String.format(format, args));
    }
}
