/*
 * Reads text resources found by the current thread's context class loader into lists of lines,
 * either whole or only the first line. A single, lazily created instance serves all callers.
 * Failures are logged, not thrown, so a missing or unreadable resource shows up as an empty list
 * or a null line.
 */
package com.dalralix.dds2.greed.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for loading text resources through the context class loader
 */
public class ResourceLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceLoader.class);

    private static ResourceLoader resourceLoader = null;

    public static ResourceLoader getInstance() {
        if (resourceLoader == null) {
            resourceLoader = new ResourceLoader();
        }
        return resourceLoader;
    }

    private ResourceLoader() {
    }

    public String readFirstLineFromTextResource(String path) {
        String result = null;
        List<String> lines = readTextResource(path, true);

        // A missing or empty resource gives an empty list, so null is returned.
        if (lines.size() > 0) {
            result = lines.get(0);
        }

        return result;
    }

    public List<String> readTextResource(String path) {
        return readTextResource(path, false);
    }

    /**
     * Reads textual resource into List<String>
     *
     * @param path to text resource
     * @return List<String> lines read from resource
     */
    public List<String> readTextResource(String path, boolean readOnlyFirstLine) {
        List<String> result = new ArrayList<String>();
        // The path is a class-loader resource name, resolved from the classpath root and written
        // without a leading slash.
        try (InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            if (is == null) {
                // Thrown so a missing resource takes the same logged path as a read error and
                // yields an empty list.
                throw new FileNotFoundException(path);
            }

            // InputStreamReader without a charset decodes with the platform default encoding.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    result.add(line);
                    if (readOnlyFirstLine && line != null) {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return result;
    }
}
