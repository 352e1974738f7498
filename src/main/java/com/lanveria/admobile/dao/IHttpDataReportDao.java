package com.lanveria.admobile.dao;

import com.lanveria.admobile.entity.BasicMessageData;

import java.util.List;

/**
 * The queue of ad reports not yet taken by the ad server.
 */
public interface IHttpDataReportDao {
	/**
	 * delete later finds a report by its recordId, so each needs one.
	 */
	boolean insert(BasicMessageData data);

	/** Takes the report with that recordId off the queue. */
	boolean delete(String recordId);

	/** Every queued report. */
	List<BasicMessageData> queryReportData();
}
