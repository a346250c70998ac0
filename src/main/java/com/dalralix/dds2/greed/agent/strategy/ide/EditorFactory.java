package com.dalralix.dds2.greed.agent.strategy.ide;

import com.dalralix.dds2.greed.agent.strategy.ide.api.EditorRegistry;
import com.dalralix.dds2.greed.agent.strategy.ide.impl.EditorRegistryImpl;

import javax.swing.JFrame;

public class EditorFactory {

    /** Editor registry */
    private static EditorRegistry editorRegistry = null;


    /**
     * Each call replaces the registry with a new one bound to this frame; getRegistry returns the
     * latest.
     */
    public static void init(JFrame parentForDialogs){
        editorRegistry = new EditorRegistryImpl(parentForDialogs);
    }

    /**
     * Obtain the editor registry.
     * @return  Editor registry, or null before init.
     */
    public static EditorRegistry getRegistry()
    {
        return editorRegistry;
    }
}
