/*
 * Holds a file-chooser selection as one or more FileItems together with their Location.
 */
package com.dalralix.dds2.greed.gui.component.filechooser;

import com.dalralix.transport.common.datafeed.Location;
import com.dalralix.transport.common.msg.strategy.FileItem;

import java.util.ArrayList;
import java.util.List;

public class ChooserSelectionWrapper {
        
        private List<FileItem> fileItems;
        private Location location;
        
        /**
         * Returns only the first item; an empty list makes this throw IndexOutOfBoundsException.
         */
        public FileItem getFileItem() {
            return fileItems.get(0);
        }
        
        public List<FileItem> getFileItems()
        {
            return fileItems;
        }

        public Location getLocation() {
            return location;
        }
                
        public ChooserSelectionWrapper(FileItem fileItem, Location location) {
            super();            
            // Wraps the single item in a new list, so getFileItems works the same for both
            // constructors.
            this.fileItems = new ArrayList<FileItem>();
            this.fileItems.add(fileItem);
            this.location = location;
        }

        public ChooserSelectionWrapper(List<FileItem> fileItems, Location location)
        {
            super();
            // Keeps the caller's list itself, so later changes to that list show through
            // getFileItems.
            this.fileItems = fileItems;
            this.location = location;
        }
    }
