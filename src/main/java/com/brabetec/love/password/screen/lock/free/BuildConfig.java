package com.brabetec.love.password.screen.lock.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
