/*
 * Decides which local files a file filter lets through for a set of remote content types, and
 * builds the filter's description from those types' titles. The constructor fixes both the type
 * list and the description once. accept() then checks each file against that same list, and
 * getExtension() reports an extension only when exactly one type is set. A null or empty list
 * accepts every file and gives the description "All Files".
 */
package com.dalralix.dds2.greed.gui.storage.utils;

import com.dalralix.charts.data.datacache.remotestorage.data.RemoteFileContentType;
import com.dalralix.charts.data.datacache.storage.RemoteStorageUtils;
import com.dalralix.util.AbstractFileFilter;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class RemoteFileContentFilesFilter extends AbstractFileFilter {
    
    private final List<RemoteFileContentType> contentTypes;
    private final String description;
    
    
    public RemoteFileContentFilesFilter(RemoteFileContentType contentType) {
        this(Collections.singletonList(contentType));
    }
    
    /**
     * Titles are joined with ", " in list order, and the separator is skipped after the last one.
     * For example, two types titled A and B give "A, B", and a single type gives just its title.
     */
    public RemoteFileContentFilesFilter(List<RemoteFileContentType> contentTypes) {
        this.contentTypes = contentTypes;
        final StringBuilder descriptionBuilder = new StringBuilder();
        if (contentTypes != null && !contentTypes.isEmpty()) {
            for (int i = 0; i < contentTypes.size(); i++) {
                RemoteFileContentType type = contentTypes.get(i);
                descriptionBuilder.append(RemoteStorageUtils.getTitle(type));
                if (i+1 < contentTypes.size()) {
                    descriptionBuilder.append(", ");
                }
            }
        } else {
            descriptionBuilder.append("All Files");
        }
        this.description = descriptionBuilder.toString();
    }

    @Override
    public boolean accept(File file) {
        // Directories pass whatever the content types are, so folders stay visible for browsing.
        if(file.isDirectory()) {
            return true;
        }

        // Both the file name and each extension are lowercased before comparing, so a name
        // "DATA.CSV" matches an extension "csv".
        final String fileName = file.getName().toLowerCase();
        
        boolean accept = false;
        
        if (contentTypes != null && !contentTypes.isEmpty()) {
            for (final RemoteFileContentType type : contentTypes) {
                // An any-file type accepts every name. Otherwise the name must end with a dot plus
                // the extension. The first matching type ends the loop.
                if (type.isAnyFile() || fileName.endsWith("." + type.getExtension().toLowerCase())) {
                    accept = true;
                    break;
                }
            }
        } else {
            accept = true;
        }

        return accept;
    }
    
    /**
     * A list with exactly one type returns that type's extension. A null list, an empty list or a
     * list with two or more types returns null.
     */
    public String getExtension() {
        if (contentTypes != null && !contentTypes.isEmpty() && contentTypes.size() <= 1) {
            return contentTypes.get(0).getExtension();
        }
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
