/*
 * One shared instance wraps a ContentResolver. getMusicList queries the external audio table and
 * copies each row into a MusicInfo, so the returned list holds no open cursor.
 */
package com.dallatro.smarthomecellphone.unit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The music on the phone, read from the media store (title, artist, file path and size of every
 * audio file marked as music), for uploading to the gateway.
 */
public class MusicLoader {
    private static MusicLoader instance;
    private final ContentResolver resolver;

    private MusicLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The first caller's resolver is kept for good; resolvers passed on later calls are ignored.
     */
    public static synchronized MusicLoader getInstance(ContentResolver resolver) {
        if (instance == null) {
            instance = new MusicLoader(resolver);
        }
        return instance;
    }

    /** Reads the list afresh on every call, so new files show on a refresh. */
    public List<MusicInfo> getMusicList() {
        List<MusicInfo> musicList = new ArrayList<MusicInfo>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE
        };
        Cursor cursor = null;
        try {
            // Only rows whose IS_MUSIC value is not "0" are kept, and they come back sorted by
            // title.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                    MediaStore.Audio.Media.TITLE);
            // A null cursor gives an empty list rather than an error.
            if (cursor == null) {
                return musicList;
            }
            while (cursor.moveToNext()) {
                MusicInfo info = new MusicInfo();
                // Column indexes 0 to 3 follow the order of the projection, so reordering the
                // projection means changing these too.
                info.title = cursor.getString(0);
                info.artist = cursor.getString(1);
                info.data = cursor.getString(2);
                info.size = cursor.getLong(3);
                musicList.add(info);
            }
        } catch (Exception e) {
            // On any failure the rows read so far are still returned, so a caller can get a
            // partial list without knowing it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed on every path, including the early return above.
                cursor.close();
            }
        }
        return musicList;
    }

    public static class MusicInfo {
        private String title;
        private String artist;
        private String data;
        private long size;

        public String getTitle() {
            return title;
        }

        public String getArtist() {
            return artist;
        }

        /** The path of the file. */
        public String getData() {
            return data;
        }

        /** The size of the file in bytes. */
        public long getSize() {
            return size;
        }
    }
}
