package com.mivero.yahia_alaa;

import android.content.Context;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the device's part for Robolectric's MediaPlayer: gives each bundled track its real length,
 * read from the WAV header (data size over byte rate).
 */
final class Tracks {

    static void give(Context context) throws Exception {
        // Every raw resource is read this way, so each must be a WAV of at least 44 bytes; shorter
        // ones make readFully throw.
        for (Field track : R.raw.class.getFields()) {
            int id = track.getInt(null);
            byte[] header = new byte[44];
            try (InputStream in = context.getResources().openRawResource(id)) {
                new DataInputStream(in).readFully(header);
            }
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // Data size at offset 40 is divided by byte rate at offset 28, e.g. 176400 bytes over
            // 88200 bytes/s gives 2000 ms; the long keeps the multiplication by 1000 from
            // overflowing.
            int duration = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
            // The shadow matches by data source, so this URI must equal the one the player is
            // given.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }
    }
}
