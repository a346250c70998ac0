/*
 * Ping service that picks the fastest API server through PingHelper.selectFastestAPIServer. It can
 * run on the caller's thread, or as a task on a single-thread executor whose Future the caller
 * waits on. Before pinging, the async task may add a configured delay read from a fixed local XML
 * settings file. The delay applies only for the account name pingtester on a snapshot version.
 * Saving and loading a fastest server do nothing here.
 */
package com.dalralix.dds2.greed.ping;

import com.dalralix.api.impl.connect.ApiServerBean;
import com.dalralix.api.impl.connect.PingHelper;
import com.dalralix.dds2.greed.CommonContext;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class SimplePingService implements IPingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SimplePingService.class);

    private ExecutorService executorService;

    public SimplePingService() {
        SimplePingServiceThreadFactory simplePingServiceThreadFactory = new SimplePingServiceThreadFactory();
        // A single worker runs async pings one at a time, in the order they were submitted.
        executorService = Executors.newFixedThreadPool(1, simplePingServiceThreadFactory);
    }

    @Override
    public void saveFastestApi(ApiServerBean apiServerBean) {
    }

    @Override
    public ApiServerBean getSavedFastestApi() {
        return null;
    }

    @Override
    public ApiServerBean pingApiServers(String apiServersAndTicket) throws Exception {
        // Runs on the caller's thread without the test delay; exceptions propagate to the caller.
        ApiServerBean apiServerBean = PingHelper.selectFastestAPIServer(apiServersAndTicket);
        return apiServerBean;
    }

    @Override
    public Future<ApiServerBean> pingApiServersAsync(String apiServersAndTicket) {
        PingTask pingTask = new PingTask(apiServersAndTicket);
        Future<ApiServerBean> future = executorService.submit(pingTask);
        return future;
    }

    private class PingTask implements Callable<ApiServerBean> {
        private String apiServersAndTicket;

        public PingTask(String apiServersAndTicket) {
            this.apiServersAndTicket = apiServersAndTicket;
        }

        @Override
        public ApiServerBean call() throws Exception {
            ApiServerBean apiServerBean = null;

            FileInputStream fis = null;
            try {
                // /Test simulation of the ping result delay
                String loginName = CommonContext.getConfig(CommonContext.ACCOUNT_NAME);
                // Both conditions must hold; otherwise no file is read and the ping starts at
                // once.
                if ("pingtester".equals(loginName) && CommonContext.isSnapshotVersion()) {
                    String settingsPath = "C:\\Test\\TestPlatformSettings.xml";
                    fis = new FileInputStream(new File(settingsPath));

                    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                    // Do not resolve external entities from the settings file
                    builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    DocumentBuilder builder = builderFactory.newDocumentBuilder();
                    Document xmlDocument = builder.parse(fis);
                    String path = "/testSettings/pingApiServers/pingDelay/";
                    XPath xPath = XPathFactory.newInstance().newXPath();

                    // Reads the sleep and active attributes of
                    // /testSettings/pingApiServers/pingDelay, and a missing attribute evaluates to
                    // an empty string. For example, active="true" with sleep="3000" delays the
                    // ping by 3000 ms.
                    String sleepAsString = (String) xPath.compile(path + "@sleep").evaluate(xmlDocument, XPathConstants.STRING);
                    String activeAsString = (String) xPath.compile(path + "@active").evaluate(xmlDocument, XPathConstants.STRING);
                    // Boolean.valueOf is true only for "true" in any letter case, so any other
                    // text skips the delay.
                    if (Boolean.valueOf(activeAsString)) {
                        if ((sleepAsString != null) && !sleepAsString.isEmpty()) {
                            LOGGER.info("APIC: The test ping sleep is in progress: " + sleepAsString);
                            Thread.sleep(Long.parseLong(sleepAsString));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the delay step, such as a missing file or a bad number, is logged
                // and the ping still runs.
                LOGGER.error("Cannot perform the ping test delay. " + e.getMessage(), e);
            } finally {
                // Errors while closing are ignored so they cannot stop the ping.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch(Exception e) {}
            }
            // Test simulation of the ping result delay/

            try {
                // Exceptions are logged and rethrown, so the Future completes exceptionally and
                // its get throws to the waiter.
                apiServerBean = PingHelper.selectFastestAPIServer(apiServersAndTicket);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                throw e;
            }

            return apiServerBean;
        }
    }

    private class SimplePingServiceThreadFactory implements ThreadFactory {
        private AtomicInteger atomicIndex;

        public SimplePingServiceThreadFactory() {
            atomicIndex = new AtomicInteger(0);
        }

        public Thread newThread(Runnable r) {
            // Thread names count up from PingServiceThread-0 in creation order.
            int index = atomicIndex.getAndIncrement();
            Thread t = new Thread(r);
            t.setName("PingServiceThread-" + index);
            return t;
        }
    }
}
