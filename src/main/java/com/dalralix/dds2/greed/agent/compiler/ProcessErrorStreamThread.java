/*
 * Reads a process stream line by line on its own thread, echoing each line to standard output. It
 * also collects the lines into batches and writes each batch to the given print stream. A line
 * starting with "-" first flushes the batch gathered so far, then begins the next batch. The last
 * batch is flushed when the stream ends.
 */
package com.dalralix.dds2.greed.agent.compiler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessErrorStreamThread extends Thread  {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessErrorStreamThread.class);

    private Reader reader;
    private Writer writer;
    private List<String> lines = new ArrayList<String>();
    InputStream in;
    PrintStream printStream;

    private AtomicBoolean active = new AtomicBoolean(true);

    public ProcessErrorStreamThread( InputStream in, PrintStream printStream) {
        this.printStream = printStream;
        this.in = in;
        reader = new InputStreamReader(new BufferedInputStream(in));
        // A null print stream falls back to standard output.
        if (printStream == null){
            this.printStream = System.out;
        }
    }

    public void run(){
        // Closing the BufferedReader at the end of the try also closes the wrapped input stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))){
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(printStream);
            reader.lines().forEach ( line -> {
                System.out.println(line);
                if (line.startsWith("-")) {
                    // This flush comes before addLine, so the "-" line becomes the first line of
                    // the new batch rather than the last line of the old one.
                    printLinesAndReset(outputStreamWriter);
                }
                addLine(line);
            });
            printLinesAndReset(outputStreamWriter);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void printLinesAndReset( OutputStreamWriter w) {
        try {
            // Lines are written in reverse order of collection: a batch A, B, C is written as C,
            // B, A.
            for (int i = lines.size() - 1; i >= 0; i--) {
                String line = lines.get(i);
                // Spaces in the fourth collected line become underscores
                if (i == 3) {
                    line = line.replaceAll(" ", "_");
                }
                w.write(line + "\n");
            }
            w.flush();
            // A new list replaces the old one so the next batch starts empty.
            lines = new ArrayList<>();
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void addLine(String line) {
        lines.add(line);
    }


    public void finish(){
        active.set(false);
    }



}
