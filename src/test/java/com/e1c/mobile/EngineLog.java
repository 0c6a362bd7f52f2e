package com.e1c.mobile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines that the engine stand-in appended to the file named by ENGINE_LOG: one a native call,
 * its name and its arguments.
 */
final class EngineLog {
    static final Path PATH = Paths.get(System.getenv("ENGINE_LOG"));

    static void clear() throws IOException {
        Files.write(PATH, new byte[0]);
    }

    static List<String> lines() throws IOException {
        return Files.exists(PATH) ? Files.readAllLines(PATH) : new ArrayList<>();
    }

    /** How many calls were logged whose line starts with the given text. */
    static int count(String start) throws IOException {
        int n = 0;
        for (String line : lines())
            if (line.startsWith(start))
                n++;
        return n;
    }
}
