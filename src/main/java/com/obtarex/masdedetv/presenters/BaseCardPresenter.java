/*
 * Fixes the Leanback Presenter lifecycle for card views, so subclasses supply only two hooks.
 * onCreateViewHolder wraps whatever createView returns in a plain ViewHolder. The bind and unbind
 * callbacks cast the holder's view back to T and forward it to bindView and onUnbindView. All
 * three callbacks are final, so subclasses cannot bypass this path.
 */
package com.obtarex.masdedetv.presenters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

/**
 * Presenter base para tarjetas que extienden de BaseCardView.
 */
public abstract class BaseCardPresenter<T extends BaseCardView> extends Presenter {
    private final Context context;

    public BaseCardPresenter(Context context) {
        super();
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
      final T cardView = createView();
      return new ViewHolder(cardView);
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final Object data) {
        // This unchecked cast holds because every holder this presenter makes wraps a view
        // returned by createView.
        T cardView = (T) holder.view;
        bindView(data,cardView);
    }

    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        T cardView = (T) viewHolder.view;
        onUnbindView(cardView);
    }

    public void onUnbindView(T cardView) {}

    /**
   * Carga los datos del elemento en la tarjeta.
   */
    public abstract void bindView(Object item, T cardView);

    protected abstract T createView();
}
