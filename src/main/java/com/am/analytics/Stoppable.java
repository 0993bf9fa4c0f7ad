package com.am.analytics;

public interface Stoppable {
    void onStop();
}
