/*
 * Pairs a template id with a file holder and shows the template as that file's name without its
 * last extension. It reads the name from the local or the remote file, depending on the holder.
 */
package com.dalralix.charts.persistence;

import com.dalralix.dds2.greed.file.FileHolder;

public class CustomChartTemplateBean extends AbstractChartTemplateBean {
    private final FileHolder fileHolder;

    public CustomChartTemplateBean(int id, FileHolder fileHolder) {
        super(id);
        this.fileHolder = fileHolder;
    }

    public FileHolder getFileHolder() {
        return fileHolder;
    }

    @Override
    public String toString() {
        String name;
        if (fileHolder.isLocal()) {
            name = fileHolder.getLocalFile().getName();
        } else {
            name = fileHolder.getRemoteFile().getName();
        }
        // Only the last dot is cut, so "daily.v2.tpl" shows as "daily.v2", and a name with no dot
        // is kept whole.
        if (name.contains(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return  name;
    }
}
