package com.zenbeza.colorimeter.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 提示音播放
 * Short raw sounds are loaded once under a name and then played by that name.
 */
public class SoundPoolUtil {

    private static SoundPoolUtil instance;
    private final SoundPool soundPool;
    private final Map<String, Integer> soundIds = new HashMap<>();

    private SoundPoolUtil() {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    public static synchronized SoundPoolUtil getInstance() {
        if (instance == null) {
            instance = new SoundPoolUtil();
        }
        return instance;
    }

    public void loadR(Context context, String key, int resId) {
        soundIds.put(key, soundPool.load(context, resId, 1));
    }

    /**
     * loop is the number of repeats after the first play (-1 repeats forever). A name that was
     * never loaded plays nothing.
     */
    public void play(String key, int loop) {
        Integer soundId = soundIds.get(key);
        if (soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
        }
    }
}
