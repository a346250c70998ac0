/*
 * Finds the fastest API server from a combined servers-and-ticket string, synchronously or as a
 * Future, and saves and reads back a fastest-server result.
 */
package com.dalralix.dds2.greed.ping;

import com.dalralix.api.impl.connect.ApiServerBean;

import java.util.concurrent.Future;

public interface IPingService {

    public void saveFastestApi(ApiServerBean apiServerBean);

    public ApiServerBean getSavedFastestApi();
    
    public ApiServerBean pingApiServers(String apiServersAndTicket) throws Exception;

    public Future<ApiServerBean> pingApiServersAsync(String apiServersAndTicket);

}
