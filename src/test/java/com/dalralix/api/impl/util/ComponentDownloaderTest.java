package com.dalralix.api.impl.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalralix.api.IDownloadableStrategy.ComponentType;
import com.dalralix.api.IStrategy;
import com.dalralix.api.JFException;
import com.dalralix.api.impl.connect.ClientImpl;
import com.dalralix.api.system.ClientFactory;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBeanTest;
import com.dalralix.dds2.greed.agent.strategy.bean.VJFStrategyBean;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

/**
 * Components downloaded from the storage server stand-in that the login opens over the cache
 * folder.
 */
class ComponentDownloaderTest {

    private static ClientImpl login() throws Exception {
        ClientImpl client = (ClientImpl) ClientFactory.getDefaultInstance();
        client.connect("http://localhost/demo", "user", "secret");
        return client;
    }

    @Test
    void aUserStrategyInTheCacheFolderIsListedAndDownloadedByteForByte() throws Exception {
        ClientImpl client = login();
        String id = Long.toString(System.nanoTime());
        Path folder = Files.createDirectories(client.getCacheDirectory().toPath().resolve("components/user/" + id));
        byte[] bytes = new byte[70000];
        new Random(1).nextBytes(bytes);
        Files.write(folder.resolve("MAStrategy.jfx"), bytes);
        try {
            ComponentDownloader downloader = ComponentDownloader.getInstance();
            JSONArray list = downloader.getStrategiesList();
            assertTrue(IntStream.range(0, list.length()).mapToObj(list::getJSONObject)
                    .anyMatch(strategy -> id.equals(strategy.getString("id")) && "MAStrategy.jfx".equals(strategy.getString("name"))));
            assertArrayEquals(bytes, downloader.getFileSource(id, ComponentType.BLOCK_OWN_STRATEGY));
        } finally {
            Files.delete(folder.resolve("MAStrategy.jfx"));
            Files.delete(folder);
        }
    }

    @Test
    void anUnknownIdIsABadResponse() throws Exception {
        login();
        JFException e = assertThrows(JFException.class,
                () -> ComponentDownloader.getInstance().getFileSource("unknown", ComponentType.BLOCK_STRATEGY));
        assertEquals("Bad response from server: Not Found", e.getMessage());
    }

    @Test
    void aDownloadableStrategyBeanRunsThePackItDownloads() throws Exception {
        ClientImpl client = login();
        long id = System.nanoTime();
        Path folder = Files.createDirectories(client.getCacheDirectory().toPath().resolve("components/platform/" + id));
        File pack = StrategyNewBeanTest.pack(folder, StrategyNewBeanTest.MaStrategy.class);
        try {
            VJFStrategyBean bean = new VJFStrategyBean("MA");
            bean.setVjfId(id);
            bean.setComponentType(ComponentType.BLOCK_STRATEGY);
            IStrategy strategy = bean.getJFRunnable(false, false);
            assertEquals(StrategyNewBeanTest.MaStrategy.class.getName(), strategy.getClass().getName());
            assertArrayEquals(Files.readAllBytes(pack.toPath()), bean.getBinaryAsBytes());
            assertEquals("MA", bean.getName());
        } finally {
            Files.delete(pack.toPath());
            Files.delete(folder);
        }
    }
}
