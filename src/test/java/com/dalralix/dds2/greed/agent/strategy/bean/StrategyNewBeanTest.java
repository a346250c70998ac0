/*
 * Packs the nested MaStrategy class into a .jfx jar in a temporary folder and builds a
 * StrategyNewBean from it. It then reads and writes the bean's @Configurable values, saves a
 * changed default preset, and loads it back through a second bean of the same file. A plain text
 * file must be refused by createRunnableBean.
 */
package com.dalralix.dds2.greed.agent.strategy.bean;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.Configurable;
import com.dalralix.api.IAccount;
import com.dalralix.api.IBar;
import com.dalralix.api.IContext;
import com.dalralix.api.IMessage;
import com.dalralix.api.IStrategy;
import com.dalralix.api.ITick;
import com.dalralix.api.Instrument;
import com.dalralix.api.Period;
import com.dalralix.dds2.greed.agent.strategy.preset.StrategyPreset;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A compiled strategy file becomes a bean: its @Configurable fields are read and written, and a
 * changed default preset is saved beside the file and loaded back by a new bean of that file.
 */
public class StrategyNewBeanTest {

    public static class MaStrategy implements IStrategy {
        @Configurable("Period")
        public int maPeriod = 10;
        @Configurable("Instrument")
        public String symbol = "EUR/USD";

        public void onStart(IContext context) {}
        public void onTick(Instrument instrument, ITick tick) {}
        public void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) {}
        public void onMessage(IMessage message) {}
        public void onAccount(IAccount account) {}
        public void onStop() {}
    }

    /** A .jfx pack: a jar of the strategy's class naming it as the main class. */
    public static File pack(Path folder, Class<?> strategyClass) throws Exception {
        // The pack is named after the class, here MaStrategy.jfx; the presets file MaStrategy.xml
        // is later expected beside it.
        File file = folder.resolve(strategyClass.getSimpleName() + ".jfx").toFile();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, strategyClass.getName());
        // The nested class's entry has a $ in its name, StrategyNewBeanTest$MaStrategy.class under
        // the package path. Its bytes come from the class loader that loaded the test.
        String entry = strategyClass.getName().replace('.', '/') + ".class";
        // Closing the jar stream also closes the file stream it wraps. The declared type is
        // OutputStream, so the entry is opened through a cast.
        try (OutputStream out = new JarOutputStream(Files.newOutputStream(file.toPath()), manifest);
             InputStream in = strategyClass.getClassLoader().getResourceAsStream(entry)) {
            ((JarOutputStream) out).putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        return file;
    }

    @Test
    void parametersAreReadAndWrittenAndAPresetIsSavedAndLoadedBack(@TempDir Path folder) throws Exception {
        File file = pack(folder, MaStrategy.class);
        StrategyNewBean bean = StrategyNewBean.createRunnableBean(file);
        assertEquals(JFRunnableStatus.STOPPED, bean.getStatus());
        assertEquals("MaStrategy", bean.getName());
        assertArrayEquals(new Object[] {10, "EUR/USD"}, bean.getConfigurables());
        // Writes the values into the strategy's fields, as the next read shows.
        bean.setConfigurables(new Object[] {20, "GBP/USD"});
        assertArrayEquals(new Object[] {20, "GBP/USD"}, bean.getConfigurables());

        bean.loadPresets();
        assertTrue(bean.hasParameters());
        // Loaded after the change, the default preset carries the current values 20 and "GBP/USD".
        StrategyPreset changed = bean.getPresetBy("DEFAULT_PRESET_ID");
        assertEquals(List.of(20, "GBP/USD"), values(changed));
        bean.setConfigurables(new Object[] {30, "USD/JPY"});
        // createDefaultPreset reads the fields as they are now, so the changed preset takes 30 and
        // "USD/JPY".
        changed.setParameters(bean.createDefaultPreset().getParameters());
        StrategyPreset saved = bean.savePreset(changed);
        assertEquals("Custom Preset", saved.getName());
        assertEquals(folder.resolve("MaStrategy.xml").toString(), bean.getPresetsFilePath());

        StrategyNewBean other = StrategyNewBean.createRunnableBean(file);
        other.loadPresets();
        assertEquals(List.of("Default Preset", "Custom Preset"),
                other.getPresets().stream().map(StrategyPreset::getName).toList());
        other.setActivePreset(other.getPresetBy("Custom Preset"));
        // A new bean starts from the class's defaults; choosing a preset alone leaves the fields
        // unchanged.
        assertArrayEquals(new Object[] {10, "EUR/USD"}, other.getConfigurables());
        other.updateFieldsFromActivePreset();
        // Only updateFieldsFromActivePreset copies the active preset's values into the fields.
        assertArrayEquals(new Object[] {30, "USD/JPY"}, other.getConfigurables());
    }

    @Test
    void aFileThatIsNoCompiledStrategyIsRefused(@TempDir Path folder) throws Exception {
        File text = Files.writeString(folder.resolve("a.txt"), "x").toFile();
        IllegalArgumentException e = org.junit.jupiter.api.Assertions.assertThrows(IllegalArgumentException.class,
                () -> StrategyNewBean.createRunnableBean(text));
        assertTrue(e.getMessage().endsWith("is not a compiled strategy file!"));
    }

    private static List<Object> values(StrategyPreset preset) {
        List<Object> values = new ArrayList<>();
        // Collects the preset's parameter values in the preset's own order.
        preset.getParameters().forEach(p -> values.add(p.getValue()));
        return values;
    }
}
