package com.zenbemex.dataprotocol;

public final class R {

	private R() {
    }
}
