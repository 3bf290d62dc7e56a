/*
 * Shared store returned by newInstance. addFlowNews appends items and removeFlowNews takes them
 * out; getFlowNews gives a copy, while getDetailsMap gives the live map. removeNewsAll keeps the
 * details, removeDataAll clears both, and release also drops the singleton. Only newInstance and
 * release take a lock.
 */
package com.alnedex.newpiflow.model;

import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide store of the news items now in the feed, in feed order, and of the article
 * details already fetched, by news id.
 */
public class DataPool {

	private static DataPool dataPool;

	private ArrayList<FlowNewsinfo> flowNews = new ArrayList<FlowNewsinfo>();
	private HashMap<String, FlowNewsDetail> detailsMap = new HashMap<String, FlowNewsDetail>();

	/**
	 * Returns the existing pool when there is one, and makes one only when none exists.
	 */
	public static synchronized DataPool newInstance() {
		if (dataPool == null) {
			dataPool = new DataPool();
		}
		return dataPool;
	}

	public void addFlowNews(FlowNews news) {
		flowNews.addAll(news.getNewsinfos());
	}

	public void removeFlowNews(FlowNews news) {
		// removeAll compares with equals and removes every equal item, duplicates included.
		flowNews.removeAll(news.getNewsinfos());
	}

	/**
	 * A copy of the feed's items, as handed to the detail screen.
	 */
	public ArrayList<FlowNewsinfo> getFlowNews() {
		return new ArrayList<FlowNewsinfo>(flowNews);
	}

	public Map<String, FlowNewsDetail> getDetailsMap() {
		// The live map, so changes made by the caller are seen by the pool.
		return detailsMap;
	}

	public void removeNewsAll() {
		flowNews.clear();
	}

	public void removeDataAll() {
		flowNews.clear();
		detailsMap.clear();
	}

	/**
	 * Empties the pool; the next newInstance starts a new one.
	 */
	public void release() {
		removeDataAll();
		// Clears the singleton only if it is still this pool, so releasing an old pool leaves a
		// newer one in place.
		synchronized (DataPool.class) {
			if (dataPool == this) {
				dataPool = null;
			}
		}
	}
}
