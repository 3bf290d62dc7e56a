/*
 * A holder for AppState only; it has no fields or methods.
 */
package com.alnedex.newpiflow.uiLogic;

/**
 * State of the app an article ad offers.
 */
public class ArticleAdViewLogic {

	public enum AppState {
		NOT_DOWNLOADED, FINISH_DOWNLOAD, HAS_INSTALL
	}
}
