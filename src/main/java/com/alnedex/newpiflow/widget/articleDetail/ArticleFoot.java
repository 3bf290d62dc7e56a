/*
 * Holds no state of its own beyond one static callback slot shared across the process.
 */
package com.alnedex.newpiflow.widget.articleDetail;

/**
 * Foot of the article page: the toolbar with the comment count. The page on screen sets
 * mChangeToolBarCommNumInterface so that the all-comments screen can hand the count back when it
 * pauses, and clears it when released.
 */
public class ArticleFoot {

    public interface ChangeToolBarCommNumInterface {
        void changeToolBarCommNum(int commNum);
    }

    /**
     * Starts null and may be null again later, so callers check it before use.
     */
    public static ChangeToolBarCommNumInterface mChangeToolBarCommNumInterface;
}
