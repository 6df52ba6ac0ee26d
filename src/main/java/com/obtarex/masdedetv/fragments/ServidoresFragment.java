/*
 * Leanback browse screen that lists the links of one title, or of one chapter when the type is
 * SERIE, in rows grouped by video-audio quality, and plays a clicked link. onCreate reads the id
 * and type from the activity intent; every onResume re-creates the provider and background loader,
 * clears the list and reloads it. Non-series links are read directly from Realm; series links are
 * requested from the provider in an AsyncTask. A click starts a LinkResolveTask that ends in
 * playVideo, and onPause cancels either running task.
 */
package com.obtarex.masdedetv.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.activities.PlaybackActivity;
import com.obtarex.masdedetv.activities.SearchActivity;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.helpers.BackgroundLoader;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.Capitulo;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.Ficha;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.model.TipoFicha;
import com.obtarex.masdedetv.model.Video;
import com.obtarex.masdedetv.presenters.EnlacePresenter;
import com.obtarex.masdedetv.provider.MegaDedeProvider;
import com.obtarex.masdedetv.provider.VideoPlaylist;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fragmento para mostrar enlaces/servidores.
 */
public class ServidoresFragment extends BrowseFragment {

	private static final String TAG = ServidoresFragment.class.getSimpleName();

	private ArrayObjectAdapter rowsAdapter;
	private int fichaId;
	private TipoFicha tipoFicha;
	private String tipoFichaName;
	/**
	 * Package-private so LinkResolveTask can replace and use it; it is also re-created on every
	 * onResume.
	 */
	MegaDedeProvider linkRepository;
	/**
	 * Shared overlay: each task's onPreExecute replaces it, so only the most recently added one is
	 * removed later.
	 */
	LoadingFragment loadingFragment;
	private BackgroundLoader posterLoader;
	private List<Enlace> enlaces;
	private Ficha ficha;
	private Capitulo capitulo;
	/**
	 * Kept so a second resolve is not started while one is pending or running, and so onPause can
	 * cancel it.
	 */
	private AsyncTask resolveTask;
	private AsyncTask loadLinksTask;

