/*
 * A URLConnection over a byte array handed in at construction; nothing is fetched, so connect does
 * nothing, the header methods only delegate, and every read comes from that array.
 */
package com.dalralix.dds2.greed.agent.protocol;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class JFXURLConnection extends URLConnection {
    
    private byte[] data = null;
    
    protected JFXURLConnection(URL url, byte[] data) {
        super(url);
        this.data = data;
    }
    
    /* (non-Javadoc)
	 * @see java.net.URLConnection#connect()
	 */
	@Override
	public void connect() throws IOException {
		// NOT IMPLEMENTED
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#getHeaderField(java.lang.String)
	 */
	@Override
	public String getHeaderField(String name) {
		// Only delegates; the base class has no headers, so this yields null.
		return super.getHeaderField(name);
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#getHeaderField(int)
	 */
	@Override
	public String getHeaderField(int n) {
		return super.getHeaderField(n);
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call builds a new stream positioned at the first byte, so repeated reads see the
		// same content; a null array makes the ByteArrayInputStream constructor throw
		// NullPointerException.
		return new ByteArrayInputStream(data);
	}
}
