/*
 * Lets a screen tell a Biz to free what it holds.
 */
package com.alnedex.se.biz;

/**
 * A Biz that frees its resources when the screen using it goes away.
 */
public interface CanReleaseBiz {
	void release();
}
