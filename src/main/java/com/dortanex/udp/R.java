package com.dortanex.udp;

public final class R {
    private R() {
    }
}
