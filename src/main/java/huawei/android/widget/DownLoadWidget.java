/*
 * Declares a FrameLayout subclass with calls to advance progress, stop, and save or restore view
 * state, plus a nested saved-state type with its Parcelable creator. Every constructor and method
 * throws NoExtAPIException with the same message, so no instance is ever built and no state is
 * ever parceled.
 */
package huawei.android.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.util.NoExtAPIException;

public class DownLoadWidget extends FrameLayout {
    public DownLoadWidget(Context context) {
        // Chains through the two-argument constructor to the three-argument one, which throws.
        this(context, null);
    }

    public DownLoadWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadWidget(Context context, AttributeSet attrs, int defStyle) {
        // Java requires the superclass constructor to run before the throw can be reached.
        super(context, attrs, defStyle);
        throw new NoExtAPIException("method not supported in DownLoadWidget.");
    }

    public void incrementProgressBy(int diff) {
        throw new NoExtAPIException("method not supported in DownLoadWidget.");
    }

    public void stop() {
        throw new NoExtAPIException("method not supported in DownLoadWidget.");
    }

    /**
     * Throws instead of returning the superclass state, so the framework gets no saved state back.
     */
    public Parcelable onSaveInstanceState() {
        throw new NoExtAPIException("method not supported in DownLoadWidget.");
    }

    public void onRestoreInstanceState(Parcelable state) {
        throw new NoExtAPIException("method not supported in DownLoadWidget.");
    }

    static class SavedState extends BaseSavedState {
        /**
         * Both factory methods throw, so unparceling any SavedState fails.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                throw new NoExtAPIException("method not supported in DownLoadWidget.");
            }

            public SavedState[] newArray(int size) {
                throw new NoExtAPIException("method not supported in DownLoadWidget.");
            }
        };

        /**
         * Passes superState to BaseSavedState before throwing.
         */
        SavedState(Parcelable superState) {
            super(superState);
            throw new NoExtAPIException("method not supported in DownLoadWidget.");
        }

        public void writeToParcel(Parcel out, int flags) {
            throw new NoExtAPIException("method not supported in DownLoadWidget.");
        }
    }
}
