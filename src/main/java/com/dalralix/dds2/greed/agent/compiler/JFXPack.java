/*
 * Reads a jar held wholly in memory, requires a main class in its manifest, and keeps every
 * non-directory entry by path for a JFXClassLoader built over those entries. getTarget then loads
 * and instantiates the main class once through that loader. Whether full access is requested comes
 * from the manifest; whether it is granted is a separate flag set from outside. The MD5 digest is
 * taken over the raw pack bytes.
 */
package com.dalralix.dds2.greed.agent.compiler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * A compiled strategy, indicator or plug-in file (.jfx): a jar of its classes and resources whose
 * manifest names the main class in Main-Class, and asks for full access with "Full-Access: true".
 * Converter files stand in its "converter/" folder.
 */
public class JFXPack {
    public static final String FULL_ACCESS = "Full-Access";
    private static final String CONVERTER_FOLDER = "converter/";

    private final byte[] _bytes;
    private final Map<String, byte[]> _entries = new HashMap<>();
    private final String _mainClassName;
    private final boolean _fullAccessRequested;
    private final JFXClassLoader _classLoader;
    private boolean _fullAccess;
    private Object _target;

    private JFXPack(byte[] bytes) throws IOException {
        _bytes = bytes;
        try (JarInputStream in = new JarInputStream(new ByteArrayInputStream(bytes))) {
            Manifest manifest = in.getManifest();
            // A jar without a manifest or without Main-Class is refused with IOException before
            // any entry is read.
            if (manifest == null || manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS) == null) {
                throw new IOException("The pack names no main class");
            }
            _mainClassName = manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS);
            // parseBoolean is true only for "true" in any letter case; a missing or other value
            // means no request.
            _fullAccessRequested = Boolean.parseBoolean(manifest.getMainAttributes().getValue(FULL_ACCESS));
            for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
                if (!entry.isDirectory()) {
                    // Keys are paths such as "a/b/C.class"; a repeated path keeps its last bytes.
                    _entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        // The parent is this class's loader, and ClassLoader's default delegation asks it first,
        // so its classes win over pack classes of the same name.
        _classLoader = new JFXClassLoader(_entries, JFXPack.class.getClassLoader());
    }

    public static JFXPack loadFromPack(File file) throws IOException, GeneralSecurityException {
        return loadFromPack(Files.readAllBytes(file.toPath()));
    }

    public static JFXPack loadFromPack(byte[] bytes) throws IOException, GeneralSecurityException {
        return new JFXPack(bytes);
    }

    /**
     * An instance of the main class, made at the first call.
     */
    public synchronized Object getTarget() {
        if (_target == null) {
            try {
                // A failed creation leaves _target null, so the next call tries again.
                _target = _classLoader.loadClass(_mainClassName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + _mainClassName + ": " + e, e);
            }
        }
        return _target;
    }

    public JFXClassLoader getClassLoader() {
        return _classLoader;
    }

    public String getMainClassName() {
        return _mainClassName;
    }

    public boolean isFullAccessRequested() {
        return _fullAccessRequested;
    }

    public boolean isFullAccessGranted() {
        return _fullAccess;
    }

    public void setFullAccess(boolean fullAccess) {
        _fullAccess = fullAccess;
    }

    public boolean hasConverterFiles() {
        // Only top-level paths count: "converter/a.xml" does, "x/converter/a.xml" does not.
        return _entries.keySet().stream().anyMatch(name -> name.startsWith(CONVERTER_FOLDER));
    }

    public String getMD5HexString() throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(_bytes)) {
            // Each byte becomes two lowercase hex digits, -1 giving "ff", so the result has 32
            // characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
