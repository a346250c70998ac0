package com.dalralix.api.feed;

/**
 * The kind of Renko bricks.
 */
public enum RenkoType {
    /**
     * The only kind. RenkoFeedDescriptor uses it whenever no type is given.
     */
    REGULAR
}
