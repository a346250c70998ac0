/*
 * Resolves a URL by asking the class loader given at construction for the bytes named by the URL's
 * host plus path, and wraps those bytes in a JFXURLConnection.
 */
package com.dalralix.dds2.greed.agent.protocol;

import com.dalralix.dds2.greed.agent.compiler.JFXClassLoader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class JFXStreamHandler extends URLStreamHandler {
    
    ClassLoader classLoader;
    
    public JFXStreamHandler(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        URLConnection connection = null;
        // Any other kind of loader leaves the connection null.
        if(classLoader instanceof JFXClassLoader) {
            JFXClassLoader loader = (JFXClassLoader) classLoader;
            connection = new JFXURLConnection(u, loader.findResourceAsBytes(u.getHost() + u.getPath()));
        }
        return connection;
    }
}
