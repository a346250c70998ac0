/*
 * Defines classes and serves resources from a map of entry paths to bytes, used only after the
 * parent loader finds nothing; resources become jfx: URLs naming the entry path.
 */
package com.dalralix.dds2.greed.agent.compiler;

import com.dalralix.dds2.greed.agent.protocol.JFXStreamHandlerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Loads the classes of one strategy pack from its entries; its resources are jfx: URLs.
 */
public class JFXClassLoader extends ClassLoader {
    private final Map<String, byte[]> _entries;

    public JFXClassLoader(Map<String, byte[]> entries, ClassLoader parent) {
        super(parent);
        _entries = entries;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // Class names map to entry paths: "a.b.C$D" looks up "a/b/C$D.class".
        byte[] bytes = _entries.get(name.replace('.', '/') + ".class");
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    @Override
    protected URL findResource(String name) {
        if (!_entries.containsKey(name)) {
            return null;
        }
        JFXStreamHandlerFactory.registerFactory();
        try {
            // A URL whose scheme has no handler throws MalformedURLException, which yields null
            // here.
            return new URL("jfx://" + name);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public byte[] findResourceAsBytes(String name) {
        // Returns the stored array itself, or null for an unknown path.
        return _entries.get(name);
    }
}
