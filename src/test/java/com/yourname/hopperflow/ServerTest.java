/*
 * Starts a server with the plug-in in a temporary folder and captures everything it prints into
 * one buffer. start writes a disabled bStats config, loads the plug-in and returns the startup
 * text. restart keeps the folder and the Vault choice, so config files and the database carry
 * over. run executes console lines and then empties the buffer.
 */
package com.yourname.hopperflow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Console;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// Starts the stand-in server with the plug-in in a temporary folder and reads its console.
abstract class ServerTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    Path folder;
    Server server;
    Console console;
    boolean vault;

    @BeforeEach
    void captureConsole() {
        // JUnit runs this superclass method before the subclasses' start, so startup output is
        // captured too.
        System.setOut(new PrintStream(out, true));
    }

    @AfterEach
    void stop() {
        // Tests that stop the server themselves leave a stopped server here, which is stopped
        // again.
        if (server != null) server.stop();
    }

    String start(boolean vault) throws Exception {
        this.vault = vault;
        Files.createDirectories(folder.resolve("plugins/bStats"));
        Files.writeString(folder.resolve("plugins/bStats/config.yml"), "enabled: false");
        server = new Server(folder.toFile(), vault);
        server.load(getClass().getClassLoader());
        console = new Console(server);
        return run();
    }

    String restart() throws Exception {
        server.stop();
        return start(vault);
    }

    void writeConfig(String yaml) throws Exception {
        Files.createDirectories(folder.resolve("plugins/HopperFlow"));
        Files.writeString(folder.resolve("plugins/HopperFlow/config.yml"), yaml);
    }

    String run(String... lines) {
        for (String line : lines) console.run(line);
        String text = out.toString();
        out.reset();
        return text;
    }

    long query(String sql) throws SQLException {
        ResultSet rs = Main.getInstance().getDatabaseManager().getConnection().createStatement().executeQuery(sql);
        // An empty result gives -1, while a SQL NULL such as the sum over no rows reads as 0
        // through getLong.
        return rs.next() ? rs.getLong(1) : -1;
    }
}
