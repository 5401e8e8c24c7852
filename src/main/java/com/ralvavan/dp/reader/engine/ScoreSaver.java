/*
 * Stores one long per content id and then calls the listener; construct it with the score, then
 * call save.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;

/**
 * Keeps a score on the device: the last score saved for each content id, in the "scores" shared
 * preferences; then tells its listener.
 */
public class ScoreSaver
{
    /**
     * Told once the score is kept.
     */
    public interface Listener
    {
        void onScoreSaved();
    }

    private final Context _context;
    private final String _contentId;
    private final Listener _listener;
    private final long _score;

    public ScoreSaver(Context context, String contentId, Listener listener, long score)
    {
        _context = context;
        _contentId = contentId;
        _listener = listener;
        _score = score;
    }

    public void save()
    {
        // apply writes to disk in the background, so the listener is told before the write may
        // have finished; a later save for the same id replaces the value.
        _context.getSharedPreferences("scores", Context.MODE_PRIVATE).edit().putLong(_contentId, _score).apply();
        _listener.onScoreSaved();
    }
}
