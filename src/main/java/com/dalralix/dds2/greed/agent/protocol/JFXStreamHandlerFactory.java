/*
 * Installs itself at most once as the JVM-wide URL stream handler factory, so that URLs using the
 * jfx protocol get a JFXStreamHandler bound to the calling thread's context class loader.
 */
package com.dalralix.dds2.greed.agent.protocol;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JFXStreamHandlerFactory implements URLStreamHandlerFactory {
    private final static Logger LOGGER = LoggerFactory.getLogger(JFXStreamHandlerFactory.class);
    
    private volatile static boolean registered = false;
    
    public synchronized final static void registerFactory() {
        if(!registered) {
            try {
                // The JVM accepts only one factory per process; a second attempt throws Error,
                // which is logged and leaves registered false.
                URL.setURLStreamHandlerFactory(new JFXStreamHandlerFactory());
                registered = true;
            } catch (final Error e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }
    
    public URLStreamHandler createURLStreamHandler(final String protocol) {
        if("jfx".equals(protocol)) {
            return new JFXStreamHandler(Thread.currentThread().getContextClassLoader());
        } else {
            // Returning null lets the JVM use its built-in handler for every other protocol.
            return null;
        }
    }
}
