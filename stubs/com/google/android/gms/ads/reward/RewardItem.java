// Stand-in for the ads service's reward (ads are not rebuilt here): the app reads nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Unlike the real interface, this one declares no getType or getAmount, so a reward has no type or
 * amount.
 */
public interface RewardItem {
}
