/*
 * Copies a process stream one character at a time to a print stream, or to standard output when
 * none is given, on its own thread. The output is flushed at each newline. finish() stops the loop
 * before the next read.
 */
package com.dalralix.dds2.greed.agent.compiler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessInputStreamThread extends Thread  {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessInputStreamThread.class);

    private Reader reader;
    private Writer writer;
    private AtomicBoolean active = new AtomicBoolean(true);

    public ProcessInputStreamThread( InputStream in, PrintStream printStream) {

        reader = new InputStreamReader(new BufferedInputStream(in));
        if (printStream == null){
            printStream = System.out;
        }
        writer = new OutputStreamWriter(printStream);
    }

    public void run(){
        try {
            int c;
            // The active flag is checked before each read, so a read that is already blocked waits
            // for data or end of stream before the loop can stop.
            while (active.get() && (c = reader.read()) != -1) {
                writer.write(c);
                if (c=='\n') {
                    writer.flush();
                }
            }
        } catch (IOException ioe){
            // I/O errors raised after finish() are not logged.
            if (active.get()){
                LOGGER.error(ioe.getMessage(), ioe);
            }
        }
    }

    public void finish(){
        active.set(false);
    }



}
