/*
 * Ping service that does no network work. The synchronous methods do nothing or return null, and
 * pingApiServersAsync runs a task on a single-thread executor. That task waits one second and
 * returns an ApiServerBean built directly from the given string. Tasks run one after another in
 * submission order on that single thread.
 */
package com.dalralix.dds2.greed.ping;

import com.dalralix.api.impl.connect.ApiServerBean;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FakePingService implements IPingService {

    /**
     * Log entries appear under SimplePingService's logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SimplePingService.class);

    private ExecutorService executorService;

    public FakePingService() {
        SimplePingServiceThreadFactory simplePingServiceThreadFactory = new SimplePingServiceThreadFactory();
        executorService = Executors.newFixedThreadPool(1, simplePingServiceThreadFactory);
    }

    @Override
    public void saveFastestApi(ApiServerBean apiServerBean) {
    }

    @Override
    public ApiServerBean getSavedFastestApi() {
        // Returns null, whereas ApiServerManager.loadSavedApiServerBean returns an empty bean when
        // nothing is saved.
        return null;
    }

    @Override
    public ApiServerBean pingApiServers(String apiServersAndTicket) throws Exception {
        return null;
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

            try {
                // An interrupt during the sleep is logged and rethrown, so the future completes
                // exceptionally.
                Thread.sleep(1000);

                // The whole input string becomes the first constructor argument, and the other two
                // are null.
                apiServerBean = new ApiServerBean(apiServersAndTicket, null, null);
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
