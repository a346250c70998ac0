package com.dalralix.charts.data.datacache.storage;

import com.dalralix.dds3.transport.msg.dfs.AbstractDFSMessage;

/**
 * Interface for storing content via save chunked methods.
 * Used to handle specific key or fileheader message
 */
public interface IChunkedContentUploader<REQUEST_MSG extends AbstractDFSMessage, RESPONSE_MSG extends AbstractDFSMessage, RESULT> {

    /**
     * @param content
     * @param offset
     * @param last
     * @param currentChunkGroupId
     * @param length
     * @param requestSender
     * @return request message
     */
    REQUEST_MSG createRequestMessage(byte[] content, long offset, boolean last, Long currentChunkGroupId, long length, String requestSender);

    /**
     * @param response
     * @return result extracted from response
     */
    RESULT getResult(RESPONSE_MSG response);

    /**
     * @param response
     * @return chunk group id of response
     */
    Long getChunkGroupId(RESPONSE_MSG response);
}
