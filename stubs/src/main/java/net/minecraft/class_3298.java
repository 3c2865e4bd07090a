// Stand-in for Minecraft's Resource (class_3298): one pack's copy of a file.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class class_3298 {
    private final class_3262 pack;
    private final Path file;

    public class_3298(class_3262 pack, Path file) {
        this.pack = pack;
        this.file = file;
    }

    public class_3262 method_45304() {
        return pack;
    }

    public BufferedReader method_43039() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }
}
