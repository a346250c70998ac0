package com.dalralix.dds2.greed.gui.plugins.strategywizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.impl.connect.plugin.PluginProcessor;
import com.dalralix.api.impl.connect.plugin.PluginTaskManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.agent.strategy.ide.impl.EditorImpl;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard run by the plug-in host: its strategy source for the default fields opens in the
 * editor, its bean stands in the workspace tree under the wizard's name, and the source compiles
 * against the API.
 */
class CrossingStrategyWizardTest {

    @Test
    void theStrategyOfTheDefaultFieldsOpensInTheEditorAndCompiles(@TempDir Path folder) throws Exception {
        JForexClientFormLayoutManager layoutManager = new JForexClientFormLayoutManager();
        GreedContext.put("layoutManager", layoutManager);
        EditorFactory.init(layoutManager.getFrame());
        PluginProcessor processor = new PluginProcessor(new PluginTaskManager(layoutManager), new CrossingStrategyWizard(), false);

        assertTrue(processor.start());
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(processor.isRunning());

        StrategyTreeNode node = (StrategyTreeNode) layoutManager.getWorkspaceJTree().getStrategiesNode().getChildAt(0);
        StrategyNewBean bean = node.getBean();
        String className = bean.getName().substring(1);
        assertTrue(bean.getName().matches("\\*CrossingStrategy\\d+"), bean.getName());
        String source = ((EditorImpl) EditorFactory.getRegistry().getEditor(bean.getId())).getText();
        assertEquals(Files.readString(bean.getSourceFile().toPath()).replace("\r\n", "\n"), source);
        assertTrue(source.contains("public class " + className + " implements IStrategy {"));
        // the default up-open signal: the close crossing up its moving average
        assertTrue(source.contains("double curValue1 = history.getBar(myInstrument, myPeriod, myOfferSide, 1).getClose();"));
        assertTrue(source.contains("return prevValue1 < prevValue2 && curValue1 > curValue2;"));

        Path file = Files.writeString(folder.resolve(className + ".java"), source);
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        int result = ToolProvider.getSystemJavaCompiler().run(null, null, errors, "-d", folder.toString(),
                "-cp", System.getProperty("java.class.path"), file.toString());
        assertEquals(0, result, errors.toString());
    }
}
