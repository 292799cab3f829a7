package com.teldelor.aghajorje;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Class {@code MetadataTask} retrieves metadata for audio files
 * held within an {@link AssetFileDescriptor}.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements MetadataCallback {

    /**
     * Pointer to listener interested in metadata.
     */
    private TrackInfoListener2 listener;

    /**
     * Constructs a {@code MetadataTask} and sets listener.
     *
     * @param taskListener a listener interested in retrieved metadata
     */
    public MetadataTask(final TrackInfoListener2 taskListener) {
        listener = taskListener;
    }

    /**
     * Retrieves metadata for audio files held within an {@link AssetFileDescriptor}.
     *
     * @param afdArray the descriptors from which to get metadata.
     * @return TrackInfo The combined metadata information
     */
    private static TrackInfo extractMetadata(final AssetFileDescriptor... afdArray) {
        // Only the first descriptor is read and any others are ignored. An empty array throws
        // ArrayIndexOutOfBoundsException here.
        if (afdArray[0] != null) {
            final AssetFileDescriptor afd = afdArray[0];
            final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                // The offset and length limit reading to the asset's slice of the shared file
                // descriptor.
                mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                final MetadataBuilder mdb = new MetadataBuilder();
                // Artist falls back to album artist when the artist tag is absent.
                return mdb.setTitle(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                != null ? mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (final IllegalArgumentException e) {
                // A failed extraction falls through to TrackInfo.empty(), so callers never receive
                // null.
                e.printStackTrace();
            } catch (final RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The release runs even after a successful return, which frees the native
                // retriever.
                try {
                    mmr.release();
                } catch (final java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    /**
     * @param afdArray the AssetFileDescriptor(s) from which to retrieve metadata.
     * @return TrackInfo the combined metadata information.
     */
    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor... afdArray) {
        return extractMetadata(afdArray);
    }

    /**
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected final void onCancelled() {
        // Clearing the listener stops a cancelled task from delivering results or keeping the
        // listener reachable.
        listener = null;
    }

    /**
     * Upon task completion this method sends the retrieved metadata back to the UI thread.
     *
     * @param trackInfo the metadata info to deliver to UI.
     */
    @Override
    protected final void onPostExecute(final TrackInfo trackInfo) {
        // The result is delivered on the UI thread, and skipped when the task was cancelled or the
        // listener cleared.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfoReceived(trackInfo);
        }
    }
}