	/**
	 * Carga los enlaces de la ficha o, si es una serie, los del capítulo.
	 *
	 * @param refresh Valor que se pasa al proveedor al pedir los enlaces
	 */
	private void loadEnlaces(boolean refresh) {
		// Non-series path: the Ficha and its links are copied out of Realm before realm.close(),
		// since managed objects cannot be used after the Realm is closed. With no stored row,
		// enlaces keeps its earlier, usually cleared, value.
		if (tipoFicha != TipoFicha.SERIE) {
			Realm realm = Realm.getDefaultInstance();
			Ficha result = realm.where(Ficha.class).equalTo("id", fichaId).findFirst();
			ficha = result != null ? realm.copyFromRealm(result) : null;
			if (result != null && result.getEnlace() != null) {
				enlaces = realm.copyFromRealm(result.getEnlaces());
			}
			realm.close();
			showEnlaces(enlaces);
		} else {
			// A status other than FINISHED covers both pending and running, so a repeat request
			// only shows the wait toast.
			if (loadLinksTask != null && loadLinksTask.getStatus() != AsyncTask.Status.FINISHED) {
				AppUtils.showToast(getActivity(), "Cargando enlaces de " + capitulo.getTitulo() + ". Por favor, espere");
				return;
			}
			// For series the intent id is a chapter id: loadCapitulo uses it to load the chapter
			// and its parent Ficha.
			loadCapitulo(fichaId);

			loadLinksTask = new AsyncTask() {
				CustomException error;
				boolean refresh = false;

				@Override
				protected Object doInBackground(Object[] objects) {
					if (objects.length != 1) {
						return null;
					}
					// The argument goes through String.valueOf and parseBoolean, so only text
					// equal to "true", ignoring case, gives true.
					refresh = Boolean.parseBoolean(String.valueOf(objects[0]));
					Realm realm = Realm.getDefaultInstance();
					linkRepository.setRealm(realm);
					// There is no latch here: onPostExecute reads enlaces and error as they stand
					// once getEnlaces has returned.
					linkRepository.getEnlaces(capitulo.getEnlace(), ficha.getId(), capitulo.getId(), refresh, new ResultListener<List<Enlace>>() {
						@Override
						public void onSuccess(List<Enlace> result) {
							enlaces = result;
						}

						@Override
						public void onError(CustomException ex) {
							error = ex;
						}
					});
					if (realm != null && !realm.isClosed()) {
						realm.close();
					}
					// onPostExecute ignores this value; results travel through the enlaces and
					// error fields.
					return "";
				}

				@Override
				protected void onPostExecute(Object o) {
					super.onPostExecute(o);
					if (error == null) {
						if (enlaces != null) {
							showEnlaces(enlaces);
						} else {
							AppUtils.showErrorMessage(getActivity(), "Se ha producido un error");
						}
					} else {
						// On error the list held so far is still shown, which brings up the
						// no-links dialog when it is null or empty.
						showEnlaces(enlaces);
					}
					getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
					// Cancelled in onPause: onPostExecute will not run, so the overlay goes here,
					// unless the screen has been left for good.
					if (isAdded()) {
						getFragmentManager().beginTransaction().remove(loadingFragment).commitAllowingStateLoss();
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loadingFragment = new LoadingFragment();
					getFragmentManager().beginTransaction().add(R.id.servidores_fragment, loadingFragment).commitAllowingStateLoss();
				}
			};
			// The boolean is boxed and passed as the single argument that doInBackground checks
			// for.
			loadLinksTask.execute(refresh);
		}
	}

	/**
	 * Carga la información del capítulo.
	 *
	 * @param idCapitulo Id del capítulo
	 */
	private void loadCapitulo(int idCapitulo) {
		// Does nothing unless the type is SERIE, so only the series path loads a chapter.
		if (tipoFicha != TipoFicha.SERIE) {
			return;
		}
		Realm realm = Realm.getDefaultInstance();
		// The chapter and its Ficha are copied out so they stay usable after the Realm is closed.
		capitulo = realm.copyFromRealm(realm.where(Capitulo.class).equalTo("id", idCapitulo).findFirst());
		ficha = realm.copyFromRealm(realm.where(Ficha.class).equalTo("id", capitulo.getFichaId()).findFirst());
		// fichaId keeps the chapter's id, which is then passed to EnlacePresenter and used by
		// later reloads.
		fichaId = capitulo.getId();
		realm.close();
	}

	/**
	 * Prepara los listeners para los eventos.
	 */
	private void setupListeners() {
		setOnSearchClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), SearchActivity.class);
				startActivity(i);
			}
		});

		setOnItemViewClickedListener(new OnItemViewClickedListener() {
			@Override
			public void onItemClicked(Presenter.ViewHolder viewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
				Enlace enlace = (Enlace) item;
				resolveEnlace(enlace);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The type defaults to SERIE when the extra is missing and is upper-cased before valueOf,
		// so "pelicula" becomes PELICULA.
		if (getActivity().getIntent() != null) {
			Bundle bundle = getActivity().getIntent().getExtras();
			fichaId = bundle.getInt("id");
			tipoFichaName = bundle.getString("tipoFicha", TipoFicha.SERIE.name());
			tipoFicha = TipoFicha.valueOf(tipoFichaName.toUpperCase());
		}
		setHeadersState(HEADERS_ENABLED);
		setHeadersTransitionOnBackEnabled(true);
		setBrandColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		setSearchAffordanceColors(new SearchOrbView.Colors(
				getResources().getColor(android.R.color.white),
				getResources().getColor(android.R.color.white),
				getResources().getColor(R.color.colorPrimary)));
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
		setupListeners();
	}

	@Override
	public void onPause() {
		// Only RUNNING tasks are cancelled; cancel(true) also interrupts the background thread,
		// which ends LinkResolveTask's latch wait.
		if (resolveTask != null && resolveTask.getStatus() == AsyncTask.Status.RUNNING) {
			resolveTask.cancel(true);
		}
		if (loadLinksTask != null && loadLinksTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadLinksTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		linkRepository = MegaDedeProvider.getInstance(getActivity());
		posterLoader = new BackgroundLoader(getActivity());
		// The old list is cleared so the reload with refresh set to true starts empty.
		if (enlaces != null && !enlaces.isEmpty()) {
			enlaces.clear();
		}
		loadEnlaces(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the same keys that onCreate reads from the intent extras.
		outState.putString("tipoFicha", tipoFicha.name());
		outState.putInt("id", fichaId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Agrupa por calidad los enlaces.
	 *
	 * @param links Enlaces
	 */
	public void showEnlaces(List<Enlace> links) {
		// Background and title are set before the empty check, so they show even when there are no
		// links.
		if (ficha != null) {
			posterLoader.loadBackgroundFromString(ficha.getPoster());
			if (ficha.getTipo() == TipoFicha.SERIE) {
				if (capitulo != null) {
					setTitle(capitulo.getNumero() + " - " + capitulo.getTitulo());
				} else {
					setTitle("Enlaces");
				}
			} else {
				setTitle(ficha.getTitulo());
			}
		}
		if (links == null || links.isEmpty()) {
			AppUtils.showMessageDialog(getActivity(), getString(R.string.error_sin_enlaces));
			return;
		}
		HashMap<String, ArrayList<Enlace>> enlacesAgrupados = new HashMap<>();

		// agrupamos los enlaces por calidad de vídeo y audio
		for (Enlace ent : links) {
			// Key is video and audio quality in upper case, for example "hd" and "es" give
			// "HD-ES"; a null quality gives "NULL".
			String key = String.format("%s-%s", ent.getCalidadVideo(), ent.getCalidadAudio()).toUpperCase();
			ArrayList<Enlace> enlaces;

			if (enlacesAgrupados.containsKey(key)) {
				enlaces = enlacesAgrupados.get(key);
			} else {
				enlaces = new ArrayList<Enlace>();
			}
			enlaces.add(ent);
			enlacesAgrupados.put(key, enlaces);
		}

		List<String> keys = new ArrayList<>(enlacesAgrupados.keySet());

		rowsAdapter.clear();

		// Rows are ordered alphabetically by key, e.g. "HD-ES" before "SD-ES", since HashMap
		// iteration order is arbitrary.
		Collections.sort(keys);

		for (String key : keys) {
			ArrayList<Enlace> enlaces = enlacesAgrupados.get(key);
			ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(new EnlacePresenter(getActivity(), fichaId));
			// Inserting at index 0 of the new empty adapter keeps the links in the order they
			// arrived.
			listRowAdapter.addAll(0, enlaces);
			// lista de enlaces
			HeaderItem header = new HeaderItem(key);
			ListRow row = new ListRow(header, listRowAdapter);
			rowsAdapter.add(row);
		}
		// The same rowsAdapter is cleared and refilled on each call, so repeated loads replace the
		// rows instead of adding to them.
		setAdapter(rowsAdapter);
	}

	/**
	 * Resolver la URL del video.
	 *
	 * @param enlace Enlace
	 */
	private void resolveEnlace(Enlace enlace) {
		// Clicks are ignored while an earlier resolve has not yet FINISHED, so only one link is
		// resolved at a time.
		if (resolveTask == null || resolveTask.getStatus() == AsyncTask.Status.FINISHED) {
			resolveTask = new LinkResolveTask(this, enlace);
			resolveTask.execute(enlace);
		}
	}

	/**
	 * Mostrar el vídeo en {@link PlaybackActivity}
	 *
	 * @param enlace Enlace
	 * @param link   Enlace de vídeo
	 */
	void playVideo(Enlace enlace, LinkVideo link) {
		Bundle b = new Bundle();
		// Builds the Video from the current chapter, the Ficha and the link's language, then
		// attaches the resolved link.
		Video video = linkRepository.toVideo(capitulo, ficha, enlace.getEnlaceAporte(), enlace.getIdiomaAudio());
		video.setUrlOriginal(link.getUrlOriginal());
		video.setLinkVideo(link);

		b.putInt("id", video.getId());
		// The Video is written to Realm first because only its id travels to PlaybackActivity in
		// the intent.
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		realm.insertOrUpdate(video);
		realm.commitTransaction();
		realm.close();

		VideoPlaylist playlist = VideoPlaylist.getInstance();
		// The shared playlist is cleared before playback starts.
		playlist.clear();

		Intent videoIntent = new Intent(getActivity(), PlaybackActivity.class);
		videoIntent.putExtras(b);
		startActivityForResult(videoIntent, 1);
	}

}
