package com.dalralix.api.system;

/**
 * The report data of a finished test, as the tester API hands it out.
 */
public interface ITesterReportData {
}
