package com.PrisaTro;

public final class R {
    private R() {
    }
}
