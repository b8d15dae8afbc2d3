/*
 * Empty marker type; it carries no data beyond its class.
 */
package com.zennevio.shnorthvideo.event;

public class MineRefreshEvent {
}
