// Stand-in for the ads service's rewarded video (ads are not rebuilt here): a load reports loaded
// on the main looper; show() plays no video but reports opened, started, completed, the reward
// and closed, in that order, and the ad is used up.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * The unit id and request are ignored and every load succeeds, so
     * onRewardedVideoAdFailedToLoad never fires; the real service can report a failure code.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                    listener.onRewardedVideoCompleted();
                    listener.onRewarded(new RewardItem() {
                    });
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
    }
}
