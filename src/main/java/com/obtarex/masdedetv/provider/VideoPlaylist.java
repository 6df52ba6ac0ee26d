package com.obtarex.masdedetv.provider;

import com.obtarex.masdedetv.model.Video;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaylist {

    private List<Video> videos;

    private static VideoPlaylist instance = null;

    private int index = 0;

    private VideoPlaylist() {

        videos = new ArrayList<>();
    }

    /**
     * Obtiene la instancia de la clase, creándola si todavía no existe.
     *
     * @return instancia de la clase.
     */
    public static VideoPlaylist getInstance() {

        if (instance == null) {
            instance = new VideoPlaylist();
        }

        return instance;
    }

    /**
     * Añade el video a la posicion mas al final de la playlist.
     *
     * @param video Video a añadir.
     */
    public void addVideo(Video video) {

        if (videos != null) {

            insertVideo(size(), video);
        }
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public int size() {

        return videos != null ? videos.size() : 0;
    }

    public int getIndex() {

        return index < 0 ? 0 : index;
    }

    /**
     * Incrementa el indice para el siguiente video.
     * Solo si la playlist no esta vacia y el indice actual
     * no es el del último video.
     */
    public void next() {

        if (videos == null || videos.isEmpty()) return;

        if (index < videos.size() - 1) {

            index++;
        }
    }

    /**
     * Decrementa el indice para el video anterior.
     * Solo si la playlist no esta vacia y el indice actual
     * es mayor que 0.
     */
    public void previous() {

        if (videos == null || videos.isEmpty()) return;

        if (index > 0) {

            index--;
        }
    }

    /**
     * Obtenemos el video seleccionado actualmente.
     *
     * @return Video con el índice actual.
     */
    public Video getCurrentVideo() {

        return getVideo(index);
    }

    public void setIndexById(int idItem) {

        for (int i = 0; i < videos.size(); i++) {

            if (videos.get(i).getId() == idItem) {

                setIndex(i);
                break;
            }
        }
    }

    /**
     * Inserta en la posición indicada. Si es la última sería igual
     * a usar el metodo addVideo.
     *
     * @param index Posicion en la que se inserta.
     * @param video Video a insertar.
     */
    public void insertVideo(int index, Video video) {

        if (videos != null) {

            videos.add(index, video);
        }
    }

    public void clear() {

        videos.clear();
        index = 0;
    }

    /**
     * Obtiene el video que se encuentra en una posicion determinada.
     *
     * @param index Posicion del video que se desea.
     * @return Video de dicha posicion.
     */
    public Video getVideo(int index) {

        if (videos == null || videos.isEmpty() || index < 0 || videos.size() - 1 < index) {
            return null;
        }

        return videos.get(index);
    }

    /**
     * Comprueba si la playlist contiene un video con el id indicado.
     *
     * @return Si existe un video con dicho id.
     */
    public boolean containsId(Integer resourceId) {

        for (Video video : videos) {

            if (video.getId().equals(resourceId)) {

                return true;
            }
        }

        return false;
    }

}
