/*
 * Shows each chapter as a focusable card whose background follows selection, and lets a long press
 * flip the chapter between seen and unseen on the server. The press changes the local Capitulo
 * first, then updateStatus runs an AsyncTask. onPreExecute fetches the provider on the UI thread,
 * and doInBackground opens a Realm, asks the provider to mark the episode and closes the Realm.
 * onPostExecute undoes the local change unless the call reported true, then rebinds the card. One
 * updateTask field is shared by every card of a presenter, so only one update runs at a time.
 */
package com.obtarex.masdedetv.presenters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.Presenter;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.cards.ChapterCardView;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Status;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import io.realm.Realm;

public class ChapterPresenter extends Presenter {
    /**
     * Both colors stay -1 until onCreateViewHolder reads them from resources, and that happens
     * before the first updateBackground call on each card.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    private Activity activity;
    /**
     * Holds the latest status update and is null until the first long press. The long-press
     * handler and updateStatus both check it, which allows one update at a time across all cards.
     */
    private AsyncTask updateTask;
    static class ChapterViewHolder extends Presenter.ViewHolder {
        private ChapterCardView cardView;
        public ChapterViewHolder(View view) {
            super(view);
            cardView = (ChapterCardView) view;
        }
        public ChapterCardView getCardView() {
            return cardView;
        }
    }
    public ChapterPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent) {
        normalColor = ContextCompat.getColor(parent.getContext(),R.color.accentColor);
        selectedColor = ContextCompat.getColor(parent.getContext(),R.color.colorPrimary);
        // The anonymous subclass repaints the card and its info field whenever selection changes,
        // using the colors just loaded above.
        ChapterCardView cardView = new ChapterCardView(activity){
            @Override
            public void setSelected(boolean selected) {
                updateBackground(this, selected);
                super.setSelected(selected);
            }
        };
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        updateBackground(cardView,false);
        return new ChapterViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        final Capitulo capitulo = (Capitulo) item;
        final ChapterCardView cardView = ((ChapterViewHolder) viewHolder).getCardView();
        cardView.bindChapter(capitulo);
        // The listener captures this bind's capitulo and card and is replaced on each rebind, so a
        // recycled card acts on its current chapter.
        cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A press while an update still runs is dropped whole, as updateStatus drops its call.
                if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED) {
                    return true;
                }
                // Any status other than SEEN counts as unseen. SEEN gives "unseen" and UNSEEN
                // gives "seen", which valueOf turns back into Status.Capitulo.SEEN after
                // upper-casing.
                String newStatus=capitulo.getStatus()==Status.Capitulo.SEEN ? "unseen" : "seen";
                capitulo.setStatus(Status.Capitulo.valueOf(newStatus.toUpperCase()));
                updateStatus(String.valueOf(capitulo.getId()),newStatus,cardView,capitulo);
                return true;
            }
        });
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    private void updateBackground(ChapterCardView cardView, boolean selected) {
        int color = selected ? selectedColor : normalColor;
        cardView.setBackgroundColor(color);
        cardView.findViewById(R.id.info_field).setBackgroundColor(color);
    }

    public void updateStatus(String id, String status, final ChapterCardView cardView, final Capitulo capitulo) {
        if(updateTask==null||updateTask.getStatus()==AsyncTask.Status.FINISHED){
            updateTask=new AsyncTask<Object,Void,Boolean>(){
                private MegaDedeProvider provider;

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // Rebinds on the UI thread. A call that did not succeed first takes back the
                    // toggled local status, so the card shows what the server holds.
                    if (!Boolean.TRUE.equals(aBoolean)) {
                        // Status alone names AsyncTask's here, so the model's is named in full.
                        capitulo.setStatus(status.equals("seen") ? com.obtarex.masdedetv.model.Status.Capitulo.UNSEEN : com.obtarex.masdedetv.model.Status.Capitulo.SEEN);
                    }
                    cardView.bindChapter(capitulo);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    provider=MegaDedeProvider.getInstance(activity);
                }

                @Override
                protected Boolean doInBackground(Object[] params) {
                    // A wrong argument count returns null, which onPostExecute treats as failure
                    // and reverts.
                    if(params.length!=2){
                    return null;
                     }
                    String id=String.valueOf(params[0]);
                    String status=String.valueOf(params[1]);
                    // A Realm instance is bound to the thread that opened it, so this worker opens
                    // its own, hands it to the provider and closes it before returning.
                    Realm realm= Realm.getDefaultInstance();
                    provider.setRealm(realm);
                    // A one-element array lets the anonymous listener write the outcome. It is
                    // read right after markEpisodeSeen returns, so it stays false unless onSuccess
                    // ran before that return.
                    final boolean[] result = {false};
                    provider.markEpisodeSeen(id, status, new ResultListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            result[0]=success;
                        }
                        @Override
                        public void onError(CustomException e) {
                            //no tiene que hacer nada
                        }
                    });
                    if(realm!=null&&!realm.isClosed()){ realm.close(); }
                    return result[0];
                }
            };
            updateTask.execute(id,status);
        }
    }
}
