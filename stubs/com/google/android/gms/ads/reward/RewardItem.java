// Stand-in for the old rewarded video API's RewardItem (com.google.android.gms.ads.reward).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
