/*
 * Stand-in for the transport message of a holiday given once: from the detail interval's start to
 * its end.
 */
package com.dalralix.dds3.transport.msg.api;

public class CustomHolidayScheduleDetailMessage extends HolidayScheduleDetailMessage {
}
