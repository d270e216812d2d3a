// Stand-in for the support library's RecyclerView: a LinearLayout that makes one row per adapter
// item through the adapter's create and bind calls, and makes them again when the data changes.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class RecyclerView extends LinearLayout {
    private a_2 adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        adapter.view = this;
        refresh();
    }

    void refresh() {
        removeAllViews();
        for (int i = 0; i < adapter.a(); i++) {
            w holder = adapter.a(this, adapter.a(i));
            adapter.a(holder, i);
            addView(holder.view);
        }
    }

    /** The adapter: item count, holder creation, binding and view type. */
    public abstract static class a_2 {
        RecyclerView view;

        public abstract int a();

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public int a(int position) {
            return 0;
        }

        /** The data changed: the rows are made again. */
        public final void c() {
            if (view != null) {
                view.refresh();
            }
        }
    }

    /** Holds one row's view. */
    public abstract static class w {
        final View view;

        public w(View view) {
            this.view = view;
        }
    }
}
