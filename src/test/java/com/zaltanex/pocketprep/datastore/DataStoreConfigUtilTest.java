package com.zaltanex.pocketprep.datastore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

/**
 * Run as a plain Java program in a source tree, DataStoreConfigUtil writes the table config that
 * DataStoreHelper loads; the bundled one is what it writes for the models.
 */
public class DataStoreConfigUtilTest {

    @Rule
    public TemporaryFolder tree = new TemporaryFolder();

    @Test
    public void itRegeneratesTheBundledTableConfig() throws Exception {
        Path models = Paths.get("src/main/java/com/zaltanex/pocketprep/model");
        Path copy = tree.getRoot().toPath().resolve("java/com/zaltanex/pocketprep/model");
        Files.createDirectories(copy);
        try (Stream<Path> sources = Files.list(models)) {
            for (Path source : sources.collect(Collectors.toList())) {
                Files.copy(source, copy.resolve(source.getFileName()));
            }
        }
        File raw = tree.newFolder("res", "raw");

        Process util = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DataStoreConfigUtil.class.getName())
                .directory(tree.getRoot()).redirectErrorStream(true).start();
        util.getInputStream().readAllBytes();
        assertEquals(0, util.waitFor());

        assertEquals(withoutDate(Paths.get("src/main/res/raw/ormlite_config.txt")),
                withoutDate(raw.toPath().resolve("ormlite_config.txt")));
    }

    /**
     * The table configs, in no particular order: the util takes the model files as the file system
     * lists them.
     */
    private static Set<String> withoutDate(Path config) throws Exception {
        String text = Files.readAllLines(config, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("# generated on")).collect(Collectors.joining("\n"));
        return new HashSet<>(Arrays.asList(text.split("# --table-start--")));
    }
}
