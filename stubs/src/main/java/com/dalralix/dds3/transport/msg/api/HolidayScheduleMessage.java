/*
 * Stand-in for the transport message that carries one holiday schedule. No schedule server is
 * reached, so the message carries nothing.
 */
package com.dalralix.dds3.transport.msg.api;

public class HolidayScheduleMessage {
}
