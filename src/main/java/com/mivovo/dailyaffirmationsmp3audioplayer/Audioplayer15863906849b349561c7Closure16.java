package com.mivovo.dailyaffirmationsmp3audioplayer;

final class Audioplayer15863906849b349561c7Closure16 implements PlayerController.MediaCallback {
    final Audioplayer_1586390684_9b349561c7 outer;
    final AudioItem item;

    Audioplayer15863906849b349561c7Closure16(Audioplayer_1586390684_9b349561c7 paramAudioplayer_1586390684_9b349561c7, AudioItem paramAudioItem)
    {
        this.outer = paramAudioplayer_1586390684_9b349561c7;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 paramTrackInfo)
    {
        Audioplayer_1586390684_9b349561c7.access$3300(outer, item, paramTrackInfo);
    }

    @Override
    public final void onError(String paramString, int paramInt)
    {
        if ((paramInt == -3) || (paramInt == -1))
            outer.lastErrorMessage = paramString;
    }
}
