/*
 * Static helpers that each make one call on the object passed in and return its result, covering
 * view elevation, layout direction, start and end margins on layout params, and creating a context
 * from a configuration. They keep no state and need no call order.
 */
package androidx.core.app;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

public final /* synthetic */ class BundleCompat$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ float m(Group group) {
        return group.getElevation();
    }

    public static /* synthetic */ int m(ConstraintLayout.LayoutParams layoutParams) {
        return layoutParams.getLayoutDirection();
    }

    public static /* synthetic */ int m(ConstraintLayout constraintLayout) {
        return constraintLayout.getLayoutDirection();
    }

    /**
     * Returns the context that the wrapper builds with the given configuration applied.
     */
    public static /* synthetic */ Context m(ContextThemeWrapper contextThemeWrapper, Configuration configuration) {
        return contextThemeWrapper.createConfigurationContext(configuration);
    }

    public static /* synthetic */ void m(ConstraintLayout.LayoutParams layoutParams, int i) {
        layoutParams.setMarginStart(i);
    }

    /**
     * The m$1 and m$2 suffixes only keep apart methods whose parameter lists would otherwise
     * clash; m$1 reads the end margin and m$2 the start margin.
     */
    public static /* synthetic */ int m$1(ConstraintLayout.LayoutParams layoutParams) {
        return layoutParams.getMarginEnd();
    }

    public static /* synthetic */ void m$1(ConstraintLayout.LayoutParams layoutParams, int i) {
        layoutParams.setMarginEnd(i);
    }

    public static /* synthetic */ int m$2(ConstraintLayout.LayoutParams layoutParams) {
        return layoutParams.getMarginStart();
    }
}
