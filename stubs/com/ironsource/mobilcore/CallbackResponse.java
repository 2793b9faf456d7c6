// Stand-in for the MobileCore offer-wall SDK: told when the offer wall closes.
package com.ironsource.mobilcore;

public interface CallbackResponse {
    enum TYPE { OFFERWALL_CLOSED }

    void onConfirmation(TYPE type);
}
