/*
 * Packs one text resource into an in-memory jar and loads it as a JFXPack. It then reads the
 * resource through the pack's class loader while that loader is the thread's context class loader,
 * and restores the previous loader afterward.
 */
package com.dalralix.dds2.greed.agent.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;

/**
 * A resource of a strategy pack is a jfx: URL, read through JFXStreamHandlerFactory from the
 * pack's class loader, which is the context class loader while the strategy's code runs.
 */
class JFXPackTest {

    @Test
    void aResourceOfThePackIsReadThroughItsJfxUrl() throws Exception {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The named main class is not in the jar; loading the pack still succeeds with only the
        // resource.
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "pkg.Missing");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(bytes, manifest)) {
            out.putNextEntry(new JarEntry("pkg/levels.txt"));
            out.write("1.1000\n".getBytes(StandardCharsets.UTF_8));
        }
        JFXPack pack = JFXPack.loadFromPack(bytes.toByteArray());

        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // Set as the context class loader before the jfx URL is opened, as while a strategy's code
        // runs.
        thread.setContextClassLoader(pack.getClassLoader());
        try {
            URL url = pack.getClassLoader().getResource("pkg/levels.txt");
            assertEquals("jfx://pkg/levels.txt", url.toString());
            try (InputStream in = url.openStream()) {
                assertEquals("1.1000\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A name the jar does not hold gives null rather than a jfx URL.
            assertNull(pack.getClassLoader().getResource("pkg/other.txt"));
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
